/*
 * Result of sorting a tap by screen area: open the menu or turn a page.
 */
package com.melnetro.android.reader.view;

public enum ClickAction {
    MENU,PREV_PAGE,NEXT_PAGE
}
