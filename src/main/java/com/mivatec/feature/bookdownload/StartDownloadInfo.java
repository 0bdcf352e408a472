/*
 * Holds the book ID, name and cover URL that BookDownloadTask's constructor copies into a new
 * download state record. The fields stay null until they are set, and toString prints all three.
 */
package com.mivatec.feature.bookdownload;

/**
 * 开始下载所需的书籍信息
 * 
 */
public class StartDownloadInfo {

	/** 书籍ID */
	private String bookId;

	/** 书名  */
	private String mBookName;

	/** 用于显示下载进度的新书封面url */
	private String mCoverUrl;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return mBookName;
	}

	public void setBookName(String mBookName) {
		this.mBookName = mBookName;
	}

	public String getCoverUrl() {
		return mCoverUrl;
	}

	public void setCoverUrl(String mCoverUrl) {
		this.mCoverUrl = mCoverUrl;
	}

	@Override
	public String toString() {
		return "StartDownloadInfo{" +
				"mBookId=" + bookId +
				", mBookName='" + mBookName + '\'' +
				", mCoverUrl='" + mCoverUrl + '\'' +
				'}';
	}

}
