package com.melnetro.android.utils;

/**
 * 数组工具
 */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static int length(Object[] array) {
        return array == null ? 0 : array.length;
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static void swap(Object[] array, int i, int j) {
        Object tmp = array[i];
        array[i] = array[j];
        array[j] = tmp;
    }

    /**
     * 两个闭区间 [range[0], range[1]] 是否有交集
     */
    public static boolean intersected(int[] range1, int[] range2) {
        return range1[0] <= range2[1] && range2[0] <= range1[1];
    }
}
