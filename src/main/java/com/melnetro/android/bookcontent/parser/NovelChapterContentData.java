/*
 * A plain holder for parsed chapter content: a status string, a message and the content text.
 */
package com.melnetro.android.bookcontent.parser;

/**
 * CDN 章节内容解析结果
 */
public class NovelChapterContentData {

    /**
     * Kept as a string, not a number.
     */
    private String status;
    private String message;
    /**
     * The parsed chapter text.
     */
    private String chapterContent;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getChapterContent() {
        return chapterContent;
    }

    public void setChapterContent(String chapterContent) {
        this.chapterContent = chapterContent;
    }
}
