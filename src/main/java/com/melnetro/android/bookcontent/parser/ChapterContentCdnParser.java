/*
 * SAX handler that gathers the text of the status, message and ChapterContent elements during a
 * parse, then builds a NovelChapterContentData from them in getParsedData. startElement records
 * which of those elements is open in mNode, characters stores or appends text for it, and
 * endElement clears mNode. getParsedData reads the gathered fields, so it belongs after parsing
 * ends.
 */
package com.melnetro.android.bookcontent.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.melnetro.android.bookcontent.util.BookFetchUtils;
import com.melnetro.android.bookcontent.util.ROT13;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 *	解析cdn获取章节内容的接口
 * */

public class ChapterContentCdnParser extends HandlerBase {

    private String TAG = "ChapterContentCdnParser";
    private static final int STATUS = 1;
    private static final int MESSAGE = 2;
    private static final int CHAPTERCONTENT = 3;

    /**
     * Stays null until ChapterContent text arrives; chunks are concatenated because a parser may
     * split one text node across several characters calls.
     */
    private String mChapterContent;
    /**
     * Remembers the currently open known element. Text is stored into that element's field
     * until an element closes.
     */
    private int mNode;
    private String mStatus;
    private String mMessage;

    public ChapterContentCdnParser(Context ctx) {
        mChapterContent = null;
        // Zero matches none of the three node constants, so text outside the known elements is
        // dropped.
        mNode = 0;
        mStatus = "";
        mMessage = "";
    }

    @Override
    public void startDocument() {
        try {
            super.startDocument();
        } catch (SAXException e) {

        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs) {
        try {
            super.startDocument();
            if ("ChapterContent".equals(localName)) {
                mNode = CHAPTERCONTENT;
            } else if ("status".equals(localName)) {
                mNode = STATUS;
            } else if ("message".equals(localName)) {
                mNode = MESSAGE;
            }
        } catch (SAXException e) {

        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        try {
            super.characters(ch, start, length);
            final String value = new String(ch, start, length);
            if (!TextUtils.isEmpty(value)) {
                switch (mNode) {
                case STATUS:
                    // Status and message keep only the latest chunk, unlike the chapter content.
                    mStatus = value;
                    break;
                case MESSAGE:
                    mMessage = value;
                    break;
                case CHAPTERCONTENT:
                    if (mChapterContent == null) {
                        mChapterContent = value;
                    } else {
                        mChapterContent += value;
                    }
                    break;
                default:
                    break;
                }
            }
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Closing any element, known or not, stops capture, so text between or after elements is
        // not stored.
        mNode = 0;
    }

    @Override
    public NovelChapterContentData getParsedData() {
        String curChapterContent = "";
        final NovelChapterContentData contentData = new NovelChapterContentData();

        try {
            // With no content gathered, the result carries an empty string.
            if (!TextUtils.isEmpty(mChapterContent)) {
                // The raw text goes through ROT13.rot13 first, the result is Base64-decoded, and
                // the bytes are read as UTF-8.
                byte[] middleTextBytes = Base64.decode(ROT13.rot13(mChapterContent), Base64.DEFAULT);
                curChapterContent = new String(middleTextBytes, BookFetchUtils.CHARSET_UTF_8);
                // 去掉内容开头多余的空格（最多10个）
                for (int j = 0; j < 10; j++) {
                    // An empty decoded string makes charAt throw; the catch below absorbs it, and
                    // the content stays as decoded, without the indent or replacements.
                    char ch = curChapterContent.charAt(0);
                    if (ch == ' ' || ch == '　') {
                        curChapterContent = curChapterContent.substring(1);
                    } else {
                        break;
                    }
                }
                // Two full-width spaces indent the opening paragraph, and replaceByRule turns
                // break tags into newlines.
                curChapterContent = "　　" + BookFetchUtils.replaceByRule(curChapterContent);
            }
        } catch (Exception e) {
        }


        // Status and message are copied even when decoding fails, and they default to empty
        // strings.
        contentData.setChapterContent(curChapterContent);
        contentData.setStatus(mStatus);
        contentData.setMessage(mMessage);
        return contentData;
    }
}
