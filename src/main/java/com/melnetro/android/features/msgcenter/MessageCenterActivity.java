/*
 * Hosts a MessageCenterState as the activity's content, not full screen. The content-state flags
 * are set before super.onCreate, and automatic content-view setting is turned off so the view is
 * attached only after the state exists.
 */
package com.melnetro.android.features.msgcenter;

import android.os.Bundle;

import com.melnetro.android.app.ActionBarActivity;

/**
 * 消息中心Activity
 */
public class MessageCenterActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentStateEnabled(true);

        MessageCenterState messageCenterState = new MessageCenterState();

        messageCenterState.setContentViewFullScreen(false);

        setContentState(messageCenterState);
        setAutoSetContentView(false);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onContentStateCreated() {
        super.onContentStateCreated();
        // Automatic content-view setting was disabled in onCreate, so the view is attached here,
        // once the state has been created.
        realSetContentView();
    }
}
