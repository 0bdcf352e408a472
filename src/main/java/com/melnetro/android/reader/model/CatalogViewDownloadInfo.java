/*
 * Plain public fields describing a download button in the catalog view: text, type, clickability,
 * downloading flag, disabled flag, UI state and book id. uiState starts at 0, which equals
 * UI_STATE_EMPTY. The class is Serializable.
 */
package com.melnetro.android.reader.model;

import java.io.Serializable;

public class CatalogViewDownloadInfo implements Serializable {

    public static final int DOWNLOAD_ALLBOOK = 1;
    public static final int DONWLOAD_PAID = 2;
    public static final int UI_STATE_PAUSED = 4;
    public static final int UI_STATE_FAILED = 5;
    public static final int UI_STATE_FINISHED = 6;

    public static final int UI_STATE_EMPTY = 0;
    public boolean canClick;
    public String buttonText;
    public int buttonType;
    public int bagType;
    public boolean isDownloading;
    public int uiState;
    public boolean disable;
    public String bookId;


}
