package com.melnetro.android.base.config;

import com.melnetro.android.app.NativeContext;

import java.io.File;

/**
 * Fixed locations of the app's own data files.
 */
public class NativeConstant {

    private static final String BOOK_DATA_DIR = "book_data";

    /**
     * The data directory of one book of one user, ending in a separator:
     * {@code <files>/book_data/<userId>/<bookId>/}.
     */
    public static String formatBookDataCachePath(String userId, String bookId) {
        File filesDir = NativeContext.getAppContext().getFilesDir();
        return filesDir.getAbsolutePath() + File.separator + BOOK_DATA_DIR + File.separator
                + userId + File.separator + bookId + File.separator;
    }
}
