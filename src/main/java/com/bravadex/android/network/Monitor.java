/*
 * Tracking callback given a response size, its Request and Response.
 */
package com.bravadex.android.network;

public interface Monitor<S, R> {
    void onTrack(int sizeOfResponse, Request<S, R> request, Response<S, R> response);
}
