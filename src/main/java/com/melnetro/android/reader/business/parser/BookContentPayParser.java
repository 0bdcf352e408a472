/*
 * Loads the current chapter of a paid online book through an IPayCore using the shared info's user
 * id, book id, current chapter id and auto-buy flag. A non-null reply first goes through
 * dealBookException, which may close the reader, and is then copied into the shared
 * BookContentInfo: content bytes, encoding, ids, and the free-read flag, price, name and index of
 * all three chapter slots. A null reply leaves the shared state unchanged and is returned as is.
 * Neighbour presence is decided only from the stored previous and next chapter ids.
 */
package com.melnetro.android.reader.business.parser;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melnetro.android.bookcontent.bean.PayChapterInfo;
import com.melnetro.android.bookcontent.presenter.IPayCore;
import com.melnetro.android.reader.business.IReadActivityNotifyListener;

import java.io.UnsupportedEncodingException;

public class BookContentPayParser extends BookContentParserBase<IPayCore> {

    private IPayCore mCore;

    public BookContentPayParser(IReadActivityNotifyListener notifyListener, BookContentInfo info) {
        super(notifyListener, info);
    }

    @Override
    public void setCore(IPayCore core) {
        mCore = core;
    }

    @Override
    public PayChapterInfo getCurrentInfo(@NonNull Context context) {
        return getBaseDataCore(context);
    }

    private PayChapterInfo getBaseDataCore(Context context) {
        PayChapterInfo cInfo = mCore.getChapterInfo(context,
                mBookContentInfo.getUserId(),
                mBookContentInfo.getBookId(),
                mBookContentInfo.getCurChapterCid(),
                mBookContentInfo.isAutoBuy());
        if (cInfo != null) {
            // Runs before the copy, so even a reply that closes the reader still updates the
            // shared state.
            dealBookException(cInfo);
            setCurrentInfo(cInfo);
        }
        return cInfo;
    }

    @Override
    public void getAllCatalog() {
        mCore.getAllCatalog(mBookContentInfo.getUserId(), mBookContentInfo.getBookId(), mBookContentInfo.getCurChapterCid());
    }

    private void setCurrentInfo(@NonNull PayChapterInfo chapterInfo) {
        mBookContentInfo.setCurChapterName(chapterInfo.getCurChapterName());
        mBookContentInfo.setCurChapterType(chapterInfo.getCurChapterType());
        mBookContentInfo.setErrorMessage(chapterInfo.getMsg());

        if (chapterInfo.getCurChapterInfo() != null) {
            byte[] infobytes;
            try {
                // Content is stored as UTF-8 bytes and totalLength as their count, e.g. "a你" gives
                // 4; if encoding fails both keep their old values.
                infobytes = chapterInfo.getCurChapterInfo().getBytes("UTF-8");
                mBookContentInfo.setTotalLength(infobytes.length);
                mBookContentInfo.setCurChapterBytes(infobytes);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Null content clears the bytes but leaves totalLength from the previous chapter.
            mBookContentInfo.setCurChapterBytes(null);
        }
        //线上默认的编码是UTF-8
        mBookContentInfo.setEncoding("UTF-8");
        mBookContentInfo.setBookId(chapterInfo.getBookId());
        mBookContentInfo.setUserId(chapterInfo.getUserId());
        String chapterCid=chapterInfo.getCurChapterCid();
        // An empty id from the reply keeps the requested id, whereas the next and previous ids
        // below are overwritten even when empty, which makes hasNextChapter or hasPreChapter
        // return false.
        if (!TextUtils.isEmpty(chapterCid)) {
            //如果后台获取的chapterCid 不为空 设置当前章节cid
            mBookContentInfo.setCurChapterCid(chapterCid);
        }
        mBookContentInfo.setNextChapterCid(chapterInfo.getNextChapterCid());
        mBookContentInfo.setPreChapterCid(chapterInfo.getPreChapterCid());

        //简化目录 前一章，后一章，当前章的单篇免费，图文阅读,单篇购买的相关信息
        mBookContentInfo.setCurChapterFreeRead(chapterInfo.getCurChapterFreeRead());
        mBookContentInfo.setNextChapterFreeRead(chapterInfo.getNextChapterFreeRead());
        mBookContentInfo.setPreChapterFreeRead(chapterInfo.getPreChapterFreeRead());

        mBookContentInfo.setCurChapterPrice(chapterInfo.getCurChapterPrice());
        mBookContentInfo.setNextChapterPrice(chapterInfo.getNextChapterPrice());
        mBookContentInfo.setPreChapterPrice(chapterInfo.getPreChapterPrice());
        //设置前一章，当前章，后一章的名字
        mBookContentInfo.setCurChapterName(chapterInfo.getCurChapterName());
        mBookContentInfo.setNextChapterName(chapterInfo.getNextChapterName());
        mBookContentInfo.setPreChapterName(chapterInfo.getPreChapterName());
        //设置第几章（即oid)
        mBookContentInfo.setCurChapterOid(chapterInfo.getCurChapterOid());
        mBookContentInfo.setNextChapterOid(chapterInfo.getNextChapterOid());
        mBookContentInfo.setPreChapterOid(chapterInfo.getPreChapterOid());
    }

    @Override
    public boolean hasPreChapter(int preChapterView) {
        return mBookContentInfo != null && !TextUtils.isEmpty(mBookContentInfo.getPreChapterCid());
    }

    @Override
    public boolean hasNextChapter(int nextChapterView) {
        return mBookContentInfo != null && !TextUtils.isEmpty(mBookContentInfo.getNextChapterCid());
    }
}
