/*
 * Checks the format of phone numbers and email addresses; null input always gives false.
 */
package com.melnetro.android.utils;

import java.util.regex.Pattern;

/**
 * 手机号、邮箱格式校验
 */
public final class AccountValidatorUtil {
    /**
     * Exactly 11 digits: a 1, then a digit from 3 to 9, then nine more.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    private AccountValidatorUtil() {
    }

    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
