/*
 * Gathers a parsed price list: the raw reply, the RechargeItem entries in reply order, the
 * non-empty hint lines and the hintTop text. getItems and getHints return the live lists, not
 * copies.
 */
package com.melnetro.android.core.recharge.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值项及相关信息
 *
 */
public class RechargeItems {
    private String rawData;
    private List<RechargeItem> items = new ArrayList<>();
    private List<String> hints = new ArrayList<>();
    private List<String> hintTops = new ArrayList<>();

    public List<RechargeItem> getItems(){
        return items;
    }

    public List<String> getHints(){
        return hints;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public void addItem(RechargeItem item) {
        items.add(item);
    }

    public void addHint(String hint) {
        hints.add(hint);
    }

    public boolean hasItems(){
        return !items.isEmpty();
    }

    /**
     * The parser calls this even when hintTop is absent, so the list can hold a single empty
     * string.
     */
    public void addHintTop(String hintTop){
        hintTops.add(hintTop);
    }

}
