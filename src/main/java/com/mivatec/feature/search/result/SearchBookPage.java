/*
 * Holds one page of book search results and a flag for more pages.
 */
package com.mivatec.feature.search.result;

import com.mivatec.feature.bean.BookInfo;

import java.util.List;

public class SearchBookPage {

    public List<BookInfo> books;
    public boolean hasMore;
}
