// Stand-in for TLog's TLogInitializer (Alibaba TLog SDK, not served): keeps the app facts TLog
// reports with and joins the ACCS channel to the project's CommandManager, so a TLog command that
// arrives for the "motu-remote" service is handed to CommandManager.dealCommandData.
package com.taobao.tao.log;

import android.content.Context;

import com.taobao.accs.ACCSManager;
import com.taobao.tao.log.update.CommandManager;
import com.ut.device.UTDevice;

import java.io.File;

public class TLogInitializer {
    /** The ACCS service TLog commands are sent to. */
    public static final String ACCS_SERVICE_ID = "motu-remote";

    private static final TLogInitializer INSTANCE = new TLogInitializer();

    private Context context;
    private String appkey;
    private String appVersion;
    private String userNick;
    private String fileDir;

    public static TLogInitializer getInstance() {
        return INSTANCE;
    }

    /** Sets the facts, registers the command tasks and listens for commands on ACCS. */
    public void init(Context context, String appkey, String appVersion) {
        this.context = context.getApplicationContext();
        this.appkey = appkey;
        this.appVersion = appVersion;
        this.fileDir = new File(this.context.getFilesDir(), "tlog").getAbsolutePath();
        new File(fileDir).mkdirs();
        CommandManager.getInstance().init();
        ACCSManager.registerDataListener(this.context, ACCS_SERVICE_ID, new ACCSManager.AccsDataListener() {
            @Override
            public void onData(String serviceId, String userId, String dataId, byte[] data) {
                CommandManager.getInstance().dealCommandData(new String(data), userId, serviceId);
            }
        });
    }

    public Context getContext() {
        return context;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public String getUserNick() {
        return userNick;
    }

    public String getUTDID() {
        return context == null ? null : UTDevice.getUtdid(context);
    }

    public String getFileDir() {
        return fileDir;
    }

    /** The parser registered under this service name with CommandManager.registerCommandParser. */
    public static CommandListener getCommandParser(String serviceName) {
        return CommandManager.getCommandParser(serviceName);
    }
}
