/*
 * Mutable result of the finish-reading request, read by both finish views once errCode equals
 * "200". Each number travels as a string next to its unit text, so formatText can style the value
 * and the unit separately. The score is the exception: it is an int that the views turn into text
 * with String.valueOf and pair with the R.string.score label.
 */
package com.mivatec.feature.readfinish.bean;

/**
 * 完成阅读展示的数据
 */
public class ReadFinishData {
    /**
     * 总时长数值
     */
    private String totalTime;
    /**
     *  总时长描述
     */
    private String totalTimeDesc;
    /**
     * 完本时间数值
     */
    private String finishTime;
    /**
     * 完本时间描述
     */
    private String finishTimeDesc;
    /**
     * 积分数值
     */
    private int score;
    /**
     * 标题
     */
    private String title;
    /**
     * 完本分享内容
     */
    private String shareContent;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getTotalTimeDesc() {
        return totalTimeDesc;
    }

    public void setTotalTimeDesc(String totalTimeDesc) {
        this.totalTimeDesc = totalTimeDesc;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public String getFinishTimeDesc() {
        return finishTimeDesc;
    }

    public void setFinishTimeDesc(String finishTimeDesc) {
        this.finishTimeDesc = finishTimeDesc;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Both views pass this value to share() as its imageUrl argument, so it is what
     * ShareCustomViewActivity receives.
     */
    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }
}
