/*
 * Mutable input for one payment; AlipayService reads only payInfo from it.
 */
package com.bravadex.android.service.pay;

public class PayRequest {
	/** 购买网文vip、vipbelong字段 */
	public String id;

	/** 支付请求：由服务端生成并返回：首次获取首笔交易订单信息，再获取支付接口订单信息 */
	public String payInfo;

	/** 自定义透传参数 */
	public Object tags;
}
