package com.bravadex.android.gif;

/**
 * 不混淆标记接口.
 */
public interface GifNoProguard {
}
