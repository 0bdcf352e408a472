/*
 * Bundles the three parts of the reading report (time, score and counts) so that one parsed
 * response can be handed to the activity. Each part is set by the request parser and read by its
 * own card view.
 */
package com.mivatec.feature.myread.model;

public class ReadData {
    private TimeData timeData;
    private ScoreData scoreData;
    private CountData countData;

    public TimeData getTimeData() {
        return timeData;
    }

    public void setTimeData(TimeData timeData) {
        this.timeData = timeData;
    }

    public ScoreData getScoreData() {
        return scoreData;
    }

    public void setScoreData(ScoreData scoreData) {
        this.scoreData = scoreData;
    }

    public CountData getCountData() {
        return countData;
    }

    public void setCountData(CountData countData) {
        this.countData = countData;
    }
}
