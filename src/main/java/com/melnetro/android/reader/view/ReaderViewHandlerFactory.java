/*
 * Chooses the page-turn handler from the page-turn mode saved in ReaderSettings: SIMULATION builds
 * a SimulateReaderViewHandler, while SMOOTH and any other mode build a SmoothReaderViewHandler, so
 * the result is never null.
 */
package com.melnetro.android.reader.view;

import android.content.Context;

import com.melnetro.android.reader.PageTurningMode;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.model.IReaderModel;

/**
 * Reader视图的装配工厂
 */

public class ReaderViewHandlerFactory {

    /**
     * A new handler is built on every call, using the mode stored in settings at that moment.
     */
    public static ReaderViewHandler createReaderViewHandler(Context context, IViewRefresh viewRefresh, IReaderModel readerModel) {

        int pageTurningMode = ReaderSettings.getInstance(context).getPageTurnMode();
        PageTurningMode mode = PageTurningMode.getPageTurningMode(pageTurningMode);

        ReaderViewHandler readerViewHandler = null;

        switch (mode) {
            case SMOOTH:
                readerViewHandler = new SmoothReaderViewHandler(context, viewRefresh, readerModel);
                break;
            case SIMULATION:
                readerViewHandler = new SimulateReaderViewHandler(context, viewRefresh, readerModel);
                break;
            default:
                readerViewHandler = new SmoothReaderViewHandler(context, viewRefresh, readerModel);
                break;
        }
        return readerViewHandler;
    }
}
