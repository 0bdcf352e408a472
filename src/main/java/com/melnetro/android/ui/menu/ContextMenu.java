/*
 * Declares an empty class with no fields, methods or superclass of its own.
 */
package com.melnetro.android.ui.menu;

public class ContextMenu {
}
