/*
 * Empty base type extended by JS bridges such as ActionBarBridge.
 */
package com.melnetro.android.core.browser.js.actionbar;

public class JsPluginBase {
}
