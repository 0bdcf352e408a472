// Stand-in for Orange's AndroidUtil (Alibaba remote config SDK, not served).
package com.taobao.orange.util;

import android.os.Process;

public class AndroidUtil {
    /** Lowers the calling thread to background priority. */
    public static void setThreadPriority() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    }
}
