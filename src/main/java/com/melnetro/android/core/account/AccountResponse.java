/*
 * Holds Result2, a plain pair of a success flag and a message.
 */
package com.melnetro.android.core.account;

public interface AccountResponse {

    class Result2 {
        public boolean success;
        public String msg;
    }

}
