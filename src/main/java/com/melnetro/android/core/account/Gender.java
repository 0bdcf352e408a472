/*
 * Converts between gender labels and the ids 0, 1 and 2 used in Account.genderId. toString
 * returns, for 1 and 2, the same labels that parseGender maps back to 1 and 2. Every other id gets
 * a third label, which parseGender maps to 0.
 */
package com.melnetro.android.core.account;

import android.text.TextUtils;

/**
 * 说明：性别类
 */
public class Gender {

    public static class GenderUtils {
        public static int parseGender(String gender) {
            if (TextUtils.equals(gender, "\u5973")) {
                return 2;
            } else if (TextUtils.equals(gender, "\u7537")) {
                return 1;
            } else {
                return 0;
            }
        }

        public static int normalizeGender(int value) {
            // Out-of-range ids collapse to 0; for example, 5 or -1 become 0.
            if (value < 0 || value > 2) {
                return 0;
            } else {
                return value;
            }
        }

        public static String toString(int value) {
            String gender;
            switch (value) {
                case 1:
                    gender = "\u7537";
                    break;
                case 2:
                    gender = "\u5973";
                    break;
                case 0:
                default:
                    // Covers 0 and every out-of-range id alike.
                    gender = "\u4fdd\u5bc6";
                    break;
            }
            return gender;
        }
    }
}
