/*
 * Mutable payment result handed to OnPayResultListener; errorCode holds an ERROR_CODE constant,
 * with VERIFYING derived as 2 + 1 = 3 and NEED_LOGIN as 3 + 1 = 4.
 */
package com.bravadex.android.service.pay;

/**
 * A response nobody fills in reads as failed, because errorCode starts at -1, which equals
 * ERROR_CODE_FAILED; errorMsg starts empty rather than null.
 */
public class PayResponse {

	/**
	 * 支付错误：支付成功
	 */
	public static final int ERROR_CODE_SUCCEED = 0;

	/**
	 * 支付错误：支付错误
	 */
	public static final int ERROR_CODE_ERROR = 1;

	/**
	 * 支付错误：支付取消
	 */
	public static final int ERROR_CODE_CANCELED = 2;
	
	/**
	 * 支付错误：支付中
	 */
	public static final int ERROR_CODE_VERIFYING = ERROR_CODE_CANCELED + 1;

	/**
	 * 支付错误：支付异常或失败
	 */
	public static final int ERROR_CODE_FAILED = -1;

	/**
	 * 支付错误：需登录
	 */
	public static final int ERROR_CODE_NEED_LOGIN = ERROR_CODE_VERIFYING + 1;

	/** 错误码，参照本类中的常量ERROR_CODE_XXX */
	public int errorCode = -1;
	/** 错误信息 */
	public String errorMsg = "";

	/** 返回给客户端 购买网文vipbelong字段 */
	public String id;

	/** 返回给客户端 后台生成的订单号 */
	public String orderId;

	/** 失败时，异常详情 */
	public String orderErrorMsg;

	/** 自定义透传参数 */
	public Object tags;

}
