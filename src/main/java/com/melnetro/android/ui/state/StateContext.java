/*
 * Contract that ActivityState implements. It starts other state classes, optionally with Bundle
 * data, and the ForResult variants add a request code. It also reports a result back with
 * setStateResult, receives create, resume, pause and destroy callbacks, and gives access to an
 * Intent and to the Android context.
 */
package com.melnetro.android.ui.state;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public interface StateContext {
    void startState(Class<? extends ActivityState> cls);

    void startState(Class<? extends ActivityState> cls, Bundle data);

    void startStateForResult(Class<? extends ActivityState> cls, int requestCode);

    void startStateForResult(Class<? extends ActivityState> cls, int requestCode, Bundle data);

    void setStateResult(int resultCode, Intent data);

    void onCreate(Bundle data, Bundle storedInstanceState);

    void onResume();

    void onPause();

    void onDestroy();

    Intent getIntent();

    void setIntent(Intent intent);

    Context getContext();
}
