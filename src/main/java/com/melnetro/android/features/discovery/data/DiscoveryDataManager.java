/*
 * Keeps one instance per feed type, each owning an in-memory copy of the cards plus the set of
 * read article ids. The copy is read once from a JSON file in the cache folder on first use. Every
 * change rewrites the whole file. All instance methods are synchronized, so the worker-thread and
 * UI-thread calls from FeedDataController do not interleave. parseItems is also the parser for
 * server pages, so cached and fresh cards come out the same way.
 */
package com.melnetro.android.features.discovery.data;

import android.util.SparseArray;

import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.features.discovery.model.ArticleFeedItem;
import com.melnetro.android.features.discovery.model.DiscoveryItem;
import com.melnetro.android.features.discovery.model.FeedItem;
import com.melnetro.android.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The local copy of one feed type (1 recommended, 2 subscriptions): the cards last loaded and the
 * ids of the articles the user has read, in a file of the app's cache folder.
 */
public class DiscoveryDataManager {
    private static final String TAG = "DiscoveryDataManager";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Instances are created lazily and never removed, so each type keeps its one manager for the
     * life of the process.
     */
    private static final SparseArray<DiscoveryDataManager> sInstances = new SparseArray<DiscoveryDataManager>();

    private final int mType;
    /**
     * Null means the file has not been read yet; readIfNeed uses this as its only flag.
     */
    private List<DiscoveryItem> mItems;
    /**
     * Insertion order is kept, so the ids are written back in the order they were first marked
     * read.
     */
    private Set<String> mReadIds;

    private DiscoveryDataManager(int type) {
        mType = type;
    }

    public static DiscoveryDataManager getInstance(int type) {
        synchronized (sInstances) {
            DiscoveryDataManager manager = sInstances.get(type);
            if (manager == null) {
                manager = new DiscoveryDataManager(type);
                sInstances.put(type, manager);
            }
            return manager;
        }
    }

    /**
     * 读取本地缓存的卡片
     */
    public synchronized List<DiscoveryItem> loadItems() {
        readIfNeed();
        // A copy is returned, so the caller can change its list without touching the cached one.
        return new ArrayList<DiscoveryItem>(mItems);
    }

    public synchronized void saveItems(List<? extends DiscoveryItem> items) {
        readIfNeed();
        // The list is copied, so later changes to the caller's list are not saved until the next
        // saveItems.
        mItems = new ArrayList<DiscoveryItem>(items);
        write();
    }

    /**
     * Marks the cards of these ids read or unread as the user last left them.
     */
    public synchronized void applyReadState(List<? extends DiscoveryItem> items) {
        readIfNeed();
        for (DiscoveryItem item : items) {
            if (item instanceof FeedItem) {
                FeedItem feedItem = (FeedItem) item;
                // The OR only adds read marks. A card the server already sends as read stays read
                // even if it is not in the set.
                feedItem.read = feedItem.read || mReadIds.contains(feedItem.articleId);
            }
        }
    }

    /**
     * 更新一篇文章的已读状态
     */
    public synchronized void update(FeedItem item) {
        readIfNeed();
        if (item.read) {
            // Works for articles not in the cached cards too, so a read mark survives until the
            // article shows up in a later page.
            mReadIds.add(item.articleId);
        } else {
            mReadIds.remove(item.articleId);
        }
        // The cached card's flag is updated as well, so the next loadItems returns it with the new
        // state.
        for (DiscoveryItem cached : mItems) {
            if (cached instanceof FeedItem && item.articleId.equals(((FeedItem) cached).articleId)) {
                ((FeedItem) cached).read = item.read;
            }
        }
        write();
    }

    public synchronized void clear() {
        mItems = new ArrayList<DiscoveryItem>();
        mReadIds = new LinkedHashSet<String>();
        // Both fields are left non-null, so readIfNeed will not reload the file even if the delete
        // failed.
        getFile().delete();
    }

    private File getFile() {
        // For example, type 1 uses discovery_feed_1.json, so each type has its own file.
        return new File(BaseApplication.getAppContext().getCacheDir(), "discovery_feed_" + mType + ".json");
    }

    private void readIfNeed() {
        if (mItems != null) {
            return;
        }
        // Empty collections are set before reading. A missing or broken file then leaves a usable
        // empty cache that is not read again for this instance.
        mItems = new ArrayList<DiscoveryItem>();
        mReadIds = new LinkedHashSet<String>();
        File file = getFile();
        if (!file.exists()) {
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int offset = 0;
            int read;
            // read may return fewer bytes than asked, so the loop keeps going until the buffer is
            // full or read returns 0 or -1.
            while (offset < bytes.length && (read = in.read(bytes, offset, bytes.length - offset)) > 0) {
                offset += read;
            }
            // Only the bytes actually read are decoded, so a file that shrank while being read is
            // still parsed from what arrived.
            JSONObject json = new JSONObject(new String(bytes, 0, offset, UTF_8));
            mItems.addAll(parseItems(json.optJSONArray("items")));
            JSONArray readIds = json.optJSONArray("read");
            for (int i = 0; readIds != null && i < readIds.length(); i++) {
                mReadIds.add(readIds.optString(i));
            }
        } catch (IOException | JSONException e) {
            LogUtils.e(TAG, e);
        } finally {
            close(in);
        }
    }

    private void write() {
        OutputStream out = null;
        try {
            JSONArray items = new JSONArray();
            for (DiscoveryItem item : mItems) {
                // Only FeedItem cards are written, so other DiscoveryItem kinds do not survive a
                // restart.
                if (item instanceof FeedItem) {
                    items.put(toJson((FeedItem) item));
                }
            }
            JSONObject json = new JSONObject();
            json.put("items", items);
            json.put("read", new JSONArray(mReadIds));
            // FileOutputStream truncates the file, so each write replaces the whole previous
            // content.
            out = new FileOutputStream(getFile());
            out.write(json.toString().getBytes(UTF_8));
        } catch (IOException | JSONException e) {
            LogUtils.e(TAG, e);
        } finally {
            close(out);
        }
    }

    /**
     * Close errors are ignored so they cannot hide the error of the read or write.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Cards as the server and the cache file list them: articleId, title, wmId, wmName,
     * publishTime, template, images, read.
     */
    public static List<DiscoveryItem> parseItems(JSONArray array) {
        List<DiscoveryItem> items = new ArrayList<DiscoveryItem>();
        // A null array gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            // A card without an articleId is skipped, since read marks and paging both depend on
            // it.
            if (object == null || object.optString("articleId").length() == 0) {
                continue;
            }
            ArticleFeedItem item = new ArticleFeedItem();
            item.articleId = object.optString("articleId");
            item.title = object.optString("title");
            item.wmId = object.optString("wmId");
            item.wmName = object.optString("wmName");
            item.publishTime = object.optString("publishTime");
            // A missing template falls back to 1, the text-only style.
            item.template = object.optInt("template", 1);
            item.read = object.optBoolean("read");
            JSONArray images = object.optJSONArray("images");
            for (int j = 0; images != null && j < images.length(); j++) {
                item.images.add(images.optString(j));
            }
            items.add(item);
        }
        return items;
    }

    private static JSONObject toJson(FeedItem item) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("articleId", item.articleId);
        object.put("title", item.title);
        object.put("wmId", item.wmId);
        object.put("wmName", item.wmName);
        object.put("publishTime", item.publishTime);
        object.put("template", item.template);
        object.put("images", new JSONArray(item.images));
        object.put("read", item.read);
        return object;
    }
}
