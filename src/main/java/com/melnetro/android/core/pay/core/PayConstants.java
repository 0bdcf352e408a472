/*
 * Names the two payment channels the factory can build services for.
 */
package com.melnetro.android.core.pay.core;

/**
 * app支付常量类
 */

public class PayConstants {
    // 支付方式
    public enum PayServiceType {
        ALIPAY, WXPAY
    }

}
