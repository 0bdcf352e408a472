/*
 * Builds a decoder instance; creation may fail with reflection exceptions.
 */
package com.melnetro.android.ui.image.browser.decoder;

/**
 * 解码器创建接口
 */
public interface DecoderFactory<T> {
    T make() throws IllegalAccessException, java.lang.InstantiationException;
}
