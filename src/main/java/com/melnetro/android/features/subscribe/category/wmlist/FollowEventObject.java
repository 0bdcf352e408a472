/*
 * An event posted on the event bus when a follow state changes, giving the item id, its new state
 * and the context of the view that posted it.
 */
package com.melnetro.android.features.subscribe.category.wmlist;

import android.content.Context;

import com.melnetro.android.NoProGuard;

/**
 * 关注界面的切换事件对象
 */

public class FollowEventObject implements NoProGuard {
    public String wmId;
    public boolean isFollowed;
    public Context context;
}
