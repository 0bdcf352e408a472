/*
 * Title-less dialog, centred and 280dp wide, lifted 30dp above centre by default, that cannot be
 * dismissed by touching outside. Size and offset are written to the window attributes in onCreate,
 * so setYOffset only takes effect when it is called before the dialog is first created.
 */
package com.mivatec.feature.buy;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.melnetro.android.main.R;
import com.melnetro.android.utils.Utility;

public class BuyBookDialog extends Dialog {

    private int yOffset;
    private int dialogWidth;

    public BuyBookDialog(@NonNull Context context) {
        super(context, R.style.NoTitleDialog);
        init(context);
    }

    private void init(Context context) {
        yOffset = -Utility.dip2px(getContext(), 30.0F);
        dialogWidth = Utility.dip2px(getContext(), 280.0F);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Takes pixels; with centre gravity, a negative value moves the dialog up.
     */
    public void setYOffset(int YOffset) {
        yOffset = YOffset;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window mDialogWindow = getWindow();

        if (mDialogWindow != null) {
            WindowManager.LayoutParams mDialogWindowAttributes = mDialogWindow.getAttributes();
            mDialogWindowAttributes.y = yOffset;
            mDialogWindowAttributes.width = dialogWidth;
            mDialogWindow.setGravity(Gravity.CENTER);
        }
    }
}
