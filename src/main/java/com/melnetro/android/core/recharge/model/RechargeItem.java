/*
 * One price option from the price-list reply, filled in by RechargeItemsParser from a list entry;
 * every field keeps the raw JSON string, so price and ppDou are not numbers here.
 */
package com.melnetro.android.core.recharge.model;

/**
 * 充值项信息
 *
 */
public class RechargeItem {
    private String itemId;        // ID
    private String price;          // 价格
    private String ppDou;
    private String ppDouName;
    private String privilege;
    private String prompt;

    /**
     * Stored as text, so any arithmetic on it needs parsing first.
     */
    public void setPrice(String price){
        this.price = price;
    }

    public String getPrice(){
        return price;
    }

    public void setPpDou(String ppDou){
        this.ppDou = ppDou;
    }

    public String getPpDou(){
        return ppDou;
    }

    public void setPpDouName(String ppDouName) {
        this.ppDouName = ppDouName;
    }

    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }

    public void setPrompt(String prompt){
        this.prompt = prompt;
    }

    public String getItemId(){
        return itemId;
    }

    public void setItemId(String itemId){
        this.itemId = itemId;
    }
}
