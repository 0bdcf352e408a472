/*
 * Public-field holder for an online book's id, top chapter number, catalog update time, update
 * type and catalog entries.
 */
package com.melnetro.android.reader.business;

import com.melnetro.android.bookcontent.bean.PayBookCatalogInfo;

import java.util.List;

public class OnlineBookData {

    public int maxChapterNum;
    public String bookId;
    public long catalogUpdateTime;
    public int catalogUpdateType;
    public List<PayBookCatalogInfo> catalogList;
}
