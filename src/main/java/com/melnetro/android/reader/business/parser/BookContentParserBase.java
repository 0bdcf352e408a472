/*
 * Base for parsers that fetch the current chapter through a pluggable core of type T and write the
 * reply into a shared BookContentInfo; setCore must be called before getCurrentInfo because the
 * subclasses use the core without a null check.
 */
package com.melnetro.android.reader.business.parser;

import android.content.Context;
import android.support.annotation.NonNull;

import com.melnetro.android.bookcontent.bean.PayChapterInfo;
import com.melnetro.android.reader.business.IReadActivityNotifyListener;
import com.melnetro.android.reader.business.util.BookContentUtils;

public abstract class BookContentParserBase<T> {

    protected BookContentInfo mBookContentInfo;
    protected IReadActivityNotifyListener mReadActivityNotifyListener;

    public BookContentParserBase(IReadActivityNotifyListener notifyListener, BookContentInfo info) {
        mReadActivityNotifyListener = notifyListener;
        mBookContentInfo = info;
    }
    public abstract void setCore(T t);

    public abstract PayChapterInfo getCurrentInfo(Context context);

    /**
     * 获取全部目录
     */
    public void getAllCatalog() {
    }

    public abstract boolean hasPreChapter(int preChapterView);

    public abstract boolean hasNextChapter(int nextChapterView);


    /**
     * When the reply's chapter type means the reader must close, shows the reply message and
     * finishes the screen; with no listener nothing happens.
     */
    protected void dealBookException(@NonNull PayChapterInfo info) {
        boolean isFinish = BookContentUtils.isReaderActivityFinish(info.getCurChapterType());

        if (isFinish && mReadActivityNotifyListener != null) {
            mReadActivityNotifyListener.showToast(info.getMsg());
            mReadActivityNotifyListener.finish();
        }
    }
}
