// Stand-in for the Ali user SDK's SDKExceptionHelper (not served): shows a failed service call's message.
package com.ali.user.mobile.base.helper;

import android.widget.Toast;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.exception.RpcException;
import com.ali.user.mobile.utils.MainThreadExecutor;

public class SDKExceptionHelper {
    private static final SDKExceptionHelper INSTANCE = new SDKExceptionHelper();

    public static SDKExceptionHelper getInstance() {
        return INSTANCE;
    }

    /** Shows the message as a toast (on the main thread, from any thread). */
    public void rpcExceptionHandler(final RpcException e) {
        MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (DataProviderFactory.getApplicationContext() != null) {
                    Toast.makeText(DataProviderFactory.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
