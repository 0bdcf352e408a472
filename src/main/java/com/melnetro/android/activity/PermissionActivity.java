/*
 * Asks for phone-state and storage permissions at launch and, once they are handled, initializes
 * the SDKs and forwards the launch intent to SplashActivity. onCreate turns off the base class's
 * automatic check and calls requestPermission, which registers the anonymous listener before the
 * check starts. The listener holds one AlertDialog, shown on denial and reused on later denials,
 * that leads either to the system settings page or to ending the process.
 */
package com.melnetro.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bravadex.android.permission.PermissionAgent;
import com.bravadex.android.permission.process.PermissionApplyActivity;
import com.bravadex.android.permission.process.PermissionClickListener;
import com.bravadex.android.permission.process.PermissionListener;
import com.bravadex.android.permission.process.PrePermissionClickListener;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.app.PermissionHelper;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.dialog.AlertDialog;

public class PermissionActivity extends PermissionApplyActivity {


    /**
     * permissionDialog lives inside the listener, so its show, dismiss and isShowing checks all
     * refer to the same single dialog.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        private AlertDialog permissionDialog;

        @Override
        public boolean onPreApplyPermissionPrompt(PrePermissionClickListener listener) {
            // Dismisses the pre-request prompt at once instead of showing it.
            listener.onDismiss();
            return true;
        }

        @Override
        public void onDynamicPermissionDone() {
            MelneTroApplication.initSdks();

            // SDK initialization finishes before the jump, which is delayed 500 ms on the main
            // handler.
            MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    jumpToSplash();
                }
            }, 500);
        }


        @Override
        public void onDynamicPermissionDeniedToShowDialog(PermissionClickListener clickListener) {
            final PermissionClickListener listener = clickListener;
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        listener.onPositive(dialog, which);
                    } else {
                        listener.onCancel(dialog, which);
                    }
                }
            };

            // The dialog is built only on the first denial and re-shown after that. With auto
            // dismiss and outside-touch cancel turned off, it stays up until a button is pressed;
            // the positive button goes to onPositive and any other to onCancel.
            if (permissionDialog == null) {
                permissionDialog = new AlertDialog.Builder(PermissionActivity.this).setShowTitle(true)
                        .setTitle(R.string.permission_dialog_title)
                        .setMessage(R.string.permission_dialog_jump_setting)
                        .setPositiveButton(R.string.permission_dialog_agree, onClickListener)
                        .setNegativeButton(R.string.permission_dialog_quit, onClickListener)
                        .setAutoDismiss(false).setCanceledOnTouchOutside(false).show();
            } else {
                permissionDialog.show();
            }
        }

        //dismiss Permission dialog
        @Override
        public void dismissPermissionDialog() {
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
        }


        //return is Permission dialog showing
        @Override
        public boolean isPermissionDialogShowing() {
            if (permissionDialog != null && permissionDialog.isShowing()) {
               return true;
            }

            return false;
        }

        @Override
        public void refusePermissionDialog() {
            PermissionActivity.this.finish();
            // Finishing alone would leave the process running, so System.exit(0) ends it when the
            // user quits from the dialog.
            System.exit(0);
        }

        @Override
        public void agreePermissionDialogToSystemSetting() {
            PermissionAgent.jumpApplicaiontDetailsSettings(PermissionActivity.this);
        }

    };

    public static void start(Context context) {
        Intent intent = new Intent(context, PermissionActivity.class);
        ActivityUtils.startActivitySafely(context, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the base class starts with automatic checking off and the
        // check runs only through requestPermission.
        setAutoCheckNecessaryPermission(false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_splash);

        requestPermission();
    }

    public void requestPermission() {
        // The listener is registered before dynamicCheckPermission so its callbacks are in place
        // when the check reports back.
        setPermissionListener(permissionListener);
        dynamicCheckPermission(PermissionHelper.getPhoneStateAndStoragePermissions());
    }

    // 跳转到splash，传递intent参数
    public void jumpToSplash() {
        // Copies the launching intent's action, extras and data when present, so whatever opened
        // this activity still reaches SplashActivity; finish keeps this screen out of the back
        // stack.
        Intent sourceIntent = getIntent();
        Intent intent = new Intent(PermissionActivity.this, SplashActivity.class);
        if (sourceIntent != null && !TextUtils.isEmpty(sourceIntent.getAction())) {
            intent.setAction(sourceIntent.getAction());
        }
        if (sourceIntent != null && sourceIntent.getExtras() != null) {
            intent.putExtras(sourceIntent.getExtras());
        }
        if (sourceIntent != null && sourceIntent.getData() != null) {
            intent.setData(sourceIntent.getData());
        }
        startActivity(intent);
        finish();
    }
}
