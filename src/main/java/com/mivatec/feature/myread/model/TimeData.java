/*
 * Reading-time section: the text total for the last seven days and one entry per day, which the
 * time card shows as columns through ReadDataAdapter.
 */
package com.mivatec.feature.myread.model;

import java.util.List;

public class TimeData {

    private String duration7Days;
    /**
     * Null when the response has no days, which gives the adapter a count of zero.
     */
    private List<DayItem> dayDurations;

    public String getDuration7Days() {
        return duration7Days;
    }

    public void setDuration7Days(String duration7Days) {
        this.duration7Days = duration7Days;
    }

    public List<DayItem> getDayDurations() {
        return dayDurations;
    }

    public void setDayDurations(List<DayItem> dayDurations) {
        this.dayDurations = dayDurations;
    }

    public static class DayItem {
        private String duration;
        private String date;
        /**
         * An integer read from the day's rate key, unlike duration and date, which stay as text.
         */
        private int rate;

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getRate() {
            return rate;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }
    }
}
