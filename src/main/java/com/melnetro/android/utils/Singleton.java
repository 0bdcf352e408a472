/*
 * Lazily creates and caches one instance per Singleton object, using double-checked locking on a
 * volatile field. Only the args of the get call that actually runs create matter. After clear, or
 * after create returns null, the next get creates again.
 */
package com.melnetro.android.utils;

import android.support.annotation.Nullable;

public abstract class Singleton<T> {
	private volatile T mInstance;

	/**
	 * 直接获取单例对象实例
	 */
	public final T get(final Object... args) {
		if (mInstance == null) {
			synchronized (this) {
				if (mInstance == null) {
					mInstance = create(args);
				}
			}
		}
		return mInstance;
	}

	/**
	 * 获取单例对象实例（有可能为null）
	 * @return
	 */
	@Nullable
	public final T peek() {
		return mInstance;
	}

	/**
	 * 清空单例对象缓存
	 * 
	 */
	public final void clear() {
		if (mInstance != null) {
			synchronized (this) {
				mInstance = null;
			}
		}
	}

	/**
	 * 创建单例对象
	 */
	protected abstract T create(Object... args);

}
