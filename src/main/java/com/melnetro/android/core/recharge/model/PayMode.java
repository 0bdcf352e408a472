/*
 * Plain holder for one payment option from the recharge-page reply; RechargeInfoParser fills every
 * field from one payModes entry, using empty strings for keys the entry lacks.
 */
package com.melnetro.android.core.recharge.model;

/**
 * 支付方式
 *
 */
public class PayMode {
    private String modeId;        // ID
    private String name;          // 支付方式名称
    private String prompt;          // 支付方式提示
    private String privilege;

    public void setModeId(String modeId){
        this.modeId = modeId;
    }

    public String getModeId(){
        return modeId;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }

    public void setPrompt(String prompt){
        this.prompt = prompt;
    }

    public String getPrompt(){
        return prompt;
    }

    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }
}
