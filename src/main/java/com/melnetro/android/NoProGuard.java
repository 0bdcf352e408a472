package com.melnetro.android;

/**
 * 禁止ProGuard
 *
 */
public interface NoProGuard {
}
