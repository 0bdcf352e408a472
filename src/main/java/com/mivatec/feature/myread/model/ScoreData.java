/*
 * Score section of the reading report: total score, today's score rate and the streak of
 * consecutive reading days. It also holds a per-day list and an index, which the score card passes
 * on to its rate view.
 */
package com.mivatec.feature.myread.model;

import java.util.List;

public class ScoreData {
    private int score;
    /**
     * Kept as the text received in the response and inserted as-is into the score card's
     * description string.
     */
    private String continuityDays;
    private List<ContinuityItem> continuityInfo;
    /**
     * Read from the continuityIndex key and passed, together with continuityInfo, to the rate
     * view.
     */
    private int continuityIndex;
    private String todayScoreRate;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getContinuityDays() {
        return continuityDays;
    }

    public void setContinuityDays(String continuityDays) {
        this.continuityDays = continuityDays;
    }

    public List<ContinuityItem> getContinuityInfo() {
        return continuityInfo;
    }

    public void setContinuityInfo(List<ContinuityItem> continuityInfo) {
        this.continuityInfo = continuityInfo;
    }

    public int getContinuityIndex() {
        return continuityIndex;
    }

    public void setContinuityIndex(int continuityIndex) {
        this.continuityIndex = continuityIndex;
    }


    public String getTodayScoreRate() {
        return todayScoreRate;
    }

    public void setTodayScoreRate(String todayScoreRate) {
        this.todayScoreRate = todayScoreRate;
    }

    /**
     * One day of the streak; both fields stay as strings from the response.
     */
    public static class ContinuityItem {
        private String day;
        private String rate;

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }
    }
}
