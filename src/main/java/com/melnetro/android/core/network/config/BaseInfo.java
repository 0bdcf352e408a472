/*
 * Base for response holders, carrying a finished flag that starts false.
 */
package com.melnetro.android.core.network.config;

public class BaseInfo {
    private boolean finished = false;

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
