/*
 * Abstract base for parsers that say whether chapters exist around an index.
 */
package com.melnetro.android.reader.business;

/**
 * 小说解析基类
 */
public abstract class BaseBookContentParser {

    public abstract boolean hasNextChapter(int currentIndex);

    public abstract boolean hasPreChapter(int currentIndex);

}
