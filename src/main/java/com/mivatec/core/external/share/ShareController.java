/*
 * Drives the share dialog through its base agent and reports share analytics. The constructor
 * installs three hooks. A result callback shows a toast, may close the source Activity and logs
 * success. A platform-tap handler logs the tap and itself carries out SAVE_IMAGE, COPYURL and
 * CREATE_IMAGE. A cancel hook logs the cancel. Every event goes through recordShareEvent, which
 * first stamps the media type onto the ShareUTInfo given to setShareInfo and then builds the
 * parameter map in sendShareStatistics. The setters only store fields that the hooks read when
 * they fire, so each takes effect for any later event.
 */
package com.mivatec.core.external.share;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.service.PlatformConfig;
import com.bravadex.android.service.share.OnPlatformClickListener;
import com.bravadex.android.service.share.OnShareListener;
import com.bravadex.android.service.share.ShareAgent;
import com.bravadex.android.service.share.ui.ShareDialogView;
import com.melnetro.android.AppConfig;
import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.ClipboardManagerCompat;
import com.melnetro.android.utils.ToastUtils;

import java.util.HashMap;

public class ShareController extends ShareAgent {

    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * When true, a successful share on one of four platforms closes the source Activity (see
     * finishActivityAfterShare).
     */
    private boolean finishAfterShare = false;
    /**
     * Receives CREATE_IMAGE taps; only the constructor's click handler calls it, and only for that
     * platform.
     */
    private OnPlatformClickListener platformClickListener;
    /**
     * Analytics data for every event; while it is null, only the platform key is sent.
     */
    private ShareUTInfo shareInfo;

    public ShareController(Context context) {
        super(context);

        // Any status other than success or error stays silent: no toast, no close, no log. MORE
        // never gets a toast.
        setCallback(new OnShareListener() {
            @Override
            public void onResult(PlatformConfig.PLATFORM shareMedia, int status, String extraMsg) {
                // RESULT_ERROR also shows the toast, but does not close
                // the activity or record a success.
                boolean isOK = status == PlatformConfig.RESULT_SUCCESS;

                // 弹出分享的 Toast 信息
                if ((isOK || status == PlatformConfig.RESULT_ERROR) && shareMedia != PlatformConfig.PLATFORM.MORE) {
                    ToastUtils.showToastWithMode(extraMsg, mShareInfo.isNightMode());
                }
                // Closing and logging both need success; the close is posted with a delay, so the
                // success log still goes out before the Activity finishes.
                if (finishAfterShare && isOK) {
                    finishActivityAfterShare(shareMedia);
                }
                if (isOK) {
                    recordShareSuccess(shareMedia);
                }
            }

        });

        setPlatformClickListener(new OnPlatformClickListener() {
            @Override
            public boolean onClick(PlatformConfig.PLATFORM sharePlatform) {
                // Logged before the branch, so every tap is counted, including the three handled
                // below.
                recordShareClick(sharePlatform);

                boolean isHandled = false;
                // Returns true only for SAVE_IMAGE, COPYURL and CREATE_IMAGE; any other platform
                // yields false.
                if (sharePlatform == PlatformConfig.PLATFORM.SAVE_IMAGE) {

                    // 公共处理逻辑，点击保存图片
                    boolean saved = ShareImageUtils.saveBitmapToShareDir(mShareInfo.getBitmap());
                    ToastUtils.showToastWithMode(saved ? "保存成功" : "保存失败", mShareInfo.isNightMode());
                    isHandled = true;

                } else if (sharePlatform == PlatformConfig.PLATFORM.COPYURL) {

                    // 公共处理逻辑，点击复制链接
                    Context appContext = BaseApplication.getAppContext();
                    ClipboardManagerCompat clipboardManager = ClipboardManagerCompat.newInstance(appContext);
                    // The web URL is copied through the application context rather than the
                    // controller's own context.
                    clipboardManager.setText(mShareInfo.getWebUrl());
                    ToastUtils.showToastWithMode(mContext.getString(R.string.copy_content), mShareInfo.isNightMode());
                    isHandled = true;

                } else if (sharePlatform == PlatformConfig.PLATFORM.CREATE_IMAGE) {
                    // 由业务层自行处理点击生成图片的逻辑
                    platformClickListener.onClick(PlatformConfig.PLATFORM.CREATE_IMAGE);
                    isHandled = true;
                }

                return isHandled;
            }
        });

        setOnCancelListener(new ShareDialogView.OnCancelListener() {
            @Override
            public void onClickCancel() {
                // Cancel is logged with a null platform, which convertUTPlartform turns into a
                // blank platform value.
                recordShareEvent(null, "share_cancel");
            }
        });
    }

    /**
     * 分享之后是否销毁分享来源的 Activity.
     */
    public ShareController setFinishAfterShare(boolean finishAfterShare) {
        this.finishAfterShare = finishAfterShare;
        return this;
    }

    /**
     * Stores the listener for CREATE_IMAGE taps, then calls setShowImagePlatform; the cast assumes
     * that call returns this same agent.
     */
    public ShareController setCustomPlatformClickListener(OnPlatformClickListener listener) {
        this.platformClickListener = listener;
        return (ShareController) setShowImagePlatform();
    }

    @Override
    public void share() {
        super.share();

        // A click is logged here only when getPlatform() returns a platform; with null, this
        // method records nothing.
        PlatformConfig.PLATFORM platform = getPlatform();
        if (platform != null) {
            recordShareClick(platform);
        }
    }

    /**
     * 销毁分享来源的 Activity.
     */
    private void finishActivityAfterShare(PlatformConfig.PLATFORM shareMedia) {
        // Only WEIXIN, WEIXIN_CIRCLE, SINA and DINGDING qualify; a successful MORE share, for
        // example, leaves the Activity open.
        boolean isFinish = shareMedia == PlatformConfig.PLATFORM.WEIXIN
                || shareMedia == PlatformConfig.PLATFORM.WEIXIN_CIRCLE
                || shareMedia == PlatformConfig.PLATFORM.SINA
                || shareMedia == PlatformConfig.PLATFORM.DINGDING;
        // The finish is posted 280 ms later on the main handler and skipped when the context is
        // not an Activity or is already finishing.
        if (isFinish && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((Activity) mContext).finish();
                }
            }, 280);
        }
    }

    public ShareController setShareInfo(ShareUTInfo info) {
        this.shareInfo = info;
        return this;
    }

    private void recordShareSuccess(PlatformConfig.PLATFORM sharePlatform) {
        recordShareEvent(sharePlatform, "share_item_success");
    }

    private void recordShareClick(PlatformConfig.PLATFORM sharePlatform) {
        recordShareEvent(sharePlatform, "share_item_click");
    }

    /**
     * Mutates the shared info before sending. A bitmap share wins over a URL share, and if neither
     * applies the previous media type (initially -1) stays.
     */
    private void recordShareEvent(PlatformConfig.PLATFORM sharePlatform, String eventName) {
        if (shareInfo != null) {
            if (isBitmapShare()) {
                shareInfo.setMediaType(ShareUTInfo.MEDIA_TYPE_IMAGE);
            } else if (isWebUrlShare()) {
                shareInfo.setMediaType(ShareUTInfo.MEDIA_TYPE_URL);
            }
        }
        sendShareStatistics(shareInfo, sharePlatform, eventName);
    }

    /**
     * Public and static, so callers with their own ShareUTInfo can log without a controller. The
     * map holds at most eight keys (platform, page, type, media, id, cid, image_style,
     * image_color), which matches its initial capacity.
     */
    public static void sendShareStatistics(ShareUTInfo shareInfo, PlatformConfig.PLATFORM platform, String eventName) {
        // 转化平台
        String utPlatform = ShareUTInfo.convertUTPlartform(platform);

        HashMap<String, String> args = new HashMap<>(8);
        args.put("platform", utPlatform);
        if (shareInfo != null) {
            args.put("page", shareInfo.getPage());
            args.put("type", shareInfo.getDataType());
            args.put("media", String.valueOf(shareInfo.getMediaType()));
            if (!TextUtils.isEmpty(shareInfo.getId())) {
                args.put("id", shareInfo.getId());
            }
            // cid is sent only when positive, so the default 0 is left out.
            if (shareInfo.getCid() > 0) {
                args.put("cid", String.valueOf(shareInfo.getCid()));
            }
            // Style and color travel together: with style 2 and color -1 both are sent, as "2" and
            // "-1". Only when both are negative are both left out.
            if (shareInfo.getImgStyle() >= 0 || shareInfo.getImgColor() >= 0) {
                args.put("image_style", String.valueOf(shareInfo.getImgStyle()));
                args.put("image_color", String.valueOf(shareInfo.getImgColor()));
            }
        }

        UTRecordApi.record("", eventName, args);
    }
}
