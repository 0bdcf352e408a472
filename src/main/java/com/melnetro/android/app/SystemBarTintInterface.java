/*
 * Switches and colors status-bar tinting and exposes the tint manager.
 */
package com.melnetro.android.app;

public interface SystemBarTintInterface {

    public void setStatusBarTintEnabled(boolean enabled);

    public void setStatusBarTintColor(int color);

    public SystemBarTintManager getSystemBarTintManager();
}
