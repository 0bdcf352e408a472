/*
 * Collects the recharge-page data parsed by RechargeInfoParser: the raw reply text, the resource
 * version, payment modes, hint lines and banners. The lists start empty and only grow through the
 * add methods, and the getters hand out the live lists, so a caller that edits them edits this
 * object.
 */
package com.melnetro.android.core.recharge.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值页信息，包括提示、支付方式等
 *
 */
public class RechargeInfo {
    private String rawData;
    private List<PayMode> payModes = new ArrayList<>();
    private List<String> hints = new ArrayList<>();
    private List<String> banners = new ArrayList<>();
    private List<String> reserved1 = new ArrayList<>();
    private List<String> reserved2 = new ArrayList<>();

    private String resVersion;

    public List<String> getHints(){
        return hints;
    }

    public List<PayMode> getPayModes(){
        return payModes;
    }

    public String getResVersion() {
        return resVersion;
    }

    public void setResVersion(String resVersion) {
        this.resVersion = resVersion;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public void addPayMode(PayMode payMode) {
        payModes.add(payMode);
    }

    public void addHint(String hint) {
        hints.add(hint);
    }

    public void addBanner(String banner) {
        banners.add(banner);
    }

    /**
     * The parser rejects a missing or empty payModes array, but a parsed object can still have no
     * modes if no entry of that array is a JSON object.
     */
    public boolean hasPayModes(){
        return !payModes.isEmpty();
    }

}
