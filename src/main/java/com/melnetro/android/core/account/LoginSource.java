/*
 * Wraps a UserAccountAction; toString delegates to it, or falls back to Object's default when it
 * is null.
 */
package com.melnetro.android.core.account;

/**
 * 登录来源
 */

public final class LoginSource {

    public UserAccountAction source;

    @Override
    public String toString() {
        return source != null ? source.toString() : super.toString();
    }
}
