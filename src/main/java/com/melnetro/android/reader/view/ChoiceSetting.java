/*
 * Plain holder for a single-choice setting: selectedIndex is stored as given and defaults to 0,
 * and choices stays null until set.
 */
package com.melnetro.android.reader.view;

/**
 * 单选设置项：标题、选项与选中位置
 */
public class ChoiceSetting {

    private String title;
    private String[] choices;
    private int selectedIndex;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String[] getChoices() {
        return choices;
    }

    public void setChoices(String[] choices) {
        this.choices = choices;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
