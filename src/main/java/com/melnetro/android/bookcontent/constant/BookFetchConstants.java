package com.melnetro.android.bookcontent.constant;

/**
 * 书籍相关获取的常量文件
 * 
 * */
public class BookFetchConstants {

	
	/**
	 * 返回信息成功  RESULT_SUCCESS   =200
	 * ILLEGAL_VALUE  = -1
	 * 
	 * */
	public static final int RESULT_SUCCESS   =200;
	/**
	 * Sentinel for an unset or invalid value. It is negative so it cannot clash with the positive
	 * result codes above.
	 */
	public static final int ILLEGAL_VALUE  = -1;
	public static final String CHARSET_UTF_8 ="UTF-8";
	/**
	 * 1.框架层错误（数据错误，数据不完整，当前数据来源不支持此功能，数据来源不一致）   RESULT_ERROR_SYSTEM_DATA_ERROR  =10001
	 * 2.框架层错误 (操作错误： 公共参数错误， 公共方法调用错误，外部方法调用参数错误) RESULT_ERROR_SYSTEM_COMMON_PARAM_ERROR =10002
	 * 3.HTTP错误（无网络） RESULT_ERROR_SYSTEM_HTTP_NO_NETWORK =10102
	 * 4.需要购买  RESULT_ERROR_NEED_BUY =10202
	 * 5.付费版框架层错误 (内核通知相关 图书文件关闭错误   RESULT_ERROR_BUSINESS_READER_BOOK_CLOSED    =20301
	 * 6.付费版框架层错误 (内核通知相关 图书对客户端不可读   RESULT_ERROR_BUSINESS_READER_READ_CLOSED   =20302
	 * 7.付费版框架层错误 (内核通知相关 图书下架判定	 RESULT_ERROR_BUSINESS_READER_OFF_SHELF    =20303
	 * */
	public static final int RESULT_ERROR_SYSTEM_DATA_ERROR  =10001;
	/**
	 * Codes in the 100xx range are framework-level failures, and the 203xx codes are reader-kernel
	 * notifications for paid books. Each code must stay unique because callers compare against
	 * them.
	 */
	public static final int RESULT_ERROR_SYSTEM_COMMON_PARAM_ERROR =10002;
	public static final int RESULT_ERROR_SYSTEM_HTTP_NO_NETWORK =10102;
	public static final int RESULT_ERROR_NEED_BUY =10202;
	public static final int RESULT_ERROR_BUSINESS_READER_BOOK_CLOSED    =20301;
	public static final int RESULT_ERROR_BUSINESS_READER_READ_CLOSED   =20302;
	public static final int RESULT_ERROR_BUSINESS_READER_OFF_SHELF    =20303;
	
	
	/**
	 * 图书获取版本类型
	 * 1.小说类图书获取 新购   BAGTYPE_NOVEL_ALL    = 1
	 * 2.小说类图书续费   BAGTYPE_NOVEL_PAID   = 2
	 * 3.出版图书内容大包获取   BAGTYPE_PUBLIC_ALL =4
	 * 4.出版图书大包不存在 BAGTYPE_PUBLIC_EMPTY=3
	 * */
	public static final int BAGTYPE_NOVEL_ALL    = 1;
	public static final int BAGTYPE_NOVEL_PAID   = 2;
	/**
	 * The numbering does not follow the order in the comment above: 3 means the publication bundle
	 * is empty and 4 means the full bundle.
	 */
	public static final int BAGTYPE_PUBLIC_EMPTY = 3;
	public static final int BAGTYPE_PUBLIC_ALL =4;
	
	/**
	 * 图书来源类型
	 * 1.淘宝小说类型 BOOKSOURCE_TAOBAO    = 1
	 * 2.本地文件 BOOKSOURCE_LOCAL  = 100
	 * */
	public static final int BOOKSOURCE_TAOBAO    = 1;
	/**
	 * Local files use 100, which leaves room for more online sources between 1 and 100.
	 */
	public static final int BOOKSOURCE_LOCAL  = 100;
	
	/**
	 * 图书免费类型
	 * 1.全本免费  DISTYPE_FREE    	=  11
	 * 2.无此字段	DISTYPE_NONE		= 0
	 * */
	public static final int DISTYPE_FREE  = 11;
	/**
	 * 0 means the field is absent, not that the book is paid.
	 */
	public static final int DISTYPE_NONE  = 0;
	
	/**
	 * 是否允许下载限制
	 * 1.允许下载     FREE_READ    = 1
	 * 2.不允许下载		NOT_FREE_READ    = 2
	 * */
	public static final int FREE_READ    = 1;
	public static final int NOT_FREE_READ  = 2;
	
	
	/**
	 * 是否为章节
	 * 1.是章节			IS_CHAPTER    = 1
	 * 2.不是章节		UN_IS_CHAPTER    = 0
	 * */
	public static final int IS_CHAPTER    = 1;
	public static final int UN_IS_CHAPTER    = 0;
	
	/**
	 * 章节是否已经购买
	 * 1.是			HAS_PAY   = 1
	 * 2.不是		UN_PAY    = 0
	 * */
	public static final int HAS_PAY    = 1;
	public static final int UN_PAY  = 0;
	
	/**
	 * 章节是否已经下载
	 * 1.是			HAS_DOWNLOAD   = 1
	 * 2.不是		UN_DOWNLOAD    = 0
	 * */
	public static final int HAS_DOWNLOAD    = 1;
	public static final int UN_DOWNLOAD  = 0;
	
	/**
	 * 图书和章节是否启用(章节关闭也是书籍关闭)
	 * 1.开			BOOK_OPEN = 1
	 * 2.关			BOOK_CLOSE= 2
	 * 
	 * 上下架状态
	 * 1.在售 		BOOK_ON_SHELF=1
	 * 2.下架 		BOOK_OFF_SHELF=2
	 * */
	public static final int BOOK_OPEN    = 1;
	public static final int BOOK_CLOSE  = 2;
	
	/**
	 * Uses the same 1/2 values as BOOK_OPEN and BOOK_CLOSE, so always compare against the constant
	 * that matches the field being read.
	 */
	public static final int READ_OPEN    = 1;
	public static final int READ_CLOSE  = 2;
	
	public static final int BOOK_ON_SHELF    = 1;
	public static final int BOOK_OFF_SHELF = 2;
	
	/**
	 * 本地获取bookinfo 过期时间
	 *  30分钟
	 * */
	public static final long BOOKINFO_UPDATE_GAP    = 1000 * 60 *30;
	
	/**
	 * 更新章节内容类型
	 * 1.不需要从网络获取更新				UPDATE_CATALOG_NO=0
	 * 2.需要从网络获取更新					UPDATE_CATALOG_YES=1
	 * 3.本地目录不存在，全部更新		UPDATE_CATALOG_YES_ALL=2
	 * */
	public static final int UPDATE_CATALOG_NO      = 0;
	public static final int UPDATE_CATALOG_YES        = 1;
	public static final int UPDATE_CATALOG_YES_ALL        = 2;
	
	
	
	/**
	 * 图书topclass 内容
	 * 	小说 TOPCLASS_NOVEL = 502;
	 * */
	public static final int TOPCLASS_TXT   = 2;
	public static final int TOPCLASS_NOVEL = 502;
	public static final int TOPCLASS_EPUB =1;
	public static final int TOPCLASS_PUBLISH =503;
	public static final int TOPCLASS_UMD =3;
	
	
	/**
	 * 图书格式
	 * 1.在线
	 * 2.epub
	 * */
	public static final String FORMAT_ONLINE  ="1";
	public static final String FORMAT_EPUB  ="2";
	
	
	/**
	 * Chapter indexes are 1-based, which matches the start-chapter clamp to 1 in the interceptors.
	 */
	public static final int START_INDEX_IN_VOLUME =1;// 线下无独立分卷，分卷参数传1
	/**
	 * 本地文件后缀
	 * 1.txt
	 * 2.umd
	 * 3.epub
	 * */
	public static final String SUFFIX_TXT ="."+"txt";
	public static final String SUFFIX_UMD ="."+"umd";
	public static final String SUFFIX_EPUB ="."+"epub";
	
	
	/**
	 * Book status values are Strings; "0" is read as serializing, the same as "1".
	 */
	public static final String BOOK_STATUS_DEFAULT = "0";//默认连载
	public static final String BOOK_STATUS_SERIALIZE  = "1"; //连载中
	public static final String BOOK_STATUS_FINISH     = "2"; //已完结
	
	public static final int PAYMODE_FREE     = 0; //自由模式
	public static final int PAYMODE_CHAPTER     = 1; //章为付费
	public static final int PAYMODE_BOOK     = 2; //全本付费
	
	
	public static final String READER_KEY_BOOKINFO="reader_bookInfo"; 
	public static final String READER_KEY_CONTENTINFO="reader_params";
	
	

	/**
	 * 获取本地数据默认值
	 * */
	public static final int TYPE_DOWN_FAIL= -1; //获取文件失败
	public static final int TYPE_HAS_READ= 1; //本地文件获取成功
	public static final int TYPE_GET_CATALOG_FAIL= -2; //获取目录失败
	public static final int TYPE_NEED_BUY= -4; //判断收费的类型
	public static final int TYPE_BOOK_OFFSHELF= -5; //图书已下架
	public static final int TYPE_GET_BOOKINFO_FAIL= -3; //获取bookinfo 信息失败
	public static final int TYPE_NO_NET= -7; //没有网络的情况
	
}
