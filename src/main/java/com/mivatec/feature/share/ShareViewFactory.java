/*
 * Maps the integer share type to a new preview view instance, with one view class for each type
 * from 0 to 3.
 */
package com.mivatec.feature.share;

import android.content.Context;

import com.mivatec.feature.share.view.BookListShareView;
import com.mivatec.feature.share.view.ReadDataShareView;
import com.mivatec.feature.share.view.ShareAppView;
import com.mivatec.feature.share.view.ShareBaseView;
import com.mivatec.feature.share.view.ShareBookView;

public class ShareViewFactory {

    public static ShareBaseView createShareView(Context context, int type) {
        if (type == 2) {
            return new ShareAppView(context);
        } else if (type == 0) {
            return new ShareBookView(context);
        } else if (type == 1) {
            return new BookListShareView(context);
        } else if(type == 3) {
            return new ReadDataShareView(context);
        }
        // Any other type, such as a negative or unknown value, gets the same view as type 2.
        return new ShareAppView(context);
    }
}
