/*
 * Process-wide singleton that loads and caches the user's portrait bitmap. loadPortrait first
 * decodes a disk copy named by the MD5 hash of the URL and reports it. It then downloads the image
 * once, guarded by networkFetched, saves it over the disk copy and reports it again if it was
 * applied. The portrait, loading and networkFetched fields are shared by the worker and UI steps
 * of that chain and by resetPortrait, which the account reset path calls.
 */
package com.melnetro.android.core.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.utils.BitmapUtils;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.Utility;
import com.melnetro.android.utils.security.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PortraitManager {
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Application context, so the singleton never holds an Activity.
     */
    private final Context mContext;

    /**
     * Last decoded or downloaded bitmap; null until a load finds one or after a reset.
     */
    private Bitmap portrait;
    private boolean loading;
    /**
     * Set once a download is attempted, even if it fails. It blocks further downloads until
     * forceRefresh, an idle call with no portrait, or resetPortrait clears it.
     */
    private boolean networkFetched = false;

    public interface PortraitCallback {
        void onPortraitLoaded(Bitmap bitmap);
    }

    private static PortraitManager instance = null;

    public static PortraitManager getInstance() {
        if (instance == null) {
            synchronized (PortraitManager.class) {
                if (instance == null) {
                    instance = new PortraitManager();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the bitmap and the instance, so the next getInstance() builds a fresh one with
     * networkFetched false.
     */
    public static void release() {
        if (instance != null) {
            instance.portrait = null;
            instance = null;
        }
    }

    private PortraitManager() {
        mContext = MelneTroApplication.getAppContext();
    }

    public Bitmap getPortrait() {
        return portrait;
    }

    public void loadPortrait(final String url, final PortraitCallback callback, final boolean forceRefresh) {
        // An empty or null URL returns without calling the callback. Otherwise the callback may
        // fire twice: once with the disk result, possibly null, and once with a downloaded bitmap
        // if one is applied.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Hashing the URL gives each URL its own file, so a changed URL never reads an older URL's
        // image.
        final String portraitFileName = MD5Util.getHashedString(url);
        final File portraitFile = new File(mContext.getFilesDir(), portraitFileName);

        // Example: with forceRefresh false, a second call made while the first is still loading
        // keeps networkFetched, so only one download is tried. A call made when idle with no
        // portrait tries the network again.
        if (forceRefresh) {
            networkFetched = false;
        } else {
            if (!loading && portrait == null) {
                networkFetched = false;
            }
        }

        loading = true;
        TaskManager taskManager = new TaskManager("Fetch_Portrait_Task_Manager");
        taskManager
            .next(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public Object onExecute(TaskManager taskManager, Object input) {
                    // A missing file leaves portrait at its previous value instead of clearing it.
                    if (portraitFile.exists()) {
                        portrait = decodeBitmapFile(portraitFile.getAbsolutePath());
                    }
                    return input;
                }
            })
            .next(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public Object onExecute(TaskManager taskManager, Object input) {
                    // First report, which may be null when neither the disk nor memory had a
                    // portrait.
                    Bitmap bitmap = portrait;
                    if (callback != null) {
                        callback.onPortraitLoaded(bitmap);
                    }
                    return input;
                }
            })
            .next(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public Object onExecute(TaskManager taskManager, Object input) {
                    Bitmap bitmap = null;
                    if (!networkFetched && NetworkUtils.isNetworkConnected()) {
                        // Set before the fetch, so a failed download still counts as attempted.
                        networkFetched = true;
                        if (DEBUG) {
                            Log.d("PortraitManager", "UserLoginInfo#loadPortraitByUrl   load image from network, url = " + url);
                        }
                        Bitmap netBitmap = fetchBitmapFromNet(url);
                        // A download replaces an existing portrait only under forceRefresh;
                        // otherwise it is used only when none was loaded.
                        boolean shouldSet = portrait == null;
                        if (!shouldSet && forceRefresh) {
                            shouldSet = true;
                        }
                        if (shouldSet) {
                            bitmap = netBitmap;
                        }
                        // Only a non-null download is saved; a failed fetch leaves both the file
                        // and portrait as they were.
                        if (netBitmap != null) {
                            long startTime = System.currentTimeMillis();
                            BitmapUtils.saveBitmapToFile(netBitmap, portraitFile);
                            long endTime = System.currentTimeMillis();
                            if (DEBUG) {
                                Log.d("PortraitManager", "save image to file time = " + (endTime - startTime));
                            }
                            // Without forceRefresh an in-memory disk copy is kept; the new file is
                            // used on a later load.
                            if (shouldSet) {
                                portrait = netBitmap;
                            }
                        }
                    }
                    // Null means nothing new to report, and the next step then skips the callback.
                    return bitmap;
                }
            })
            .next(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public Object onExecute(TaskManager taskManager, Object input) {
                    // loading is cleared only in this last step.
                    loading = false;

                    Bitmap bitmap = (Bitmap) input;
                    if (callback != null) {
                        if (bitmap != null) {
                            callback.onPortraitLoaded(bitmap);
                        }
                    }
                    return null;
                }
            })
            .execute();
    }

    public void resetPortrait() {
        // Also lets the next loadPortrait download again.
        networkFetched = false;
        portrait = null;
    }

    private static Bitmap fetchBitmapFromNet(String imageUrl) {
        long startTime = System.currentTimeMillis();
        Bitmap bitmap = BitmapUtils.fetchBitmapFromNet(imageUrl);
        if (DEBUG) {
            long endTime = System.currentTimeMillis();
            Log.d("PortraitManager", "getBitmapFromNet    fetch image from network and decode bitmap total time = " + (endTime - startTime));
        }
        return bitmap;
    }

    /**
     * Returns null for an empty path, an undecodable file, or any error including
     * OutOfMemoryError; the stream is closed in every case.
     */
    private Bitmap decodeBitmapFile(String path) {
        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            if (!TextUtils.isEmpty(path)) {
                fis = new FileInputStream(new File(path));
                bitmap = BitmapFactory.decodeStream(fis, null, null);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utility.closeSafely(fis);
        }
        return bitmap;
    }
}
