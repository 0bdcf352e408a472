/*
 * Loads the current chapter of a publication through an IPublicationCore, describing it with an
 * EpubOnlineInfo built from the shared current chapter slot. The slot's id, local path, download
 * URL, inner path, free and paid flags, byte size, name and index go out in the request, yet this
 * class never writes path, URL, inner path, paid or byte size, so they must be in the slot before
 * getCurrentInfo. A non-null reply goes through dealBookException and is then copied back; unlike
 * the pay parser no chapter index is copied, so each slot keeps its old oid.
 */
package com.melnetro.android.reader.business.parser;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melnetro.android.bookcontent.bean.PayChapterInfo;
import com.melnetro.android.bookcontent.presenter.IPublicationCore;
import com.melnetro.android.reader.business.IReadActivityNotifyListener;
import com.melnetro.android.reader.model.EpubOnlineInfo;

import java.io.UnsupportedEncodingException;

public class PublicationContentParser extends BookContentParserBase<IPublicationCore> {

    private IPublicationCore mCore;

    public PublicationContentParser(IReadActivityNotifyListener notifyListener, BookContentInfo info) {
        super(notifyListener, info);
    }

    @Override
    public void setCore(IPublicationCore core) {
        mCore = core;
    }

    @Override
    public PayChapterInfo getCurrentInfo(@NonNull Context context) {
        return getBaseDataCore(context);
    }

    private PayChapterInfo getBaseDataCore(Context context) {
        BookChapterInfo bookChapterInfo = mBookContentInfo.getCurChapter();

        EpubOnlineInfo epubOnlineInfo = new EpubOnlineInfo();
        epubOnlineInfo.setBookId(mBookContentInfo.getBookId());
        epubOnlineInfo.setChapterId(bookChapterInfo.getChapterCid());
        epubOnlineInfo.setLocalPath(bookChapterInfo.getChapterPath());
        epubOnlineInfo.setDownloadUrl(bookChapterInfo.getChapterContentUrl());
        epubOnlineInfo.setInnerPath(bookChapterInfo.getChapterInnerPath());
        epubOnlineInfo.setFreeRead(bookChapterInfo.getFreeRead());
        epubOnlineInfo.setPaid(bookChapterInfo.getPaid());
        epubOnlineInfo.setByteSize(bookChapterInfo.getChapterByteSize());
        epubOnlineInfo.setChapterName(bookChapterInfo.getChapterName());
        String userId = mBookContentInfo.getUserId();
        // Index is the slot's oid, -1 when no oid has been set.
        epubOnlineInfo.setChapterIndex(bookChapterInfo.getOid());

        PayChapterInfo cInfo = mCore.getChapterInfo(context,
                userId,
                epubOnlineInfo
        );

        if (cInfo != null) {
            // Checked before the copy, so a reply that closes the reader still updates the shared
            // state.
            dealBookException(cInfo);
            setCurrentInfo(cInfo);
        }
        return cInfo;
    }

    private void setCurrentInfo(@NonNull PayChapterInfo chapterInfo) {
        mBookContentInfo.setCurChapterType(chapterInfo.getCurChapterType());
        mBookContentInfo.setErrorMessage(chapterInfo.getMsg());

        if (chapterInfo.getCurChapterInfo() != null) {
            byte[] contentBytes;
            try {
                // Stored as UTF-8 bytes with totalLength as their count, e.g. "ab你" gives 5; on an
                // encoding failure both keep their previous values.
                contentBytes = chapterInfo.getCurChapterInfo().getBytes("UTF-8");
                mBookContentInfo.setTotalLength(contentBytes.length);
                mBookContentInfo.setCurChapterBytes(contentBytes);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Clears the bytes but leaves totalLength from the previous content.
            mBookContentInfo.setCurChapterBytes(null);
        }
        //线上默认的编码是UTF-8
        mBookContentInfo.setEncoding("UTF-8");
        mBookContentInfo.setBookId(chapterInfo.getBookId());
        mBookContentInfo.setUserId(chapterInfo.getUserId());
        // An empty id in the reply keeps the requested one, so the next request still names a
        // chapter.
        mBookContentInfo.setCurChapterCid(TextUtils.isEmpty(chapterInfo.getCurChapterCid()) ?
                mBookContentInfo.getCurChapterCid() : chapterInfo.getCurChapterCid());
        // Neighbour ids are replaced even when empty, which makes hasNextChapter or hasPreChapter
        // return false.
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
