/*
 * Plain model for one grid cell. It holds a style number that CategoryCellView uses to pick the
 * slide direction or, at 0, the label layout, plus two background colours, two image URLs and two
 * label texts. The colour defaults are the same grey pair buildCells gives to ordinary cells.
 */
package com.mivatec.feature.home.discovery.view.category;

public class CategoryCell {

    /**
     * Left at 0, a cell is drawn as the label cell with count and caption text instead of cover
     * images.
     */
    private int style = 0;
    private int leftColor = 0xffe6e7e8;
    private int rightColor = 0xfff1f1f1;
    private String leftImageUrl;
    private String rightImageUrl;
    private String countText;
    private String bottomText;

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getLeftColor() {
        return leftColor;
    }

    public void setLeftColor(int leftColor) {
        this.leftColor = leftColor;
    }

    public int getRightColor() {
        return rightColor;
    }

    public void setRightColor(int rightColor) {
        this.rightColor = rightColor;
    }

    public String getLeftImageUrl() {
        return leftImageUrl;
    }

    public void setLeftImageUrl(String leftImageUrl) {
        this.leftImageUrl = leftImageUrl;
    }

    public String getRightImageUrl() {
        return rightImageUrl;
    }

    public void setRightImageUrl(String rightImageUrl) {
        this.rightImageUrl = rightImageUrl;
    }

    public String getCountText() {
        return countText;
    }

    /**
     * Writes the same field that getCountText reads; CategoryLayout passes the book count through
     * here.
     */
    public void setTitleText(String titleText) {
        this.countText = titleText;
    }

    public String getBottomText() {
        return bottomText;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
    }

}
