/*
 * Builds a shareable card with the current account's name and avatar, a text passed in through the
 * intent, and a QR code for the app download URL. Under the base class's loadData, parseData takes
 * the string "data" extra on a worker thread. onDataLoaded binds it on the UI thread and reports
 * completion, with no error path. The avatar is fetched asynchronously after binding, so it can
 * appear after onLoadFinish has already fired.
 */
package com.mivatec.feature.share.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.NetImageView;
import com.bravadex.android.core.imageloader.api.OnLoadImageListener;
import com.bravadex.android.core.imageloader.decode.Result;
import com.mivatec.feature.ApiUrls;
import com.mivatec.feature.share.QrCodeFactory;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.RoundedBitmapDrawable;
import com.melnetro.android.utils.BitmapUtils;
import com.melnetro.android.utils.StringUtils;
import com.melnetro.android.utils.TextViewUtils;
import com.melnetro.android.utils.Utility;

public class ReadDataShareView extends ShareBaseView {

    private TextView userNameView;
    private TextView readDataView;
    private NetImageView headImageView;
    private ImageView qrCodeView;
    private Context mContext;

    public ReadDataShareView(Context context) {
        this(context, null);
    }

    public ReadDataShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    @Override
    protected Object parseData(Intent bookListSerializable) {
        // Returns null when the extra is absent.
        return bookListSerializable.getStringExtra("data");
    }

    @Override
    protected void onDataLoaded(Object bookList) {
        // Unlike the book list card, a null string is not treated as an error; it is bound and
        // completion is still reported.
        bindReadData((String) bookList);
        prepareListener.onLoadFinish();
    }

    @Override
    public View getShareView() {
        return getContentView();
    }

    @Override
    public String getShareContent() {
        // This card carries no accompanying share text.
        return "";
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.md_share_read_data, this);
        userNameView = (TextView) findViewById(R.id.user_name);
        readDataView = (TextView) findViewById(R.id.read_data);
        headImageView = (NetImageView) findViewById(R.id.head_image_view);
        qrCodeView = (ImageView) findViewById(R.id.download_rq_code);
        TextViewUtils.applyYanSJWFont(userNameView);
        TextViewUtils.applyYanSJWFont(readDataView);

        TextView nameCn = (TextView) findViewById(R.id.app_name);
        TextViewUtils.applyYanSJWFont(nameCn);
        TextView nameEn = (TextView) findViewById(R.id.app_name_en);
        TextViewUtils.applyYanSJWFont(nameEn);
    }

    public void bindReadData(String data) {
        Account account = AccountManagerHolder.getInstance().getCurrentAccount();
        // Shows the display name, with the username passed to optVal as the alternative.
        String userName = StringUtils.optVal(account.displayName, account.username);
        userNameView.setText(userName);
        readDataView.setText(data);
        String downloadUrl = ApiUrls.getDownloadUrl();
        // The QR code does not depend on the passed data: it always encodes the app download URL
        // in black.
        qrCodeView.setImageBitmap(QrCodeFactory.createQrBitmap(downloadUrl, getResources().getColor(R.color.black)));
        // The current account is fetched again here rather than reusing the one read above.
        String headImge = AccountManagerHolder.getInstance().getCurrentAccount().portraitUri;
        // With no portrait URI no request is made, and the head image keeps whatever the layout
        // gives it.
        if (!TextUtils.isEmpty(headImge)) {
            ImageLoader.getInstance().loadImage(headImge, new OnLoadImageListener() {
                @Override
                public void onLoadImage(Object o, Result result) {
                    // A failed load, meaning a null result or bitmap, leaves the head image
                    // unchanged.
                    if (result != null && result.bitmap != null) {
                        // The target size is 56 dp in pixels, so about 168 px on a density-3.0
                        // screen.
                        int resizedWidth = Utility.dip2px(getContext(), 56.0F);
                        // The bitmap is scaled to that fixed size and wrapped in a rounded
                        // drawable.
                        RoundedBitmapDrawable bitmapDrawable = BitmapUtils.getScaleFixedSizeRoundedBitmap(getResources(), result.bitmap, resizedWidth);
                        headImageView.setImageDrawable(bitmapDrawable);
                    }
                }
            });
        }
    }

    public View getContentView() {
        return findViewById(R.id.share_read_data_content_view);
    }

}
