/*
 * Part of the stand-in server (see StubServer): the content read from the data folder
 * (books.json, store.json, goods.json, init.json), indexed by id.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Read-only content: books with their chapters and narrators, store items, goods and config. */
class Content {
    final Map<Integer, JSONObject> books = new LinkedHashMap<>();
    final Map<Integer, JSONObject> narrators = new LinkedHashMap<>();
    final Map<Integer, JSONObject> chapters = new LinkedHashMap<>();
    final Map<Integer, Integer> chapterBooks = new LinkedHashMap<>();
    final Map<Integer, JSONObject> categories = new LinkedHashMap<>();
    final Map<Integer, JSONObject> sheets = new LinkedHashMap<>();
    final Map<Integer, JSONObject> topics = new LinkedHashMap<>();
    final Map<String, JSONObject> goods = new LinkedHashMap<>();
    JSONArray banners;
    JSONObject entries;
    JSONObject discovery;
    JSONObject init;

    static Content load(File dataDir) throws IOException {
        Content content = new Content();
        JSONObject books = read(dataDir, "books.json");
        for (JSONObject narrator : objects(books.getJSONArray("narrators"))) {
            content.narrators.put(narrator.getIntValue("id"), narrator);
        }
        for (JSONObject book : objects(books.getJSONArray("books"))) {
            int bookId = book.getIntValue("id");
            content.books.put(bookId, book);
            for (JSONObject chapter : objects(book.getJSONArray("chapters"))) {
                content.chapters.put(chapter.getIntValue("id"), chapter);
                content.chapterBooks.put(chapter.getIntValue("id"), bookId);
            }
        }
        JSONObject store = read(dataDir, "store.json");
        index(store.getJSONArray("categories"), content.categories);
        index(store.getJSONArray("sheets"), content.sheets);
        index(store.getJSONArray("topics"), content.topics);
        content.banners = store.getJSONArray("banners");
        content.entries = store.getJSONObject("entries");
        content.discovery = store.getJSONObject("discovery");
        for (JSONObject item : objects(read(dataDir, "goods.json").getJSONArray("goods"))) {
            content.goods.put(item.getString("id"), item);
        }
        content.init = read(dataDir, "init.json");
        return content;
    }

    static JSONObject read(File dataDir, String name) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(dataDir, name).toPath());
        return JSON.parseObject(new String(bytes, StandardCharsets.UTF_8), Feature.OrderedField);
    }

    /** A file of the running server's data folder (feed.json, misc.json ...), read afresh at each call. */
    static JSONObject data(ServerState state, String name) {
        try {
            return read(state.imageDir.getParentFile(), name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * One page of a list: the items after the one whose idKey is lastId (none such: from the start),
     * at most size of them, under listKey, with hasMore.
     */
    static JSONObject page(List<JSONObject> items, String idKey, String lastId, String listKey, int size) {
        int start = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getString(idKey).equals(lastId)) {
                start = i + 1;
            }
        }
        int end = Math.min(items.size(), start + size);
        JSONObject page = new JSONObject(true);
        page.put(listKey, new JSONArray(new ArrayList<Object>(items.subList(start, end))));
        page.put("hasMore", end < items.size());
        return page;
    }

    private static void index(JSONArray array, Map<Integer, JSONObject> target) {
        for (JSONObject item : objects(array)) {
            target.put(item.getIntValue("id"), item);
        }
    }

    static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                list.add(array.getJSONObject(i));
            }
        }
        return list;
    }

    static List<Integer> ints(JSONArray array) {
        List<Integer> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                list.add(array.getIntValue(i));
            }
        }
        return list;
    }

    static boolean isOnline(JSONObject item) {
        return item != null && !item.getBooleanValue("offline");
    }

    List<JSONObject> onlineBooks() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject book : books.values()) {
            if (isOnline(book)) {
                list.add(book);
            }
        }
        return list;
    }

    /** The online books among the given ids, in the given order. */
    List<JSONObject> onlineBooks(List<Integer> ids) {
        List<JSONObject> list = new ArrayList<>();
        for (Integer id : ids) {
            JSONObject book = books.get(id);
            if (isOnline(book)) {
                list.add(book);
            }
        }
        return list;
    }

    List<JSONObject> booksInCategory(int categoryId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject book : onlineBooks()) {
            if (ints(book.getJSONArray("categories")).contains(categoryId)) {
                list.add(book);
            }
        }
        return list;
    }

    static String authorNames(JSONObject book) {
        StringBuilder names = new StringBuilder();
        for (JSONObject author : objects(book.getJSONArray("authors"))) {
            if (names.length() > 0) {
                names.append("、");
            }
            names.append(author.getString("name"));
        }
        return names.toString();
    }
}
