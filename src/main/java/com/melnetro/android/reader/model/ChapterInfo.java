/*
 * Mutable per-chapter state shared by book loading and page layout. It holds identity and source
 * (cid, index, file and archive paths, content URL), payment data (mode, price, paid flag, free
 * bytes), content text, and layout results (page index and count, content size, text range, draw
 * offsets). It has no logic of its own. BookInfo fills the identity, content, type, price and
 * bookmark fields from a BookChapterInfo; other fields are left to callers' setters. An instance
 * that BookInfo reuses keeps whatever callers last stored there.
 */
package com.melnetro.android.reader.model;

/**
 * 章节相关信息
 * 
 */
public class ChapterInfo {

	/**
	 * 在线书籍章节内容的链接地址
	 */
	private String chapterContentUrl;

	/**
	 * 付费模式
	 */
	private String payMode;

	/**
	 * 折扣价格
	 */
	private float discountPrice;
	/**
	 * 付费的标记
	 */
	private int paid;
	/**
	 * 试读的字节数
	 */
	private int freeRead;

	/**
	 * 本章节阅读的实时字节数
	 */
	private int bookReadBytes;

	/**
	 * 章节文件的路径
	 */
	private String chapterPath;
    /**
     * 章节在 epub 压缩文件中的路径
     */
    private String chapterInnerPath;
	/**
	 * 书签记录中的书籍章节的id
	 */
	private String cid = null;
	/**
	 * 章节名称
	 */
	private String name;
	/**
	 * 上次阅读的位置
	 */
	private int percent;
	/**
	 * 章节内容
	 */
	private String chapterContent;
	/**
	 * 章节的索引
	 */
	private int chapterIndex;
	/**
	 * 表示该页是总共分页数中的第几页
	 */
	private int pageIndex;
	/**
	 * 排版后、每章页面总数
	 */
	private int chapterPageCount;
	/**
	 * 窗口高度
	 */
	private int contentHeight;
	/**
	 * 窗口宽度
	 */
	private int contentWidth;
	/**
	 * 章节在全篇内容的起始位置
	 */
	private int startIndex;
	/**
	 * 章节在全篇内容的结束位置
	 */
	private int endIndex;
	/**
	 * Copied from the source chapter by BookInfo; this class does not interpret its values.
	 */
	private int chapterType;
	/**
	 * Only its setter writes this field; BookInfo's conversion does not fill it.
	 */
	private int chapterByteSize;
	/**
	 * 画图需要的参数
	 */
	private int deltaY;
	/**
	 * Written only through its setter, like deltaY.
	 */
	private int deltaX;
	/**
	 * The only volatile field, so a write from one thread is visible to reads on another without
	 * locking; the other fields give no such guarantee.
	 */
	private volatile int endDeltaY;
	/**
	 * Both bookmark fields are overwritten on every conversion, so they follow the latest
	 * BookChapterInfo even when the object is reused.
	 */
	private int bookmarkOffsetType;
	private int bookmarkByteOffset;

    public String getChapterInnerPath() {
        return chapterInnerPath;
    }

    public void setChapterInnerPath(String chapterInnerPath) {
        this.chapterInnerPath = chapterInnerPath;
    }

	public String getPayMode() {
		return payMode;
	}

	public void setPayMode(String mPayMode) {
		this.payMode = mPayMode;
	}

    public float getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(float discountPrice) {
        this.discountPrice = discountPrice;
    }

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public int getFreeRead() {
        return freeRead;
    }

    public void setFreeRead(int freeRead) {
        this.freeRead = freeRead;
    }

    public int getBookReadBytes() {
        return bookReadBytes;
    }

    public void setBookReadBytes(int bookReadBytes) {
        this.bookReadBytes = bookReadBytes;
    }

    public String getChapterPath() {
        return chapterPath;
    }

    public void setChapterPath(String chapterPath) {
        this.chapterPath = chapterPath;
    }

    public int getBookmarkByteOffset() {
        return bookmarkByteOffset;
    }

    public void setBookmarkByteOffset(int bookmarkByteOffset) {
        this.bookmarkByteOffset = bookmarkByteOffset;
    }

    public int getBookmarkOffsetType() {
        return bookmarkOffsetType;
    }

    public void setBookmarkOffsetType(int bookmarkOffsetType) {
        this.bookmarkOffsetType = bookmarkOffsetType;
    }

    public String getChapterContentUrl() {
		return chapterContentUrl;
	}

	public void setChapterContentUrl(String chapterContentUrl) {
		this.chapterContentUrl = chapterContentUrl;
	}

	public int getDeltaX() {
		return deltaX;
	}

	public void setDeltaX(int deltaX) {
		this.deltaX = deltaX;
	}

	public int getEndDeltaY() {
		return endDeltaY;
	}

	public void setEndDeltaY(int deltaY) {
		this.endDeltaY = deltaY;
	}

	public int getDeltaY() {
		return deltaY;
	}

	public void setDeltaY(int deltaY) {
		this.deltaY = deltaY;
	}

	public int getContentWidth() {
		return contentWidth;
	}

	public void setContentWidth(int contentWidth) {
		this.contentWidth = contentWidth;
	}

	public int getContentHeight() {
		return contentHeight;
	}

	public void setContentHeight(int contentHeight) {
		this.contentHeight = contentHeight;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChapterContent() {
		return chapterContent;
	}

	/**
	 * BookInfo may call this twice in one conversion, the second time with text decoded from the
	 * chapter bytes.
	 */
	public void setChapterContent(String chapterContent) {
		this.chapterContent = chapterContent;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getChapterPageCount() {
		return chapterPageCount;
	}

	public void setChapterPageCount(int chapterPageCount) {
		this.chapterPageCount = chapterPageCount;
	}

	public String getCid() {
		return cid;
	}

	/**
	 * BookInfo calls this only for a non-empty cid other than "null", and it uses a non-null cid
	 * to decide whether to reuse this object.
	 */
	public void setCid(String cid) {
		this.cid = cid;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public int getChapterType() {
		return chapterType;
	}

	public void setChapterType(int chapterType) {
		this.chapterType = chapterType;
	}

	public int getChapterByteSize() {
		return chapterByteSize;
	}

	public void setChapterByteSize(int chapterByteSize) {
		this.chapterByteSize = chapterByteSize;
	}
}
