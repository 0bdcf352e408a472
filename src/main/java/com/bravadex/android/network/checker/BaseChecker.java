/*
 * Default request checks: nothing is checked before sending or on data availability; after
 * sending, a null response or a status outside 200–299 throws CheckException, after the outcome is
 * reported to any Monitor on the request.
 */
package com.bravadex.android.network.checker;

import com.bravadex.android.network.Monitor;
import com.bravadex.android.network.Request;
import com.bravadex.android.network.Response;
import com.bravadex.android.network.util.LogUtils;

/**
 * 链接发送前后检查
 */
public class BaseChecker<S, R> implements Checker<S, R> {

    private static String TAG = LogUtils.wrapperTag("BaseChecker");

    @Override
    public void checkBeforeSend(Request<S, R> request) throws CheckException {

    }

    @Override
    public void checkAfterSend(Response<S, R> response) throws CheckException {
        if (response == null) {
            throw new CheckException("response is null!");
        }
        final boolean isDebug = (response.getRequest() != null && response.getRequest().isDebug());
        if (isDebug) {
            LogUtils.d(TAG, "checkAfterSend begin");
        }
        Request<S, R> request = response.getRequest();
        Monitor<S, R> monitor = request != null ? request.getMonitor() : null;
        int responseCode = response.getCode();
        // The monitor is told before the exception is thrown, so failures are tracked too; 2 is
        // passed for a failing code, 1 for a passing one, and without a request both logging and
        // tracking are skipped.
        if (!isSuccessful(responseCode)) {
            if (monitor != null) {
                monitor.onTrack(2, request, response);
            }
            throw new CheckException("error code:" + responseCode);
        } else {
            if (monitor != null) {
                monitor.onTrack(1, request, response);
            }
        }
        if (isDebug) {
            LogUtils.d(TAG, "checkAfterSend end");
        }
    }

    @Override
    public void checkAvailable(Response<S, R> response, R responseData) throws CheckException {

    }

    /**
     * Accepts any 2xx code: 204 passes, 199 and 300 fail; subclasses can override it.
     */
    protected boolean isSuccessful(int responseCode) {
        return responseCode >= 200 && responseCode < 300;
    }

}
