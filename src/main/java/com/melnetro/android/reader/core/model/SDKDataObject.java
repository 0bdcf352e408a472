/*
 * A mutable carrier that lets a book handle (held as a long), a chapter index, a set of chapter
 * numbers and an SDK bookmark travel together as one object. It has only getters and setters, the
 * set and the bookmark are stored by reference, and every field starts at zero or null.
 */
package com.melnetro.android.reader.core.model;

import com.selnovel.android.sdk.DataObject;

import java.util.Set;

public class SDKDataObject {
	private long bookHandle;
	private int chapterIndex;
	private Set<Integer> mChapters;
	private DataObject.AthBookmark mBookmark;

	public long getBookHandle() {
		return bookHandle;
	}

	public void setBookHandle(long bookHandle) {
		this.bookHandle = bookHandle;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}



	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}
	public Set<Integer> getChapters() {
		return mChapters;
	}

	public void setChapters(Set<Integer> chapters) {
		mChapters = chapters;
	}

	public DataObject.AthBookmark getBookmark() {
		return mBookmark;
	}

	public void setBookmark(DataObject.AthBookmark bookmark) {
		mBookmark = bookmark;
	}


}
