/*
 * Reacts to a pushed command whose value carries cdn, resourceId and md5 pieces joined by "&". The
 * event is only logged on the caller's thread. Parsing and the index update run on the shared
 * scheduled executor at lowered priority. parseValue turns the value into an XcmdInfo, and when
 * both cdn and resourceId are present the task builds the URL and passes it, with the md5, to
 * ConfigCenter.updateIndex. Any error inside the task is caught and logged.
 */
package com.taobao.orange.xcmd;

import android.text.TextUtils;

import com.taobao.orange.ConfigCenter;
import com.taobao.orange.OThreadPoolExecutorFactory;
import com.taobao.orange.util.AndroidUtil;
import com.taobao.orange.util.OLog;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.xcommand.NewXcmdEvent;
import mtopsdk.mtop.xcommand.NewXcmdListener;

/**
 * mtop xcmd回调监听
 *
 *
 */
public class ConfigXcmdListener implements IMTOPDataObject, NewXcmdListener {
    private static final String TAG = "ConfigXcmdListener";
    private static final String XCMD_VALUE_SEPARATE = "&";

    @Override
    public void onEvent(final NewXcmdEvent oXcmd){
        if(oXcmd == null){
            OLog.e(TAG, "oXcmd null");
            return ;
        }
        OLog.i(TAG, null, "onEvent", oXcmd.getValue());
        OThreadPoolExecutorFactory.getScheduledExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try{
                    AndroidUtil.setThreadPriority();
                    String value = oXcmd.getValue();
                    //cdn,resourceId,md5
                    XcmdInfo info = parseValue(value);
                    // Both cdn and resourceId are needed to form the URL; md5 may be null and is
                    // passed on as it is.
                    if(TextUtils.isEmpty(info.cdn) || TextUtils.isEmpty(info.resourceId)){
                        return ;
                    }
                    StringBuilder cdnUrl = new StringBuilder();
                    cdnUrl.append("https://").append(info.cdn).append("/").append(info.resourceId);
                    ConfigCenter.getInstance().updateIndex(cdnUrl.toString(), info.md5);

                } catch (Throwable e) {
                    OLog.e(TAG, "onEvent", e);
                }
            }
        });
    }
    /**
     * 解析形如 cdn=...&md5=...&resourceId=... 的xcmd值
     *
     * @param value
     * @return
     */
    private XcmdInfo parseValue(String value){
        XcmdInfo info = null;
        if(TextUtils.isEmpty(value)){
            OLog.e(TAG, "parseValue value null");
            return info;
        }
        // split takes a regex, but "&" has no special meaning there, so the value is split on each
        // literal ampersand.
        String[] configs = value.split(XCMD_VALUE_SEPARATE);
        if(configs == null){
            return info;
        }
        info = new XcmdInfo();
        for(String config : configs){
            if(config == null){
                continue;
            }
            // The text after the first "=" is the value. A piece without "=" gives indexOf -1, so
            // the whole piece becomes the value.
            String configValue = config.substring(config.indexOf("=") + 1);
            // Keys are matched by prefix, not by equality, and a later piece with the same key
            // overwrites an earlier one.
            if(config.startsWith(XcmdInfo.XCMD_KEY_CDN)){
                info.cdn = configValue;
            } else if(config.startsWith(XcmdInfo.XCMD_KEY_MD5)){
                info.md5 = configValue;
            } else if(config.startsWith(XcmdInfo.XCMD_KEY_RESOURCEID)){
                info.resourceId = configValue;
            }
        }
        return info;
    }

    static class XcmdInfo{
        public final static String XCMD_KEY_CDN = "cdn";
        public final static String XCMD_KEY_MD5 = "md5";
        public final static String XCMD_KEY_RESOURCEID = "resourceId";

        public String cdn;
        public String md5;
        public String resourceId;

        @Override
        public String toString() {
            StringBuilder buffer = new StringBuilder();
            buffer.append(XCMD_KEY_CDN).append("=").append(cdn)
                    .append(XCMD_KEY_RESOURCEID).append("=").append(resourceId)
                    .append(XCMD_KEY_MD5).append("=").append(md5);

            return buffer.toString();
        }
    }
}
