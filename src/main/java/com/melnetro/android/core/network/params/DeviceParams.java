/*
 * Gathers device values once in init: the utdId, its AES-encrypted and URL-safe Base64 forms, the
 * IMEI, the OS release, model, manufacturer, brand, ISP, screen size and network environment. The
 * utdId is kept in two stores, a Settings.System entry and a hidden file under the external
 * storage directory. loadUtdId reads those stores before generating a new id and saving it to
 * both. putParams and appendParams write os, mt, net, wh and utdId.
 */
package com.melnetro.android.core.network.params;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.network.security.AesEncryptor;
import com.melnetro.android.utils.DensityUtils;
import com.melnetro.android.utils.FileUtils;
import com.melnetro.android.utils.HttpUtils;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.PathUtils;
import com.melnetro.android.utils.StringUtils;
import com.melnetro.android.utils.device.DeviceId;
import com.ut.device.UTDevice;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class DeviceParams {
    /**
     * Copied once from AppConfig when the class loads.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    //IMEI
    private String imei = "";
    private String hashedImei = "";

    //系统
    private String osVersion = "";

    //型号
    private String model = "";

    //制造商
    private String manufacturer = "";

    //品牌
    private String brand = "";

    //ISP 运营商
    private String isp = "";

    //网络环境
    private String netEnv = "";

    //分辨率长×宽
    private String screenSize = "";

    //集团utd id
    private String utdId = ""; //获取utd id方法是UTDevice.getUtdid(context);
    private String hashedUtdId = ""; //加密后的utdId
    private String base64UtdId = ""; //使用Base64加密后的utdId

    /**
     * The utdId must be loaded before hashing and encoding it.
     */
    public void init() {
        Context appContext = MelneTroApplication.getAppContext();

        utdId = loadUtdId(appContext);
        hashedUtdId = AesEncryptor.encryptAes(utdId);
        // URL_SAFE | NO_WRAP, so the value fits in a query string with no line breaks.
        base64UtdId = Base64.encodeToString(utdId.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);

        imei = DeviceId.getIMEI(appContext);
        hashedImei = AesEncryptor.encryptAes(imei);

        osVersion = Build.VERSION.RELEASE;
        model = Build.MODEL;
        manufacturer = Build.MANUFACTURER;
        brand = Build.BRAND;

        isp = DeviceId.getISP(appContext);

        screenSize = computeScreenSize(appContext);

        netEnv = NetworkUtils.getCurrentNetEnv(appContext);
    }

    /**
     * Only netEnv is re-read. Later putParams and appendParams calls carry the new value, while
     * everything else keeps what init stored.
     */
    public void refreshNetEnv() {
        netEnv = NetworkUtils.getCurrentNetEnv(MelneTroApplication.getAppContext());
    }

    public String getScreenSize() {
        return screenSize;
    }

    public String getImei() {
        return imei;
    }

    public String getModel() {
        return model;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getUtdId() {
        return utdId;
    }

    public String getOsVersion() {
        return osVersion;
    }

    /**
     * 获取设备分辨率长x宽
     */
    public String computeScreenSize(Context context) {
        // The two sizes are joined as width then height; for example, a point of 1080 and 2340
        // gives "1080x2340".
        Point point = DensityUtils.getRealDisplaySize(context);
        return point.x + "x" + point.y;
    }

    /**
     * A saved id is preferred. UTDevice generates one only when no saved id is found, and that new
     * id is then written to both stores.
     */
    private String loadUtdId(Context context) {
        String utdid = null;

        try {
            utdid = readSavedUtdId(context);

            if (TextUtils.isEmpty(utdid)) {
                utdid = UTDevice.getUtdid(context);
                if (DEBUG) {
                    LogUtils.d("DeviceInfo", "new generated uid " + utdid);
                }

                saveUtdId(context, utdid);
            } else {
                if (DEBUG) {
                    LogUtils.d("DeviceInfo", "load uid from local " + utdid);
                }
            }
        } catch (Exception e) {
            // This catches failures while reading, generating or saving. If saveUtdId throws after
            // an id was generated, utdid already holds that id, and the return below keeps it.
            e.printStackTrace();
        }

        // When reading the saved id fails, the generated one is used, so the id is never null.
        return TextUtils.isEmpty(utdid) ? UTDevice.getUtdid(context) : utdid;
    }

    /**
     * Settings.System is checked first; the file is read only when that entry is null or empty.
     * The file bytes are decoded with the platform default charset.
     */
    private String readSavedUtdId(Context context) {
        String utdid = null;
        utdid = Settings.System.getString(context.getContentResolver(), "md_utdid");

        if (TextUtils.isEmpty(utdid)) {
            String externalstorgebasedir = PathUtils.getExternalStorageDir(context);
            if (!TextUtils.isEmpty(externalstorgebasedir)) {
                // This path must match the one built in saveUtdId, or a saved id is never found
                // again.
                String utdidFile = externalstorgebasedir + File.separator + ".2mc4_t22w_ggl2_92hk";
                try {
                    byte[] utdidBytes = FileUtils.toByteArray(utdidFile);
                    // When toByteArray returns null, utdid keeps the empty value it got from
                    // Settings.
                    utdid = utdidBytes != null ? new String(utdidBytes) : utdid;
                } catch (IOException e) {
                    // On IOException, utdid stays null or empty, so loadUtdId goes on to generate
                    // a new id.
                    e.printStackTrace();
                }
            }
        }

        return utdid;
    }

    /**
     * Writes to both stores so that either one alone can restore the id later. Writing to
     * Settings.System may throw on devices without permission; that is caught here so the
     * file is still written.
     */
    private void saveUtdId(Context context, String utdid) {
        try {
            // The key must match the one read in readSavedUtdId.
            Settings.System.putString(context.getContentResolver(), "md_utdid", utdid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String externalStorageBaseDir = PathUtils.getExternalStorageDir(context);
        // Without an external storage directory, only the Settings entry can hold the id.
        if (!TextUtils.isEmpty(externalStorageBaseDir)) {
            File file = new File(externalStorageBaseDir + File.separator + ".2mc4_t22w_ggl2_92hk");
            FileUtils.saveStringToFile(file, utdid);
        }

    }


    public void putParams(Map<String, String> paramsMap, boolean withEnc) {
        if (paramsMap == null) {
            return;
        }
        paramsMap.put("os", StringUtils.optVal(osVersion, ""));
        paramsMap.put("mt", StringUtils.optVal(model, ""));
        paramsMap.put("net", StringUtils.optVal(netEnv, ""));
        paramsMap.put("wh", StringUtils.optVal(screenSize, ""));

        // withEnc true sends the AES-encrypted id, and false sends the URL-safe Base64 form;
        // appendParams makes the same choice.
        String deviceId = withEnc ? hashedUtdId : base64UtdId;
        paramsMap.put("utdId", StringUtils.optVal(deviceId, ""));
    }

    public String appendParams(String url, boolean withEnc) {
        url = HttpUtils.addParam(url, "os", osVersion);
        url = HttpUtils.addParam(url, "mt", model);
        url = HttpUtils.addParam(url, "net", netEnv);
        url = HttpUtils.addParam(url, "wh", screenSize);

        String deviceId = withEnc ? hashedUtdId : base64UtdId;
        url = HttpUtils.addParam(url, "utdId", deviceId);
        return url;
    }

}
