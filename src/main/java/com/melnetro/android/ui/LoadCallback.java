package com.melnetro.android.ui;

/**
 * The feed loaders' name for {@link ResultCallback}.
 */
public interface LoadCallback<T> extends ResultCallback<T> {
}
