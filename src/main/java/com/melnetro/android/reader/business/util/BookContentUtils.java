package com.melnetro.android.reader.business.util;

import android.os.Environment;
import android.os.StatFs;

import com.melnetro.android.bookcontent.constant.BookFetchConstants;
import com.melnetro.android.reader.business.IReadActivityNotifyListener;
import com.melnetro.android.reader.business.parser.BookContentInfo;
import com.melnetro.android.reader.business.parser.BookContentParserBase;
import com.melnetro.android.reader.business.parser.BookContentPayParser;
import com.melnetro.android.reader.business.parser.PublicationContentParser;

public class BookContentUtils {

    /**
     * 根据BookSource判断是否为本地书籍
     *
     * @param bookSource 书籍来源
     * @return 是否为本地书籍
     */
    public static boolean isLocalBook(int bookSource) {
        return BookFetchConstants.BOOKSOURCE_LOCAL == bookSource;
    }

    /**
     * 检测是否终止ReaderActivity
     *
     * @param chapterType 当前章节类型
     * @return true 终止， false 不终止
     */
    public static boolean isReaderActivityFinish(int chapterType) {
        // Either of these two chapter types ends the reader activity; every other value keeps it
        // open.
        return BookFetchConstants.RESULT_ERROR_BUSINESS_READER_BOOK_CLOSED == chapterType
                || BookFetchConstants.RESULT_ERROR_BUSINESS_READER_READ_CLOSED == chapterType;
    }

    /**
     * BookContentParserBase 类工厂(获取相应的BookContentParserBase)
     *
     * @param bookType        书本类型
     * @param readActHandler  IReadActivityNotifyListener
     * @param bookContentInfo BookContentInfo
     * @return BookContentParserBase
     */
    public static BookContentParserBase getBookContentParse(String bookType,
            IReadActivityNotifyListener readActHandler,
            BookContentInfo bookContentInfo) {
        // Only the exact string "2" selects the publication parser; null or any other value falls
        // through to the pay parser.
        if ("2".equals(bookType)) {
            return new PublicationContentParser(readActHandler, bookContentInfo);
        } else {
            return new BookContentPayParser(readActHandler, bookContentInfo);
        }
    }

    /**
     * check whether external storage is enough
     *
     * @return true if enough, otherwise false
     */
    public static boolean hasEnoughSpace(long contentLen) {
        String root = Environment.getExternalStorageDirectory().getPath();
        StatFs stat = new StatFs(root);

        // The reserve of two blocks is subtracted before multiplying, so a request fits only if it
        // leaves at least two free blocks; with 4096-byte blocks and 10 available, up to 32768
        // bytes pass. The product is long because the right operand is long.
        if (stat.getBlockSize() * (stat.getAvailableBlocks() - 2L) >= contentLen) {
            return true;
        }
        return false;
    }

    /**
     * check whether sdcard can be used
     *
     * @return true if sdcard can be used, otherwise false
     */
    public static boolean isCanUseSdCard() {
        boolean canUseSdCard = false;
        // Any exception while reading the storage state is swallowed and reported as unusable
        // storage.
        try {
            canUseSdCard = Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return canUseSdCard;
    }

}
