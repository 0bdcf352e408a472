/*
 * Page-turning effects; getPageTurningMode returns the constant at an ordinal and throws when it
 * is out of range.
 */
package com.melnetro.android.reader;

public enum PageTurningMode {
    SMOOTH,                  // 平滑翻页
    SIMULATION,              // 仿真翻页
    NOEFFECT,                // 无特效翻页
    FADEIN;

    public static PageTurningMode getPageTurningMode(int index) {
        return values()[index];
    }
}
