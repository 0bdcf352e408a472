/*
 * Robolectric test that a log command arriving through ACCSManager.onData under TLog's service id
 * reaches the log controller. After init, a command 3 whose data sets tlog_level "d" and
 * tlog_module "login:w" must set the global level to D and a W filter for the "login" module. It
 * must also store "d" under tlog_level in the default shared preferences.
 */
package com.taobao.tao.log.update;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import com.taobao.accs.ACCSManager;
import com.taobao.tao.log.LogLevel;
import com.taobao.tao.log.TLogController;
import com.taobao.tao.log.TLogInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommandManagerTest {

    @Test
    public void logLevelCommandFromAccsSetsLevelAndModuleFilter() {
        Context context = RuntimeEnvironment.getApplication();
        TLogInitializer.getInstance().init(context, "appkey", "1.0");
        String command = "{\"command\":3,\"serialNumber\":1,\"taskId\":7,\"session\":\"s1\",\"data\":"
                + "{\"tlog_destroy\":false,\"tlog_switch\":true,\"tlog_level\":\"d\",\"tlog_module\":\"login:w\"}}";

        ACCSManager.onData(TLogInitializer.ACCS_SERVICE_ID, "user", "data1", command.getBytes());

        assertEquals(LogLevel.D, TLogController.getInstance().getLogLevel());
        // "login:w" is expected to become the module "login" with level W.
        assertEquals(LogLevel.W, TLogController.getInstance().getModuleFilter().get("login"));
        assertEquals("d", PreferenceManager.getDefaultSharedPreferences(context).getString("tlog_level", null));
    }
}
