/*
 * Parses the Alipay SDK's raw reply into resultStatus, result and memo. The reply is a list of
 * name={value} segments separated by semicolons. getErrorCode maps resultStatus to the codes
 * AlipayPaymentTask reports, and AlipayService sets the tag.
 */
package com.melnetro.android.core.pay.alipay;

import android.text.TextUtils;

public class PayResult {
    private String memo;
    private String resultData;
    private String resultStatus;

    private int mErrorCode = -1;
    private Object mTag;

    public PayResult(String rawResult) {
        // A null or empty reply leaves every field null, which getErrorCode reports as 1.
        if (!TextUtils.isEmpty(rawResult)) {
            String[] resultParams = rawResult.split(";");
            for (String resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = extractField(resultParam, "resultStatus");
                }
                if (resultParam.startsWith("result")) {
                    resultData = extractField(resultParam, "result");
                }
                if (resultParam.startsWith("memo")) {
                    memo = extractField(resultParam, "memo");
                }
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={"
                + memo + "};result={" + resultData + "}";
    }

    /**
     * @param source    原字符串
     * @param delimiter 字段名
     */
    private String extractField(String source, String delimiter) {
        // Takes the text from after name={ up to the last closing brace, so the segment must
        // contain both. Example: memo={ok} gives start 0, indicator length 6 and end 8, so the
        // value is ok.
        String indicator = delimiter + "={";
        int startIndex = source.indexOf(indicator);
        String value = source.substring(startIndex + indicator.length(), source.lastIndexOf("}"));
        return value;
    }

    /**
     * @return 根据resultStatus得出的错误码
     */
    public int getErrorCode() {
        // Mapping: 9000 gives 0, 8000 gives 3, 6001 gives 2, 4000 gives -1, and anything else,
        // null included, gives 1; the code is recomputed on each call.
        if (TextUtils.equals(resultStatus, "9000")) {
            mErrorCode = 0;
        } else if (TextUtils.equals(resultStatus, "8000")) {
            mErrorCode = 3;
        } else if (TextUtils.equals(resultStatus, "6001")) {
            mErrorCode = 2;
        } else if (TextUtils.equals(resultStatus, "4000")) {
            mErrorCode = -1;
        } else {
            mErrorCode = 1;
        }
        return mErrorCode;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }
}
