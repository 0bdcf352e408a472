/*
 * isSuccess is true only for the exact string "200"; null gives false.
 */
package com.melnetro.android.core.network;

public class StatusCodes {
    public static boolean isSuccess(String status) {
        return "200".equals(status);
    }
}
