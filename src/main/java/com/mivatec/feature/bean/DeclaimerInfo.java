/*
 * Holds a disclaimer for a book: id, book name, title, summary, footer, a list of plain statement
 * lines and a list of named sections, each pairing a name with its text. Fields are set and read
 * as they are, lists are shared with the caller, and nothing is validated.
 */
package com.mivatec.feature.bean;

import java.util.List;

/**
 * 免责声明
 */
public class DeclaimerInfo {
    /**
     * Starts at -1 so that BookResult.hasDeclaimerInfo, which needs an id above 0, treats a
     * disclaimer without a server id as absent.
     */
    private int mId = -1;
    private String mName; //书籍名
    private String title;
    private String summary;
    private String footer;
    private List<String> items; //列表声明
    private List<DeclaimerSection> sections; //章节声明

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public List<DeclaimerSection> getSections() {
        return sections;
    }

    public void setSections(List<DeclaimerSection> sections) {
        this.sections = sections;
    }

    /**
     * This is a static nested class, so sections can be created and filled without a DeclaimerInfo
     * instance; its fields are package-private.
     */
    public static class DeclaimerSection {
        String mName;
        String content;

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            this.mName = name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
