/*
 * Hosts a full-screen share page whose preview view is chosen by an integer type from the intent,
 * with a platform picker below it. The preview loads its own data from the intent and reports
 * progress through a PrepareListener. The base activity's loading, error and empty views follow
 * those callbacks, and the picker is configured only after loading finishes. Choosing a platform
 * captures the preview to a bitmap, which is then either saved locally or passed to
 * ShareController.
 */
package com.mivatec.feature.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravadex.android.service.PlatformConfig;
import com.bravadex.android.service.share.ui.ShareDialog;
import com.bravadex.android.service.share.ui.ShareDialogView;
import com.mivatec.core.external.share.ShareController;
import com.mivatec.core.external.share.ShareImageUtils;
import com.mivatec.core.external.share.ShareUTInfo;
import com.mivatec.feature.player.PlayerActivity;
import com.mivatec.feature.read.ReadBookActivity;
import com.mivatec.feature.share.view.ShareBaseView;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActivityStackManager;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.app.AppDisplayHelper;
import com.melnetro.android.app.SystemBarUtils;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.EmptyView;
import com.melnetro.android.utils.ToastUtils;

public class ShareCustomViewActivity extends ActionBarActivity {
    /**
     * Read from the type extra with a default of 2, then given to ShareViewFactory to pick the
     * preview view.
     */
    private int mType;
    private ShareUTInfo shareInfo;
    private ShareDialogView shareDialogView;
    private ShareBaseView shareContentView;
    private boolean mIsNight;

    // 是否使用大图标
    private boolean mIsBigIcon = true;

    /**
     * Launches a type 3 preview with the data string in the data extra; bigIcon is not set, so
     * onCreate falls back to true.
     */
    public static void startWithData(Context context, String data, boolean isNight, ShareUTInfo shareUTInfo) {
        Intent intent = new Intent(context, ShareCustomViewActivity.class);
        intent.putExtra("type", 3);
        intent.putExtra("night", isNight);
        intent.putExtra("data", data);
        intent.putExtra("utInfo", shareUTInfo);
        ActivityUtils.startActivitySafely(context, intent);
    }

    /**
     * startWithId uses day mode and startWithIdNight adds a big icon; both end in
     * startWithIdOptions, which launches with type 0.
     */
    public static void startWithId(Context context, int id, ShareUTInfo shareUTInfo) {
        startWithIdNight(context, id, false, shareUTInfo);
    }

    public static void startWithIdNight(Context context, int id, boolean isNight, ShareUTInfo shareUTInfo) {
        startWithIdOptions(context, id, isNight, true, shareUTInfo);
    }

    public static void startWithIdOptions(Context context, int id, boolean isNight, boolean isBigIcon, ShareUTInfo shareUTInfo) {
        Intent intent = new Intent(context, ShareCustomViewActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("night", isNight);
        intent.putExtra("type", 0);
        intent.putExtra("bigIcon", isBigIcon);
        intent.putExtra("utInfo", shareUTInfo);
        ActivityUtils.startActivitySafely(context, intent);
    }

    /**
     * Sets only the type, so onCreate reads day mode, a big icon and a null statistics object.
     */
    public static void startDefault(Context context) {
        Intent intent = new Intent(context, ShareCustomViewActivity.class);
        intent.putExtra("type", 2);
        ActivityUtils.startActivitySafely(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentViewFullScreen(true);
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.md_share_container);
        // Every extra has a default, so a launch with none of them still builds a type 2 page in
        // day mode with big icons.
        mType = getIntent().getIntExtra("type", 2);
        shareInfo = (ShareUTInfo) getIntent().getSerializableExtra("utInfo");
        mIsNight = getIntent().getBooleanExtra("night", false);
        mIsBigIcon = getIntent().getBooleanExtra("bigIcon", true);
        showLoadingView();
        initView();
    }

    private void initView() {
        shareDialogView = (ShareDialogView) findViewById(R.id.share_bottom_action);
        shareDialogView.setOnCancelListener(new ShareDialogView.OnCancelListener() {
            @Override
            public void onClickCancel() {
                // Cancelling closes the page and reports share_cancel with no platform.
                finish();
                ShareController.sendShareStatistics(shareInfo, null, "share_cancel");
            }
        });
        // Padding the root by the status bar height keeps the content clear of it in full-screen
        // mode.
        findViewById(R.id.share_root).setPadding(0,
                SystemBarUtils.getStatusBarHeight(), 0, 0);
        shareDialogView.setOnShareSelectListener(new ShareDialog.OnShareSelectListener() {
            @Override
            public void onSelect(PlatformConfig.PLATFORM platform, boolean authSuccess) {
                // A selection whose authorisation failed is dropped without feedback.
                if (authSuccess) {
                    shareToPlatform(platform);
                }
            }
        });

        shareContentView = ShareViewFactory.createShareView(this, mType);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.share_bottom_action);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        shareContentView.setLayoutParams(layoutParams);
        RelativeLayout root = (RelativeLayout) findViewById(R.id.share_root);
        // Inserted right after the picker in child order, so it draws above the picker, while its
        // layout rules keep it between the top of the root and the picker.
        root.addView(shareContentView, root.indexOfChild(shareDialogView) + 1);
        shareContentView.setPrepareListener(new ShareBaseView.PrepareListener() {
            @Override
            public void onLoadStart() {
                showLoadingView();
            }

            @Override
            public void onLoadFinish() {
                dismissLoadingView();
                dismissNetErrorView();
                prepareView();
            }

            @Override
            public void onLoadError(int statusCode) {
                // Any error hides the loading view; every status other than 1 shows the network
                // error view.
                dismissLoadingView();
                // 1: the content no longer exists
                if (statusCode == 1) {
                    EmptyView.Params params = new EmptyView.Params();
                    params.setIconResId(R.drawable.img_wm_empty);
                    params.setTextResId(R.string.book_offline);
                    setEmptyViewParams(params);
                    showEmptyView();
                } else {
                    showNetErrorView();
                }
            }
        });
        shareContentView.loadData(getIntent());
    }

    @Override
    protected void onRetryClicked(View retryView) {
        super.onRetryClicked(retryView);
        // Reloads from the same launching intent, repeating the original request.
        shareContentView.loadData(getIntent());
    }

    /**
     * Runs after every successful load, so a retry that succeeds applies night mode, icon size and
     * the platform list to the picker again.
     */
    private void prepareView() {
        shareDialogView.setNightMode(mIsNight);
        shareDialogView.setBigIcon(mIsBigIcon);
        shareDialogView.setImageSupportPlatform();
        shareDialogView.readyView();
        findViewById(R.id.card_scroll_mask).setVisibility(
                mIsNight ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing when the preview has no share view. The statistics object can be null after
     * startDefault, so it is tagged as an image share only when present.
     */
    private void shareToPlatform(PlatformConfig.PLATFORM platform) {
        View shareView = shareContentView.getShareView();
        if (shareView != null) {
            if (shareInfo != null) {
                shareInfo.setMediaType(ShareUTInfo.MEDIA_TYPE_IMAGE);
            }

            Bitmap bitmap = ShareImageUtils.captureView(shareView);
            if (bitmap == null) {
                ToastUtils.showToast("生成海报失败");
                return;
            }
            //保存图片至本地
            if (platform == PlatformConfig.PLATFORM.SAVE_IMAGE) {
                // Saving reports the outcome in a toast and logs a click statistic; this path
                // never reaches ShareController, so the page stays open.
                String toast = ShareImageUtils.saveBitmapToShareDir(bitmap) ? "保存成功" : "保存失败";
                ToastUtils.showToast(toast);
                ShareController.sendShareStatistics(shareInfo, PlatformConfig.PLATFORM.SAVE_IMAGE, "share_item_click");
            } else {
                // Other platforms get the bitmap, a scaled thumbnail and the preview's share text,
                // with the platform already chosen and the page closed after sharing.
                new ShareController(this)
                        .setShareInfo(shareInfo)
                        .setFinishAfterShare(true)
                        .setPlatform(platform)
                        .withBitmap(bitmap)
                        .withContent(shareContentView.getShareContent())
                        .withBitmapThumb(ShareImageUtils.scaleDownBitmap(bitmap))
                        .share();
            }
        }
    }

    @Override
    protected void onResume() {
        // A reader or player screen just below in the stack turns night mode on before
        // super.onResume.
        Activity activity = ActivityStackManager.getPreviousActivity(this);
        if (activity != null && (activity instanceof ReadBookActivity
                || activity instanceof PlayerActivity)) {
            AppDisplayHelper.setNightMode(true);
        }
        super.onResume();
    }
}
