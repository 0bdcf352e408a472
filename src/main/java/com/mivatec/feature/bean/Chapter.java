package com.mivatec.feature.bean;

/**
 * One chapter of a book, as parsed from the "chapters" array of the book response.
 */
public class Chapter {

    private int mId;
    private String mName;
    private String mContent;
    private String mAudioUrl;
    private String mSubtitle;
    /**
     * The chapter's golden phrase; the reader shows it as the free phrase page after the chapter.
     */
    private String mGoldenPhrase;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public String getAudioUrl() {
        return mAudioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.mAudioUrl = audioUrl;
    }

    public void setSubtitle(String subtitle) {
        this.mSubtitle = subtitle;
    }

    public void setGoldenPhrase(String goldenPhrase) {
        this.mGoldenPhrase = goldenPhrase;
    }

    /**
     * The free content of a chapter is its golden phrase.
     */
    public String getFreeContent() {
        return mGoldenPhrase;
    }
}
