/*
 * Runs one share as a short-lived activity: open() parks the ShareInfo in DataHolder and starts
 * the activity, and onCreate reads it back. After a 50 ms delay it either shares to the preset
 * platform or shows the panel and shares to whichever entry is picked. Sharing builds a Umeng
 * ShareAction on a worker thread and fires it on the UI thread, with a loading dialog covering the
 * gap. Umeng's callbacks go through the nested listener, which reports the result to the caller's
 * OnShareListener and finishes the activity. Coming back to the activity after a share, with no
 * panel showing, also finishes it.
 */
package com.bravadex.android.service.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.bravadex.android.service.PlatformConfig;
import com.bravadex.android.service.R;
import com.bravadex.android.service.share.ui.ShareDialog;
import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.LoadingDialog;
import com.melnetro.android.utils.cache.DataHolder;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享逻辑的封装activity
 */
public class ShareBaseActivity extends Activity {

    private static final String TAG = "ShareAgent";
    private static final boolean DEBUG = ShareAgent.DEBUG;

    /**
     * The key under which open() hands the ShareInfo to onCreate through DataHolder rather than
     * through the Intent.
     */
    private static final String KEY_SHARE_DATA = "shareData";

    private Handler mHandler = new Handler();
    private ShareInfo mShareInfo;
    private ShareDialog mShareDialog;
    private LoadingDialog mLoadingDialog;
    private UMShareListenerImpl mShareListener;
    /**
     * Set just before the Umeng action fires. onResume uses it to finish the activity once the
     * user returns from the target app.
     */
    private boolean mHasShare;

    public static void open(Context context, ShareInfo shareInfo) {
        // A null platform passes the install check, so panel shares start here; only a preset
        // WeChat or DingTalk target whose app is missing stops.
        if (shareInfo == null || ShareUtil.checkPlatformAvailable(context, shareInfo.getPlatform())) {

            //移除可能存在的数据
            DataHolder.remove(KEY_SHARE_DATA);
            DataHolder.put(KEY_SHARE_DATA, shareInfo);

            Intent intent = new Intent(context, ShareBaseActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareInfo = (ShareInfo) DataHolder.get(KEY_SHARE_DATA);
        // With no ShareInfo under the key there is nothing to share, so the activity closes at
        // once.
        if (mShareInfo == null) {
            finish();
        } else {
            // The Handler was created on the main thread, so both steps run there, 50 ms after
            // onCreate. The loading dialog must exist before share() shows it.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initShareLoading();
                    doShareAction();
                }
            }, 50);
        }
    }


    //初始化加载菊花
    private void initShareLoading() {
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setNight(mShareInfo.isNightMode());
    }

    private void doShareAction() {
        // A platform preset through ShareAgent.setPlatform skips the panel entirely.
        if (mShareInfo.getPlatform() != null) {
            share(mShareInfo.getPlatform());
        } else {
            //展示分享面板
            showSharePanel();
        }
    }

    protected void showSharePanel() {
        // The default panel, in a fixed order, serves when no display list was set through
        // ShareAgent.
        List<PlatformConfig.PLATFORM> list = new ArrayList<>();
        if (mShareInfo.isShowImagePlatform()) {
            list.add(PlatformConfig.PLATFORM.CREATE_IMAGE);
        }
        list.add(PlatformConfig.PLATFORM.WEIXIN);
        list.add(PlatformConfig.PLATFORM.WEIXIN_CIRCLE);
        list.add(PlatformConfig.PLATFORM.SINA);
        list.add(PlatformConfig.PLATFORM.DINGDING);
        //复制链接。链接为网页的连接时才会出现此选项
        if (!TextUtils.isEmpty(mShareInfo.getWebUrl())) {
            list.add(PlatformConfig.PLATFORM.COPYURL);
        }

        //传的是图片流
        if (mShareInfo.getBitmap() != null) {
            list.add(PlatformConfig.PLATFORM.SAVE_IMAGE);
        }

        list.add(PlatformConfig.PLATFORM.MORE);
        // A non-empty display list replaces the default list as a whole, so CREATE_IMAGE, COPYURL
        // and SAVE_IMAGE appear then only if the caller listed them. For example, with a web URL
        // and no bitmap the default reads WEIXIN, WEIXIN_CIRCLE, SINA, DINGDING, COPYURL, MORE.
        if (!mShareInfo.getSupportPlatform().isEmpty()) {
            list = mShareInfo.getSupportPlatform();
        }

        mShareDialog = new ShareDialog(this);
        mShareDialog.setSupportPlatform(list);
        mShareDialog.setNightMode(mShareInfo.isNightMode());
        mShareDialog.setBigIcon(mShareInfo.isBigIcon());
        mShareDialog.setOnShareSelectListener(new ShareDialog.OnShareSelectListener() {
            @Override
            public void onSelect(PlatformConfig.PLATFORM share_media, boolean isSupport) {
                // If the external listener returns true, the activity finishes without sharing. If
                // it returns false or there is no listener, sharing goes on only when the dialog
                // reports the entry as supported; otherwise nothing more happens here.
                boolean hasDealed = false;
                OnPlatformClickListener listener = mShareInfo.getPlatformClickListener();
                if (listener != null) {
                    //优先由外界处理点击事件。若有处理。则SDK内部不处理
                    hasDealed = listener.onClick(share_media);
                }
                if (hasDealed) {
                    //外部需要处理，则直接退出页面
                    finish();
                } else {
                    //外部未处理。SDK内部需要处理
                    if (isSupport && !hasDealed) {
                        // The chosen platform is passed on directly and not stored in ShareInfo.
                        share(share_media);
                    }
                }
            }
        });
        mShareDialog.setOnCancelListener(mShareInfo.getOnCancelListener());
        //面板取消时退出页面
        mShareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        mShareDialog.show();
    }

    /**
     * Three chained tasks run in order: show the loading dialog on the UI thread, build the
     * ShareAction on a worker thread, then dismiss the dialog, set mHasShare and fire the action
     * on the UI thread. Each task's return value is the next task's input.
     */
    private void share(final PlatformConfig.PLATFORM platform) {
        //开始分享
        new TaskManager("").next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object input) {
                mLoadingDialog.show();
                return null;
            }
        }).next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object input) {
                ShareAction action = createShareAction(platform);
                action.setPlatform(ShareUtil.convertPlatform(platform));
                return action;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object input) {
                ShareAction action = (ShareAction) input;
                mLoadingDialog.dismiss();
                mHasShare = true;
                action.share();
                return null;
            }
        }).execute();
    }

    /**
     * Builds the Umeng action from mShareInfo, and the text falls back to the share_content string
     * when it is empty. Media goes by precedence: a bitmap wins, then a web URL as a web card with
     * an optional image-URL thumbnail, then a bare image URL as an extra. Each call creates a
     * fresh listener, which also gets the loading dialog.
     */
    public ShareAction createShareAction(PlatformConfig.PLATFORM platform) {
        ShareInfo shareInfo = mShareInfo;
        ShareAction action = new ShareAction(this);

        mShareListener = new UMShareListenerImpl(this, shareInfo.getListener());
        String content = shareInfo.getContent();
        if (TextUtils.isEmpty(content)) {
            content = getString(R.string.share_content);
        }
        action.withText(content);

        if (shareInfo.getBitmap() != null) {
            UMImage umImage = checkImageSize(shareInfo.getBitmap(), platform);
            umImage.setTitle(shareInfo.getMediaTitle());
            umImage.setDescription(shareInfo.getMediaDesc());
            umImage.compressStyle = UMImage.CompressStyle.QUALITY;
            if (shareInfo.getBitmapThumb() != null) {
                umImage.setThumb(new UMImage(getApplicationContext(), mShareInfo.getBitmapThumb()));
            }
            action.withMedia(umImage);

        } else if (!TextUtils.isEmpty(shareInfo.getWebUrl())) {
            UMWeb web = new UMWeb(shareInfo.getWebUrl());
            web.setTitle(shareInfo.getMediaTitle());
            web.setDescription(shareInfo.getMediaDesc());
            if (!TextUtils.isEmpty(shareInfo.getImageUrl())) {
                web.setThumb(new UMImage(this, shareInfo.getImageUrl()));
            }
            action.withMedia(web);
        } else if (!TextUtils.isEmpty(shareInfo.getImageUrl())) {
            action.withExtra(new UMImage(this, shareInfo.getImageUrl()));
        }
        // For MORE with a web URL, the text carries the link itself: title "T", content "Read" and
        // URL U give "T：Read U", and without a title the text is "Read U".
        if (platform == PlatformConfig.PLATFORM.MORE && !TextUtils.isEmpty(shareInfo.getWebUrl())) {
            if (!TextUtils.isEmpty(shareInfo.getMediaTitle())) {
                content = shareInfo.getMediaTitle() + "：" + content;
            }
            content = content + " ";
            content = content + shareInfo.getWebUrl();
            action.withText(content);
        }
        //友盟平台设置
        action.setPlatform(ShareUtil.convertPlatform(platform))
                .setCallback(mShareListener);
        mShareListener.setLoadingDialog(mLoadingDialog);
        return action;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the Umeng SDK, which delivers them to the share callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first start, but mHasShare is still false then. So only a return
        // after a fired share finishes the activity, and an open panel keeps it alive.
        if (mHasShare) {
            //已分享且面板未显示时，返回即退出页面
            if (mShareDialog == null || !mShareDialog.isShowing()) {
                finish();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the exit transition for this activity.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Umeng API resources held for this activity.
        UMShareAPI.get(this).release();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Only Sina images are checked. If the encoded bytes exceed 512,000, the bitmap is scaled to
     * half its width and height, for example 1080x1920 to 540x960, which is a quarter of the
     * pixels. Other platforms get the bitmap as it is.
     */
    private UMImage checkImageSize(Bitmap bitmap, PlatformConfig.PLATFORM platform) {
        UMImage umImage = new UMImage(getApplicationContext(), bitmap);
        //sina 图片超过512k时缩小一半
        if (platform == PlatformConfig.PLATFORM.SINA) {
            if (umImage.asBinImage() != null && umImage.asBinImage().length > 512 * 1000) {
                Bitmap lowBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);
                umImage = new UMImage(getApplicationContext(), lowBitmap);
            }
        }
        return umImage;
    }

    /**
     * Bridges Umeng callbacks to the caller. It holds the activity, the caller's listener and the
     * loading dialog through weak references, so a pending SDK callback does not keep them
     * reachable. Success, error and cancel each map the SHARE_MEDIA back to PLATFORM and report
     * code 1, 3 or 2 with a localized message. Each then dismisses the dialog and finishes the
     * activity.
     */
    private static class UMShareListenerImpl implements UMShareListener {
        private WeakReference<ShareBaseActivity> mActivity;
        private WeakReference<OnShareListener> mOnShareListener;
        private WeakReference<LoadingDialog> mLoadingDialog;
        /**
         * The application context, so the message lookup does not depend on the activity.
         */
        private Context mContext = BaseApplication.getAppContext();

        public UMShareListenerImpl(ShareBaseActivity activity, OnShareListener shareListener) {
            mActivity = new WeakReference<ShareBaseActivity>(activity);
            mOnShareListener = new WeakReference<OnShareListener>(shareListener);
        }

        public void setLoadingDialog(LoadingDialog loadingDialog) {
            mLoadingDialog = new WeakReference<>(loadingDialog);
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            // The dialog was dismissed in share() before action.share(), so this shows it again
            // until a result arrives.
            if (mLoadingDialog != null && mLoadingDialog.get() != null) {
                mLoadingDialog.get().show();
            }
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            String msg = mContext.getResources().getString(R.string.umeng_socialize_share_suc);
            if (mOnShareListener != null && mOnShareListener.get() != null) {
                mOnShareListener.get().onResult(ShareUtil.convertPlatform(share_media), PlatformConfig.RESULT_SUCCESS, msg);
            }
            onResult();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            String msg = mContext.getResources().getString(R.string.umeng_socialize_share_fail);
            if (mOnShareListener != null && mOnShareListener.get() != null) {
                mOnShareListener.get().onResult(ShareUtil.convertPlatform(share_media), PlatformConfig.RESULT_ERROR, msg);
            }
            onResult();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            String msg = mContext.getResources().getString(R.string.umeng_socialize_share_cancel);
            if (mOnShareListener != null && mOnShareListener.get() != null) {
                mOnShareListener.get().onResult(ShareUtil.convertPlatform(share_media), PlatformConfig.RESULT_CANCEL, msg);
            }
            onResult();
        }

        /**
         * Clearing the reference means a later result skips the dialog step.
         */
        private void onResult() {
            if (mLoadingDialog != null && mLoadingDialog.get() != null) {
                mLoadingDialog.get().dismiss();
                mLoadingDialog.clear();
            }
            if (mActivity != null && mActivity.get() != null) {
                mActivity.get().finish();
            }
        }
    }
}
