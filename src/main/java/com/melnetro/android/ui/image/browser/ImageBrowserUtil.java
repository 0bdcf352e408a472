/*
 * Helpers for the image browser. filterImageSize drops images at or above the device's maximum
 * texture size and keeps the selection on the same image. getLocalFile resolves a path or URL to
 * an existing file, first on disk and then in the image loader's cache.
 */
package com.melnetro.android.ui.image.browser;

import android.text.TextUtils;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.melnetro.android.AppConfig;
import com.melnetro.android.utils.DeviceUtils;
import com.melnetro.android.utils.HttpUtils;
import com.melnetro.android.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageBrowserUtil {

    private static final boolean DEBUG = AppConfig.DEBUG;

    private static final String TAG = "ImageBrowserUtil";

    /**
     * 过滤尺寸太大的图片
     *
     * @return 选中的图片可以浏览时返回 true
     */
    public static boolean filterImageSize(LaunchParams detailsCollection) {
        if (detailsCollection == null) {
            return false;
        }
        List<ImageInfo> imageInfos = detailsCollection.getImageInfos();
        if (imageInfos == null || imageInfos.isEmpty()) {
            return false;
        }

        int selectIndex = detailsCollection.getSelectIndex();
        int listSize = imageInfos.size();

        // An out-of-range index is clamped to the first or last entry before the selected image is
        // read.
        if (selectIndex < 0) {
            selectIndex = 0;
        } else if (selectIndex >= listSize) {
            selectIndex = listSize - 1;
        }

        ImageInfo selectedDetails = imageInfos.get(selectIndex);

        int curSelectIndex = selectIndex;

        if (DEBUG) {
            LogUtils.i(TAG, "========= filterImageList start ===========");
            LogUtils.i(TAG, "   list size = " + listSize + ", selectionIndex=" + curSelectIndex);
        }

        int maxTextureSize = DeviceUtils.getEGLMaxTextureSize();
        // A null selected entry counts as 0 by 0, so it passes the size check, but it is later
        // dropped as null.
        int width = selectedDetails == null ? 0 : selectedDetails.getWidth();
        int height = selectedDetails == null ? 0 : selectedDetails.getHeight();
        // Uses >=, so a side exactly equal to the maximum texture size also counts as too big.
        if (width >= maxTextureSize || height >= maxTextureSize) {
            if (DEBUG) {
                LogUtils.e(TAG, "   selected image too big, can't to browse"
                        + ", MaxTextureSize= " + maxTextureSize
                        + ", width= " + width + ", height= " + height);
            }
            return false;
        }

        List<ImageInfo> iDetails = new ArrayList<ImageInfo>();
        for (ImageInfo details : imageInfos) {
            if (details == null) {
                continue;
            }
            width = details.getWidth();
            height = details.getHeight();

            if (width >= maxTextureSize || height >= maxTextureSize) {
                if (DEBUG) {
                    LogUtils.e(TAG, "   remove the big image"
                            + ", MaxTextureSize= " + maxTextureSize
                            + ", width= " + width + ", height= " + height);
                }
                continue;
            }

            // Compares by identity. If the same object appears twice, the index ends on its last
            // kept position.
            if (details == selectedDetails) {
                detailsCollection.setSelectIndex(iDetails.size());
            }
            iDetails.add(details);
        }

        if (DEBUG) {
            LogUtils.i(TAG, "   final list Size= " + iDetails.size() + ", index= " + detailsCollection.getSelectIndex());

            LogUtils.i(TAG, "========= filterImageList end ===========");
        }

        // The filtered list is written back even when nothing was removed.
        detailsCollection.setImageInfos(iDetails);

        return true;
    }

    /**
     * 判断图片是否是本地图片（已缓存到本地）
     *
     * @param url 图片的url地址
     * @return true 为本地文件
     */
    public static boolean isLocalFile(String url) {
        return getLocalFile(url) != null;
    }

    /**
     * 获取图片对应的本地文件，不存在时返回 null
     *
     * @param url 图片的url地址或本地路径
     */
    public static File getLocalFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        if (!HttpUtils.isUrl(url)) {
            File imageFile = new File(url);
            if (imageFile.exists()) {
                return imageFile;
            }
        }

        File imageFile = ImageLoader.getInstance().getDiskImagePath(url);
        if (imageFile == null || !imageFile.exists()) {
            return null;
        }

        return imageFile;
    }

    /**
     * 获取图片是否属于大图
     */
    public static boolean checkIsBigImage(int width, int height) {
        int maxTextureSize = DeviceUtils.getEGLMaxTextureSize();
        return (width >= maxTextureSize || height >= maxTextureSize);
    }
}
