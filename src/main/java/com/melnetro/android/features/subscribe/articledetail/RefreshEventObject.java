package com.melnetro.android.features.subscribe.articledetail;

import com.melnetro.android.NoProGuard;

/**
 * 刷新事件
 */
public class RefreshEventObject implements NoProGuard{
}
