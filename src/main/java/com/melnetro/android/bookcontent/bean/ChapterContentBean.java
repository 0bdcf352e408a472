/*
 * A plain holder for a chapter content response: a result code and the content text.
 */
package com.melnetro.android.bookcontent.bean;

/**
 * 章节内容请求结果：200 成功，10202 章节价格变化
 */
public class ChapterContentBean {

    private int code;
    /**
     * The chapter text that came with the response.
     */
    private String chapterContent;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getChapterContent() {
        return chapterContent;
    }

    public void setChapterContent(String chapterContent) {
        this.chapterContent = chapterContent;
    }
}
