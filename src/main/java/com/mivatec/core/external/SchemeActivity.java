/*
 * Serves as the entry point for scheme links. On creation it posts a task to the main handler that
 * passes the intent's data Uri to SchemeDispatcher. It always finishes itself afterwards, even
 * when dispatch throws.
 */
package com.mivatec.core.external;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.melnetro.android.app.MelneTroApplication;

public class SchemeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleSchemeIntent();
    }

    private void handleSchemeIntent() {
        // Posting makes dispatch run after onCreate has returned. The finally block ensures finish
        // is called even when routing throws.
        MelneTroApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = getIntent().getData();
                    SchemeDispatcher.dispatchJump(SchemeActivity.this, uri);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    finish();
                }
            }
        });
    }
}
