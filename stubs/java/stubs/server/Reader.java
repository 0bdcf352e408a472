/*
 * Part of the stand-in server (see StubServer): the endpoints of the melnetro e-book reader
 * (com.melnetro.android.reader, bookcontent) on EnvManager's "book" domain, and the whole-book
 * purchase of core.buy.api.BuyManager on the "spay" domain. Book info and catalog answer in the
 * envelope JsonResponseAdapter parses, with the field names BookInfoParser and BookFetchHolder read;
 * a chapter answers as the CDN's XML that ChapterContentCdnParser reads (<status>, <message>,
 * <ChapterContent>: the UTF-8 text in Base64, then ROT13); the EPUB bag as PublicationCoreBusiness
 * reads it, with the book file served beside it. Content comes from stubs/server-data/reader.json.
 * A paid chapter is served only to a user who bought the book from the balance; nothing credits a
 * balance here (the billing stand-ins never complete a recharge), so paid chapters stay unpaid.
 * Also the user's web pages of purchase and recharge history.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.server.ServerState.User;
import stubs.server.StubServer.Call;
import stubs.server.StubServer.Reply;

/** The reader's book endpoints; per-user purchases live here, under the state's lock. */
class Reader {
    private static final String INFO = "/andapi/book/info";
    private static final String CATALOG = "/andapi/book/catalog";
    private static final String CHAPTER = "/andapi/book/chapter";
    private static final String BAG = "/andapi/book/bag";
    private static final String FILE = "/andapi/book/file";
    private static final String BUY = "/andapi/andpay/buybook";
    private static final String PURCHASES = "/pay/purchase_history";
    private static final String RECHARGES = "/pay/recharge_history";

    /** BuyManager's "no need to buy" codes: already bought, and a free book. */
    private static final String ALREADY_BOUGHT = "20601006";
    private static final String FREE_BOOK = "20601030";

    /** File type of the bag: 4 is a .tepub (BookCachePath.getFileName). */
    private static final int BAG_FILE_TYPE = 4;

    private final ServerState state;
    final Map<String, JSONObject> books = new LinkedHashMap<>();
    /** user id → ids of the books bought. */
    private final Map<String, Set<String>> purchases = new HashMap<>();

    Reader(ServerState state) {
        this.state = state;
        if (new File(state.imageDir.getParentFile(), "reader.json").isFile()) {
            for (JSONObject book : Content.objects(Content.data(state, "reader.json").getJSONArray("books"))) {
                books.put(book.getString("bookId"), book);
            }
        }
    }

    boolean handles(String path) {
        return path.startsWith("/andapi/book/") || BUY.equals(path) || PURCHASES.equals(path)
                || RECHARGES.equals(path);
    }

    Reply answer(Call call) {
        synchronized (state) {
            try {
                switch (call.path) {
                    case INFO:
                        return Reply.ok(bookInfo(call));
                    case CATALOG:
                        return Reply.ok(catalog(call));
                    case BAG:
                        return Reply.ok(bag(call));
                    case BUY:
                        return Reply.ok(buy(call));
                    case CHAPTER:
                        return chapter(call);
                    case PURCHASES:
                    case RECHARGES:
                        return history(call);
                    case FILE:
                        return new Reply(200, "application/epub+zip", epub(book(call.param("bookId"))));
                    default:
                        throw new Api.ApiError("404", "接口不存在");
                }
            } catch (Api.ApiError e) {
                return Reply.error(e);
            }
        }
    }

    private JSONObject book(String bookId) throws Api.ApiError {
        JSONObject book = books.get(bookId);
        if (book == null) {
            throw new Api.ApiError("20301", "书籍不存在");
        }
        return book;
    }

    private boolean bought(String userId, String bookId) {
        return purchases.getOrDefault(userId, new HashSet<>()).contains(bookId);
    }

    private static boolean isFree(JSONObject chapter) {
        return chapter.getFloatValue("price") <= 0;
    }

    /** Book info in PayBookInfo's names (BookInfoParser.parseBookInfo). */
    private Object bookInfo(Call call) throws Api.ApiError {
        JSONObject book = book(call.param("bookId"));
        JSONArray chapters = book.getJSONArray("chapters");
        JSONObject info = new JSONObject(true);
        info.put("bookId", book.getString("bookId"));
        info.put("bookName", book.getString("bookName"));
        info.put("authorName", book.getString("authorName"));
        info.put("coverUrl", call.root + book.getString("coverUrl"));
        info.put("intro", book.getString("intro"));
        info.put("desc", book.getString("intro"));
        info.put("bookSource", 1);
        info.put("bookTopClass", book.getIntValue("bookTopClass"));
        info.put("pubFormats", book.getString("pubFormats"));
        info.put("state", book.getString("state"));
        info.put("maxChapterNum", chapters.size());
        info.put("firstChapterId", chapters.getJSONObject(0).getString("chapterId"));
        info.put("firstChapterName", chapters.getJSONObject(0).getString("chapterName"));
        info.put("bookUpdateTime", book.getLongValue("updateTime"));
        info.put("catalogUpdateTime", book.getLongValue("updateTime"));
        info.put("needUpdateCatalog", 0);
        info.put("bookHideState", 1);
        info.put("readHideState", 1);
        info.put("shelfStatus", 1);
        info.put("payMode", book.getIntValue("payMode"));
        info.put("price", book.getFloatValue("price"));
        info.put("paid", bought(call.param("userId"), book.getString("bookId")) ? 1 : 0);
        info.put("addTime", ServerState.now() * 1000);
        return info;
    }

    /** Catalog items as BookFetchHolder reads them; freeRead 1 free, 2 paid; oId from 1. */
    private Object catalog(Call call) throws Api.ApiError {
        JSONObject book = book(call.param("bookId"));
        String userId = call.param("userId");
        boolean bought = bought(userId, book.getString("bookId"));
        JSONArray items = new JSONArray();
        int index = 1;
        for (JSONObject chapter : Content.objects(book.getJSONArray("chapters"))) {
            JSONObject item = new JSONObject(true);
            item.put("chapterId", chapter.getString("chapterId"));
            item.put("chapterName", chapter.getString("chapterName"));
            item.put("oId", index++);
            item.put("chapterContentUrl", call.root + CHAPTER + "?bookId=" + encode(book.getString("bookId"))
                    + "&chapterId=" + encode(chapter.getString("chapterId")) + "&userId=" + encode(userId));
            item.put("chapterPrice", chapter.getFloatValue("price"));
            item.put("freeRead", isFree(chapter) ? 1 : 2);
            item.put("paid", bought ? 1 : 0);
            item.put("chapterState", 1);
            items.add(item);
        }
        return items;
    }

    /**
     * The chapter as the CDN's XML. A paid chapter the user has not bought answers 10202, on which
     * the reader refreshes its catalog and shows the pay page.
     */
    private Reply chapter(Call call) throws Api.ApiError {
        JSONObject book = book(call.param("bookId"));
        JSONObject chapter = null;
        for (JSONObject item : Content.objects(book.getJSONArray("chapters"))) {
            if (item.getString("chapterId").equals(call.param("chapterId"))) {
                chapter = item;
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
        if (chapter == null) {
            xml.append("<status>404</status><message>章节不存在</message>");
        } else if (!isFree(chapter) && !bought(call.param("userId"), book.getString("bookId"))) {
            xml.append("<status>10202</status><message>章节需要购买</message>");
        } else {
            String base64 = Base64.getEncoder().encodeToString(chapter.getString("text").getBytes(StandardCharsets.UTF_8));
            xml.append("<status>200</status><message>ok</message><ChapterContent>")
                    .append(rot13(base64)).append("</ChapterContent>");
        }
        xml.append("</root>");
        return Reply.text(200, "text/xml", xml.toString());
    }

    private static String rot13(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                c = (char) ('a' + (c - 'a' + 13) % 26);
            } else if (c >= 'A' && c <= 'Z') {
                c = (char) ('A' + (c - 'A' + 13) % 26);
            }
            builder.append(c);
        }
        return builder.toString();
    }

    /** The EPUB bag: where the book file is, its version and SHA-1, and whether it is bought. */
    private Object bag(Call call) throws Api.ApiError {
        JSONObject book = book(call.param("bookId"));
        JSONObject bag = new JSONObject(true);
        bag.put("url", call.root + FILE + "?bookId=" + encode(book.getString("bookId")));
        bag.put("fileType", BAG_FILE_TYPE);
        bag.put("bookTime", book.getString("updateTime"));
        bag.put("sha1", sha1(epub(book)));
        // The file is served unencrypted, so there is no key to give.
        bag.put("bookKey", "");
        bag.put("paid", bought(call.param("userId"), book.getString("bookId")) ? 1 : 0);
        return bag;
    }

    /** A plain EPUB of the book's chapters. */
    private static byte[] epub(JSONObject book) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry mimetype = new ZipEntry("mimetype");
            mimetype.setTime(0);
            zip.putNextEntry(mimetype);
            zip.write("application/epub+zip".getBytes(StandardCharsets.US_ASCII));
            StringBuilder manifest = new StringBuilder();
            StringBuilder spine = new StringBuilder();
            for (JSONObject chapter : Content.objects(book.getJSONArray("chapters"))) {
                String id = chapter.getString("chapterId");
                manifest.append("<item id=\"").append(id).append("\" href=\"").append(id)
                        .append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"").append(id).append("\"/>");
                put(zip, "OEBPS/" + id + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                        + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + chapter.getString("chapterName")
                        + "</title></head><body><h1>" + chapter.getString("chapterName") + "</h1><p>"
                        + chapter.getString("text").replace("<br/>", "</p><p>") + "</p></body></html>");
            }
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                    + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                    + "</rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package version=\"2.0\" "
                    + "xmlns=\"http://www.idpf.org/2007/opf\" unique-identifier=\"id\"><metadata "
                    + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + book.getString("bookName")
                    + "</dc:title><dc:identifier id=\"id\">" + book.getString("bookId") + "</dc:identifier>"
                    + "<dc:language>zh</dc:language></metadata><manifest>" + manifest + "</manifest><spine>"
                    + spine + "</spine></package>");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(0);
        zip.putNextEntry(entry);
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * BuyManager's whole-book purchase: the body's data holds bookId, payMode and price; the price
     * is taken from the balance of the session's user.
     */
    private Object buy(Call call) throws Api.ApiError {
        User user = state.sessions.get(call.param("tk"));
        if (user == null) {
            throw new Api.ApiError("103001", "登录状态已失效，请重新登录");
        }
        JSONObject body;
        try {
            body = call.param("data").isEmpty() ? new JSONObject() : JSON.parseObject(call.param("data"));
        } catch (RuntimeException e) {
            throw new Api.ApiError("400", "数据格式错误");
        }
        JSONObject book = book(body.getString("bookId"));
        String bookId = book.getString("bookId");
        if (bought(user.id, bookId)) {
            throw new Api.ApiError(ALREADY_BOUGHT, "已购买");
        }
        float price = book.getFloatValue("price");
        if (price <= 0) {
            throw new Api.ApiError(FREE_BOOK, "免费书籍，无需购买");
        }
        if (user.balance < price) {
            throw new Api.ApiError("20601002", "余额不足，请先充值");
        }
        user.balance -= price;
        purchases.computeIfAbsent(user.id, id -> new HashSet<>()).add(bookId);
        JSONObject order = new JSONObject(true);
        order.put("orderId", "B" + state.nextOrderId());
        order.put("bookId", bookId);
        return order;
    }

    /**
     * The purchase or recharge history page of the session's user (common parameter tk): the books
     * bought from the balance, or the recharge orders made (none is paid here).
     */
    private Reply history(Call call) {
        String title = PURCHASES.equals(call.path) ? "购买记录" : "充值记录";
        User user = state.sessions.get(call.param("tk"));
        StringBuilder rows = new StringBuilder();
        if (user != null && PURCHASES.equals(call.path)) {
            for (String bookId : purchases.getOrDefault(user.id, new HashSet<>())) {
                JSONObject book = books.get(bookId);
                rows.append(row(book.getString("bookName"), "整本购买 · " + book.getString("price")));
            }
        } else if (user != null) {
            for (JSONObject order : user.recharges) {
                String mode = "1".equals(order.getString("modeId")) ? "支付宝" : "微信";
                rows.append(row("订单 " + order.getString("orderId"), mode + " · 档位 " + order.getString("itemId") + " · "
                        + ServerState.day(order.getLongValue("time")) + " · 未支付"));
            }
        }
        String body = user == null ? "<p>请先登录</p>" : rows.length() == 0 ? "<p>暂无" + title + "</p>" : rows.toString();
        return Pages.page(title, "<h2>" + title + "</h2>" + body, "");
    }

    private static String row(String name, String detail) {
        return "<div class=row><span><b>" + Pages.esc(name) + "</b><br><span class=small>" + Pages.esc(detail)
                + "</span></span></div>";
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
