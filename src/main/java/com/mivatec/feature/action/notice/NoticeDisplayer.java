/*
 * Shows at most one popup notice per showNotices call: the first item the current user has not
 * seen whose style is 1 or 2. That item is displayed on the UI thread as a toast or an image
 * dialog. Each displayed notice is then recorded in NoticeHistory under "_notice_" and its key, so
 * later calls move on to the next one.
 */
package com.mivatec.feature.action.notice;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.OnLoadImageListener;
import com.bravadex.android.core.imageloader.decode.Result;
import com.mivatec.core.external.SchemeRouter;
import com.mivatec.feature.action.NoticeHistory;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.ui.dialog.AlertDialog;
import com.melnetro.android.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeDisplayer {


    private Activity mActivity;

    public NoticeDisplayer(Activity activity) {
        mActivity = activity;
    }

    /**
     * 显示消息
     */
    public void showNotices(List<NoticeItem> list) {
        if (list == null || list.isEmpty() || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        int length = list.size();
        for (int i = 0; i < length; i++) {
            final NoticeItem item = list.get(i);
            // The check runs on the caller's thread and the display is posted. The return stops at
            // the first match, so with keys 1 and 2 both unseen, only 1 is shown now.
            if (!NoticeHistory.isNoticeShown("_notice_", item.getKey())
                    && isValidStyle(item.getStyle())) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showByStyle(item);
                    }
                });
                return;
            }
        }
    }

    /**按照消息的样式展示消息*/
    private void showByStyle(NoticeItem item) {
        if (item == null) {
            return;
        }
        if (item.getStyle() == 1) {
            showToast(item);
        } else if (item.getStyle() == 2) {
            showImageNotice(item);
        }

    }

    /**以toast展示消息*/
    private void showToast(NoticeItem item) {
        ToastUtils.showToast(item.getContent());
        NoticeHistory.markNoticeShown("_notice_", item.getKey());

    }

    /**
     * 显示图片弹窗
     */
    private void showImageNotice(final NoticeItem item) {
        // For this style, content holds the image URL. When the result is null, no dialog appears
        // and the notice stays unmarked, so a later call offers it again.
        final String url = item.getContent();
        ImageLoader.getInstance().loadImage(url, new OnLoadImageListener() {
            @Override
            public void onLoadImage(Object o, Result result) {
                if (result != null) {
                    showImageDialog(item, result.bitmap);
                }
            }
        });
    }

    /**展示图片窗口*/
    private void showImageDialog(final NoticeItem item, Bitmap bmp) {
        // Checked again because the image callback comes after the check in showNotices, and the
        // activity may be finishing by then.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        ImageView imageView = new ImageView(mActivity);
        imageView.setImageBitmap(bmp);
        imageView.setAdjustViewBounds(true);

        final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setShowCloseIcon(true)
                .setBottomCloseStyle(true)
                .setContentView(imageView)
                .setShowTitle(false)
                .show();

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing errors are caught so the click is still recorded and the dialog still
                // dismissed; with an empty action, a click only closes it.
                if (!TextUtils.isEmpty(item.getAction())) {
                    try {
                        SchemeRouter.route(mActivity, Uri.parse(item.getAction()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Map<String, String> params = new HashMap<>(1);
                    params.put("id", "" + item.getId());
                    UTRecordApi.record("", "notice_dialog", params);
                }
                dialog.dismiss();
            }
        });

        // 标记该弹窗已展示过
        NoticeHistory.markNoticeShown("_notice_", item.getKey());

    }


    /**
     * Must match the branches of showByStyle, since showNotices picks items by this test.
     */
    public static boolean isValidStyle(int style) {
        return style == 1 || style == 2;
    }
}
