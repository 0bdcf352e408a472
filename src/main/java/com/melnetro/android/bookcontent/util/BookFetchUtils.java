/*
 * Static helpers for fetching book content. They cover a network check and rules that map a book's
 * hide and shelf states onto result types and user messages. They also clean up decoded chapter
 * text and pack a string list for storage. Further helpers turn a format list into a package type,
 * compare checksums, and save a downloaded stream through a temporary file. The only fields are a
 * charset name and two fixed replacement tables.
 */
package com.melnetro.android.bookcontent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.melnetro.android.AppConfig;
import com.melnetro.android.bookcontent.bean.PayBookInfo;
import com.melnetro.android.bookcontent.bean.PayChapterInfo;
import com.melnetro.android.bookcontent.bean.PublicationBookFetch;
import com.melnetro.android.bookcontent.constant.BookFetchConstants;
import com.melnetro.android.readerlib.R;
import com.melnetro.android.utils.FileUtils;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.Utility;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class BookFetchUtils {
    public static final String CHARSET_UTF_8 = "UTF-8";
    /**
     * Paired by index with replaceToArray: each of the three br spellings becomes a newline, and
     * the Unicode replacement character is removed.
     */
    private static String[] replaceArray = { "<br>", "<br/>", "<br />", "\uFFFD" };
    private static String[] replaceToArray = { "\n", "\n", "\n", "" };

    public static boolean isNetworkConnected(Context context) {
        // Stays false for a null context or when there is no active network.
        boolean isNetworkAvailable = false;
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                isNetworkAvailable = mNetworkInfo.isAvailable();
            }
        }
        return isNetworkAvailable;
    }

    /**
     * 是否可缓存该章节内容，同时过滤那些不能访问的书
     *
     * @param bookInfo
     * @return
     */
    public static boolean adjustCacheChapter(final PayBookInfo bookInfo) {

        if (bookInfo == null) {
            return false;
        }
        // A closed book or closed reading blocks caching; an off-shelf book still returns true, as
        // does any other state.
        if (BookFetchConstants.BOOK_CLOSE == bookInfo.getBookHideState() ||
                BookFetchConstants.READ_CLOSE == bookInfo.getReadHideState()) {
            return false;
        }

        if (BookFetchConstants.BOOK_OFF_SHELF == bookInfo.getShelfStatus()) {
            return true;
        }

        return true;
    }

    /**
     * 判断书籍是否可以下载，是否需要购买
     *
     * @param context
     * @param publicationBookFetch
     * @param bookInfo
     * @return
     */
    public static boolean dealBookStatus(Context context, PublicationBookFetch publicationBookFetch, PayBookInfo bookInfo) {
        // Checks run in this order, and the first match sets the type and message and returns
        // false, so a book that is both closed and off shelf reports closed. All three arguments
        // are dereferenced without null checks.
        if (BookFetchConstants.BOOK_CLOSE == bookInfo.getBookHideState()) {
            publicationBookFetch.setChapterType(BookFetchConstants.RESULT_ERROR_BUSINESS_READER_BOOK_CLOSED);
            publicationBookFetch.setMessage(context.getResources().getString(R.string.book_close));
            return false;
        }

        if (BookFetchConstants.READ_CLOSE == bookInfo.getReadHideState()) {
            publicationBookFetch.setChapterType(BookFetchConstants.RESULT_ERROR_BUSINESS_READER_READ_CLOSED);
            publicationBookFetch.setMessage(context.getResources().getString(R.string.bookcontent_close));
            return false;
        }

        if (BookFetchConstants.BOOK_OFF_SHELF == bookInfo.getShelfStatus()) {
            publicationBookFetch.setChapterType(BookFetchConstants.TYPE_BOOK_OFFSHELF);
            publicationBookFetch.setMessage(context.getResources().getString(R.string.bookcontent_offshelf));
            return false;
        }
        return true;
    }

    public static void handleError(Context context, PayChapterInfo chapterInfo, int chapterType) {
        // The type is set for every value, but the message only for the listed ones, so any other
        // type leaves the earlier message in place.
        chapterInfo.setCurChapterType(chapterType);
        switch (chapterType) {
            case BookFetchConstants.TYPE_DOWN_FAIL:
                chapterInfo.setMsg(context.getResources().getString(R.string.bookcontent_error));
                break;
            case BookFetchConstants.TYPE_GET_CATALOG_FAIL:
                chapterInfo.setMsg(context.getResources().getString(R.string.catalog_error));
                break;
            case BookFetchConstants.TYPE_GET_BOOKINFO_FAIL:
                chapterInfo.setMsg(context.getResources().getString(R.string.bookinfo_error));
                break;
            case BookFetchConstants.TYPE_NEED_BUY:
                chapterInfo.setMsg(context.getResources().getString(R.string.chapter_need_buy));
                break;
            case BookFetchConstants.RESULT_ERROR_BUSINESS_READER_OFF_SHELF:
                chapterInfo.setMsg(context.getResources().getString(R.string.bookcontent_offshelf));
                break;
            case BookFetchConstants.RESULT_ERROR_BUSINESS_READER_BOOK_CLOSED:
                chapterInfo.setMsg(context.getResources().getString(R.string.book_close));
                break;
            case BookFetchConstants.TYPE_NO_NET:
                chapterInfo.setMsg(context.getResources().getString(R.string.no_net));
                break;
            default:
                break;
        }
    }

    public static boolean dealBookStatus(Context context, PayChapterInfo chapterInfo, PayBookInfo bookInfo) {
        if (BookFetchConstants.BOOK_CLOSE == bookInfo.getBookHideState()) {
            chapterInfo.setCurChapterType(BookFetchConstants.RESULT_ERROR_BUSINESS_READER_BOOK_CLOSED);
            chapterInfo.setMsg(context.getResources().getString(R.string.book_close));
            return false;
        }

        if (BookFetchConstants.READ_CLOSE == bookInfo.getReadHideState()) {
            chapterInfo.setCurChapterType(BookFetchConstants.RESULT_ERROR_BUSINESS_READER_READ_CLOSED);
            chapterInfo.setMsg(context.getResources().getString(R.string.bookcontent_close));
            return false;
        }

        // Unlike the publication variant, off-shelf status records its type and message but
        // returns true, so callers go on with the chapter.
        if (BookFetchConstants.BOOK_OFF_SHELF == bookInfo.getShelfStatus()) {
            chapterInfo.setCurChapterType(BookFetchConstants.TYPE_BOOK_OFFSHELF);
            chapterInfo.setMsg(context.getResources().getString(R.string.bookcontent_offshelf));
            return true;
        }
        return true;
    }

    public static String replaceByRule(String chapterContent) {
        // Null or empty input yields an empty string, never null.
        if (TextUtils.isEmpty(chapterContent)) {
            return "";
        }
        // The index check avoids reading past the end of replaceToArray if it is shorter.
        for (int i = 0; i < replaceArray.length; i++) {
            if (i < replaceToArray.length) {
                // replaceAll reads each entry as a regex; none of these entries holds special
                // characters, so they match literally, and "a<br/>b" becomes "a", newline, "b".
                chapterContent = chapterContent.replaceAll(replaceArray[i],
                        replaceToArray[i]);
            }
        }
        return chapterContent;
    }


    /**
     * 生成一个list到string的转换字符串，以便入库操作
     *
     * @param beans
     * @return
     */
    public static String createStringInDbOperation(List<String> beans) {
        String cacheFinishedBookString = "";
        // Null or empty lists give an empty string. Each element is followed by a comma (a null
        // one is written as "null"), and the final comma is cut, so ["12","34"] gives "12,34".
        if (beans != null && !beans.isEmpty()) {
            StringBuilder buildSB = new StringBuilder();
            for (String bean : beans) {
                buildSB.append(bean).append(",");
            }
            cacheFinishedBookString = buildSB.toString();
            cacheFinishedBookString = cacheFinishedBookString.substring(0,
                    cacheFinishedBookString.length() - 1);
        }
        return cacheFinishedBookString;
    }

	/**
	 * 取逗号分隔的formats中的第一项
	 * @param formats
	 * @return
	 */
	public static String getBookFormat(String formats) {

		String freeNum = formats;
		// Null or empty input is returned unchanged; "1,2" gives "1", a value without commas comes
		// back whole, and ",2" gives an empty string.
		if (!TextUtils.isEmpty(freeNum)) {
			int index = freeNum.indexOf(",");
			if (index >= 0) {
				freeNum = freeNum.substring(0, index);
			}
		}
		return freeNum;
	}

	public static int getBagType(int payMode, String formats) {

		// This starting value is replaced on every path below.
		int returnBagType = 2;
		String freeNum = getBookFormat(formats);
		// Worked cases: formats "2" gives 4. Formats "1,2" gives 1 with payMode 0 or 2, 2 with
		// payMode 1, and -1 with any other payMode. A first item other than "1" or "2", including
		// null, gives -1.
		if (TextUtils.equals("2", freeNum)) {
			returnBagType = 4;
		} else if (TextUtils.equals("1", freeNum)) {
			if (payMode == 2 ||
					payMode == 0) {
				returnBagType = 1;
			} else if (payMode == 1) {
				returnBagType = 2;
			} else {
				// Logging happens only when AppConfig.DEBUG is set; the result is -1 either way.
				if (AppConfig.DEBUG) {
					LogUtils.e("BookFetchUtils",
							"error payMode: " + payMode);
				}
				returnBagType = -1;
			}
		} else {
			if (AppConfig.DEBUG) {
				LogUtils.e("BookFetchUtils",
						"error formats: " + formats);
			}
			returnBagType = -1;
		}
		return returnBagType;
	}

	/**
	 * 比较两个文件的sha1是否相等
	 *
	 * @param serverSha1
	 * @param clientSha1
	 * @return
	 */
	public static boolean compareFileSha1(String serverSha1, String clientSha1) {
		// Case is ignored, so "AB12" equals "ab12"; a null or empty server value, or a null client
		// value, gives false.
		return !TextUtils.isEmpty(serverSha1) && serverSha1.equalsIgnoreCase(clientSha1);
	}

	/**
	 * 将下载到的文件存入目标文件
	 * @param targetFile 存放目标文件
	 * @param fileStream	下载到的文件
	 * @return 当前下载到的内容长度
	 */
	public static long saveStreamToFile(File targetFile, InputStream fileStream){
		long fileLength = 0;
		File tmpFile = null;
		// A null target or stream skips all work and returns 0.
		if(null != targetFile && null != fileStream) {
			String tmpFileName = targetFile.getAbsolutePath();
			if (!TextUtils.isEmpty(tmpFileName)) {
				// Data goes first into a sibling file named after the target plus ".a" and a
				// random number, and the target is replaced by the rename only after writing ends.
				tmpFileName += ".a" + Utility.getRandom().nextInt(10);
			}
			tmpFile = new File(tmpFileName);
			fileLength = FileUtils.saveToFile(fileStream, tmpFile);

			// If the rename succeeded, the temporary file no longer exists and delete does
			// nothing; if it failed, delete removes it. Either way the returned length comes from
			// the write.
			if (tmpFile.exists()) {
				tmpFile.renameTo(targetFile);
				tmpFile.delete();
			}
		}
		return fileLength;
	}
}
