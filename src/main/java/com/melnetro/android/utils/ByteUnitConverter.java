package com.melnetro.android.utils;

import java.util.Locale;

/**
 * 把字节数换算成带单位的字符串，如 1536 -> "1.5K"
 */
public class ByteUnitConverter {
    private static final String[] UNITS = {"B", "K", "M", "G", "T"};
    private final long mBytes;

    public ByteUnitConverter(long bytes) {
        mBytes = bytes;
    }

    public String getConvertedString() {
        double value = Math.max(0, mBytes);
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        if (unit == 0) {
            return (long) value + UNITS[0];
        }
        return String.format(Locale.US, "%.1f%s", value, UNITS[unit]);
    }
}
