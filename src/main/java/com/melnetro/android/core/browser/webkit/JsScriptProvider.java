/*
 * Supplies a javascript: snippet that sends the current page selection to a bridge object.
 */
package com.melnetro.android.core.browser.webkit;

/**
 * 阅读页注入的脚本：把页面上选中的文字交给 JS 对象 "app" 的 shareWebText 分享
 */
public class JsScriptProvider {

    public static String getPageScript() {
        // Calls app.shareWebText only when the selection is non-empty and window.app exists. The
        // text goes in as a JSON string with a content field.
        return "javascript:(function(){"
                + "var text=window.getSelection?window.getSelection().toString():'';"
                + "if(text&&window.app){app.shareWebText(JSON.stringify({content:text}));}"
                + "})()";
    }
}
