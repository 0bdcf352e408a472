/*
 * Plain holder for one entry in the exchange history, which ExchangeHistoryItemView.bind reads to
 * fill its date, name, spent-score and description texts.
 */
package com.mivatec.feature.mall.a;

public class ExchangeRecord {

    private String data;
    private String description;
    private String mName;
    private int points;
    private int score;
    private int mStatus;

    /**
     * Read by ExchangeHistoryItemView as the date text of the row.
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * ExchangeHistoryItemView shows the fill-address button only when this is 0 and hides it for
     * any other value.
     */
    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
