/*
 * Receives transfer progress with a direction flag, total, current amount and percent.
 */
package com.bravadex.android.network;

public interface OnProgressChangedListener {
    void onProgressChanged(boolean isUpload, long total, long current, int percent);
}
