package com.mivatec.feature.bean;

/**
 * An "other content" note of a book: a passage and the source it is inscribed with.
 */
public class BookContentInfo {

    private String mContent;
    private String mInscribe;

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setInscribe(String inscribe) {
        this.mInscribe = inscribe;
    }

    /**
     * The source of the content is its inscription.
     */
    public String getContentFrom() {
        return mInscribe;
    }
}
