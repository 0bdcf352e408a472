/*
 * Groups the payment-type enum that PayAPIFactory switches on with integer error codes: the system
 * code sits at 10004, and the business codes at 20001 and 20101 to 20103.
 */
package com.bravadex.android.service.pay;

public class PayConstants {

    public enum PayServiceType {
        ALIPAY,
        WXPAY,
    }

    /** 系统支付错误 */
    // 非法身份
    public static final int RESULT_ERROR_SYSTEM_COMMON_ILLEGAL_IDENTITY = 10004;

    /** 业务支付错误*/
    // 未登录
    public static final int RESULT_ERROR_BUSINESS_COMMON_NEED_LOGIN = 20001;
    // 获取首次交易订单号错误
    public static final int RESULT_ERROR_BUSINESS_RECHARGE_ALI_ORDER = 20101;
    // 获取支付宝预下单订单错误
    public static final int RESULT_ERROR_BUSINESS_RECHARGE_ALI_PRE_ORDER = 20102;
    // 获取支付宝订单支付参数错误
    public static final int RESULT_ERROR_BUSINESS_RECHARGE_ALI_PARAM = 20103;
}
