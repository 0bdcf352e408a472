/*
 * Loads the emoji table once from the app's assets and hands the same list to every caller. A
 * single shared instance, created by getInstance and dropped by release, holds the list. On the
 * first load it reads a JSON asset and builds one EmojiInfo per key. It gives each one a drawable
 * decoded from a PNG asset named after that key. It also registers each character-drawable pair
 * with EmojiconHandler as it goes.
 */
package com.melnetro.android.ui.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.utils.Utility;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1.<code>EmojiManager</code>，读取表情数据，对外提供
 */
public class EmojiManager {

    private static final String EMOJI_DIR = "preset/emoji/face";

    private static final String EMOJI_DATA = "preset/emoji/emoji.json";

    /**
     * Shared instance; getInstance and release both guard it with the class lock, so a release
     * followed by getInstance yields a fresh manager that loads the data again.
     */
    private static EmojiManager sInstance;

    /**
     * Null until the first loadEmojiInfos call; afterwards the same list object is returned to
     * every caller.
     */
    private ArrayList<EmojiInfo> mEmojiInfos = null;

    public static synchronized EmojiManager getInstance() {
        if (sInstance == null) {
            sInstance = new EmojiManager();
        }

        return sInstance;

    }

    public static synchronized void release() {
        sInstance = null;
    }

    /**
     * 加载表情数据
     */
    public ArrayList<EmojiInfo> loadEmojiInfos() {
        // A cached list is returned even when it is empty, so a failed or empty read is not
        // retried on this instance.
        if (mEmojiInfos != null) {
            return mEmojiInfos;
        } else {
            long startTime = System.currentTimeMillis();

            // The list is assigned before parsing, so a read or parse failure still leaves an
            // empty, non-null list cached.
            mEmojiInfos = new ArrayList<EmojiInfo>();
            Context appContext = BaseApplication.getAppContext();
            InputStream inStream = null;
            try {
                inStream = appContext.getAssets().open(EMOJI_DATA);
                String jsonData = Utility.streamToString(inStream);

                // Parsing is skipped for an empty asset, and the result stays an empty list.
                if (!TextUtils.isEmpty(jsonData)) {
                    parseEmojiData(jsonData, mEmojiInfos);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeSafely(inStream);
            }

            long endTime = System.currentTimeMillis();

            if (AppConfig.DEBUG) {
                Log.d("EmojiManager", "加载表情数据，耗时：" + (endTime - startTime) + " ms");
            }

            return mEmojiInfos;
        }

    }

    /**
     * 解析表情数据
     *
     * @param jsonData   包含了表情的编码以及图片名称
     * @param emojiInfos 解析后内存的结构，包含了表情的编码及对应的Drawable
     */
    private void parseEmojiData(String jsonData, List<EmojiInfo> emojiInfos) {
        // Expects a JSON array of objects; every key of every object becomes its own entry. Keys
        // spread over several objects are all added in order, and duplicates are not merged.
        try {
            JSONArray jArray = new JSONArray(jsonData);
            int length = jArray.length();
            Context context = BaseApplication.getAppContext();
            for (int i = 0; i < length; i++) {
                JSONObject jobj = jArray.getJSONObject(i);
                Iterator<String> keys = jobj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // The key doubles as the image name for loadEmojiDrawable below, so each key
                    // needs a matching PNG under EMOJI_DIR.
                    EmojiInfo emojiInfo = new EmojiInfo(key, jobj.optString(key));

                    // 载入图片，通过表情名称从asset中读取图片
                    emojiInfo.setDrawable(loadEmojiDrawable(context, key));
                    emojiInfos.add(emojiInfo);

                    // Registered even when the drawable is null, because a missing image is not
                    // filtered out here.
                    EmojiconHandler.putEmoji(emojiInfo.getCharacter(), emojiInfo.getDrawable());
                }
            }
        } catch (JSONException ex) {
            // A malformed entry aborts the rest of the array, but entries already added stay in
            // the list.
            ex.printStackTrace();
        }
    }

    /**
     * 根据表情的名称从asset中读取表情的Drawable
     */
    private static Drawable loadEmojiDrawable(Context context, String name) {
        // Returns null when the asset is missing, cannot be decoded, or runs out of memory, so
        // callers must accept a null drawable.
        BitmapDrawable bitmapDrawable = null;
        InputStream inputStream = null;
        try {
            // For the key "smile" this opens "preset/emoji/face/smile.png".
            inputStream = context.getAssets().open(EMOJI_DIR + "/" + name + ".png");
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

            if (bitmap == null) {
                return null;
            }

            bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            Utility.closeSafely(inputStream);
        }

        return bitmapDrawable;
    }

    /**
     * 安全关闭流
     *
     * @param closeable 可关闭的对象
     */
    private static void closeSafely(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
