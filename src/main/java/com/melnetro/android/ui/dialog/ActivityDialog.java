/*
 * An Activity subclass that adds no members of its own.
 */
package com.melnetro.android.ui.dialog;

import android.app.Activity;

public class ActivityDialog extends Activity {
}
