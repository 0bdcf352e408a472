package com.melnetro.android.common.storage;

import com.melnetro.android.base.config.NativeConstant;

/**
 * Where a user's downloaded book files are kept.
 */
public class PathHelper {

    /**
     * The book's own data directory for the user; it ends with a separator, so a file name can be
     * appended directly.
     */
    public static String getBookDir(String userId, String bookId) {
        return NativeConstant.formatBookDataCachePath(userId, bookId);
    }

    /**
     * File name of a downloaded bag that is kept as it is (not unpacked), e.g. "42_2.bag" for bag
     * type 2 of book 42.
     */
    public static String getBookFileName(String userId, String bookId, int bagType) {
        return bookId + "_" + bagType + ".bag";
    }
}
