/*
 * Contract for loading a BookInfo's data and tearing the loader down afterwards. loadBook reports
 * failures to open the book, a missing file, a bad format, empty content and SDK initialisation as
 * distinct checked exceptions, and onDestroy is the teardown hook.
 */
package com.melnetro.android.reader.model;

import com.melnetro.android.reader.exception.BookEmptyException;
import com.melnetro.android.reader.exception.BookFormatException;
import com.melnetro.android.reader.exception.OpenBookException;
import com.melnetro.android.reader.exception.SDKInitException;

import java.io.FileNotFoundException;

public interface IBookDataLoader {

    /**
     * 加载数据
     * 
     * @param bookInfo BookInfo
     */
    void loadBook(BookInfo bookInfo) throws OpenBookException, FileNotFoundException, BookFormatException, BookEmptyException, SDKInitException;

    /**
     * on destroy
     */
    void onDestroy();
}
