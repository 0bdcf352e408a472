/*
 * Compound view that shows a signer's card. It inflates its own layout into itself, keeps
 * references to two image views and two text views, and copies a Signer's fields into them through
 * bind. The name text gets a custom font from TextViewUtils.
 */
package com.mivatec.feature.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.mivatec.feature.mall.a.Signer;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.TextViewUtils;

public class BookSignView extends RelativeLayout {
    private NetImageView avatarView;
    private TextView nameView;
    private TextView descView;
    private NetImageView signImageView;

    public BookSignView(Context context) {
        this(context, null);
    }

    public BookSignView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookSignView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor funnels into this one, so the layout is inflated and the children are
        // looked up exactly once, before bind can run.
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_goods_book_sign, this);

        avatarView = findViewById(R.id.signer_avatar);
        signImageView = findViewById(R.id.signer_sign_image);
        nameView = findViewById(R.id.signer_name);
        descView = findViewById(R.id.signer_desc);

        setBackgroundColor(context.getResources().getColor(R.color.h5));

        TextViewUtils.applyYanSJWFont(nameView);
    }

    public void bind(Signer signer) {
        // A null signer leaves the previous content and visibility unchanged; GoodsBookContentView
        // hides this view itself when it has no signer.
        if (signer != null) {
            avatarView.setImageUrl(signer.getAvatarUrl());
            signImageView.setImageUrl(signer.getImageUrl());
            nameView.setText(signer.getName());
            descView.setText(signer.getDescription());
        }
    }

}
