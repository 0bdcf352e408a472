/*
 * Shows one book list cover as a full-width image whose height scales with the screen width, with
 * a default background behind the image.
 */
package com.mivatec.feature.home.store.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.mivatec.feature.home.store.bean.BookListItem;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.Utility;

public class StoreBookItemView extends LinearLayout {

    private NetImageView imageView;

    public StoreBookItemView(Context context) {
        this(context, null);
    }

    public StoreBookItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        imageView = new NetImageView(context);
        // FIT_XY stretches the cover to fill the fixed box, so a cover with another aspect ratio
        // is distorted rather than cropped.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundResource(R.drawable.bg_img_default_shape);
        // Height keeps a 55:375 ratio to screen width, and multiplying before dividing keeps
        // precision; a 1080 px screen gives 1080 * 55 / 375 = 158 after integer division.
        int height = Utility.getScreenWidth(context) * 55 / 375;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        imageView.setLayoutParams(layoutParams);
        addView(imageView,layoutParams);
        setGravity(Gravity.CENTER);
    }

    public void setData(BookListItem bookListItem){
        // Only the item's cover URL is shown.
        imageView.setImageUrl(bookListItem.getCoverUrl());
    }
}
