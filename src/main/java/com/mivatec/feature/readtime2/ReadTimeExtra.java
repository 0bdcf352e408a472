/*
 * Plain holder for five String fields with a getter and setter for each. It has no other logic,
 * and any field not set stays null. Nothing shown here reads these fields or gives them a meaning
 * beyond storing and returning the values.
 */
package com.mivatec.feature.readtime2;

public class ReadTimeExtra {
    /** 扩展字段 */
    private String extraFirst;
    private String extraSecond;
    private String extraThird;
    private String extraFourth;
    private String extraFifth;

    public String getExtraFirst() {
        return extraFirst;
    }

    public void setExtraFirst(String extraFirst) {
        this.extraFirst = extraFirst;
    }

    public String getExtraSecond() {
        return extraSecond;
    }

    public void setExtraSecond(String extraSecond) {
        this.extraSecond = extraSecond;
    }

    public String getExtraThird() {
        return extraThird;
    }

    public void setExtraThird(String extraThird) {
        this.extraThird = extraThird;
    }

    public String getExtraFourth() {
        return extraFourth;
    }

    public void setExtraFourth(String extraFourth) {
        this.extraFourth = extraFourth;
    }

    public String getExtraFifth() {
        return extraFifth;
    }

    public void setExtraFifth(String extraFifth) {
        this.extraFifth = extraFifth;
    }
}
