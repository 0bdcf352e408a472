/*
 * Plain holder for the book fields that the catalog view needs. ReaderLayout fills a fresh one
 * from the current BookInfo each time the view asks, and the setters store values without checks.
 */
package com.melnetro.android.reader.model;

/**
 * 目录页所需的书籍数据
 */
public class CatalogBookData {

    /**
     * Nothing is required: unset strings stay null and numbers stay 0.
     */
    private String bookId;
    private String bookName;
    private int bookSource;
    /** "1" 网文，"2" 出版物 */
    private String format;
    private int topClass;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getBookSource() {
        return bookSource;
    }

    public void setBookSource(int bookSource) {
        this.bookSource = bookSource;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getTopClass() {
        return topClass;
    }

    public void setTopClass(int topClass) {
        this.topClass = topClass;
    }
}
