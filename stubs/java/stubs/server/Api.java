/*
 * Part of the stand-in server (see StubServer): the API endpoints of com.mivatec.feature.ApiUrls.
 * Each answers in the envelope JsonResponseAdapter parses, {"status":"200","message":...,"data":...}
 * with data not encrypted, using the field names the app's parsers read. Request signatures and
 * the encryption flags are not checked: the signing key lives in a native library that is absent.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.server.ServerState.User;
import stubs.server.StubServer.Call;
import stubs.server.StubServer.Reply;

/** Routes API paths to their answers; every answer runs under the state's lock. */
class Api {

    /** An error answer: the status code the app checks and a message. */
    static class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final String status;

        ApiError(String status, String message) {
            super(message);
            this.status = status;
        }
    }

    private interface Endpoint {
        Object answer(Call call) throws ApiError;
    }

    private final ServerState state;
    private final Content content;
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();

    Api(final ServerState state) {
        this.state = state;
        this.content = state.content;
        endpoints.put("/v1/library", this::library);
        endpoints.put("/v2/recommend/index", this::recommend);
        endpoints.put("/v1/categories", this::categories);
        endpoints.put("/v1/category/books", this::categoryBooks);
        endpoints.put("/v1/books/new", this::newBooks);
        endpoints.put("/v1/sheet/list", this::sheetList);
        endpoints.put("/v1/search", this::search);
        endpoints.put("/v1/search/recommend", this::searchRecommend);
        endpoints.put("/v1/book", this::book);
        endpoints.put("/v1/books/introduce", this::introduce);
        endpoints.put("/v1/paperbook/item", this::paperBookItem);
        endpoints.put("/v2/book/status", this::bookStatus);
        endpoints.put("/v1/book/related", this::related);
        endpoints.put("/v1/collect/books", this::collectedBooks);
        endpoints.put("/v1/collect/book", this::collectBook);
        endpoints.put("/v1/collect/sheets", this::collectedSheets);
        endpoints.put("/v1/collect/sheet", this::collectSheet);
        endpoints.put("/v1/collect/phrases", this::collectedPhrases);
        endpoints.put("/v1/collect/phrase", this::collectPhrase);
        endpoints.put("/v1/feedback", this::feedback);
        endpoints.put("/v2/footprint/sync", this::footprintSync);
        endpoints.put("/v1/duration/sync", this::durationSync);
        endpoints.put("/v1/book/done", this::bookDone);
        endpoints.put("/v2/init", this::init);
        endpoints.put("/v1/user/briefData", this::briefData);
        endpoints.put("/v1/user/data", this::userData);
        endpoints.put("/v1/score/product", call -> product(call, call.param("productId")));
        endpoints.put("/v1/score/createOrder", this::createOrder);
        endpoints.put("/v1/score/addDelivery", this::addDelivery);
        endpoints.put("/v1/score/orders", this::orders);
        endpoints.put("/v1/user/login", this::login);
        endpoints.put("/v1/user/logout", this::logout);
        endpoints.put("/v1/alipay/sign", this::alipaySign);
        endpoints.put("/andapi/andpay/create", this::rechargeOrder);
        endpoints.put("/andapi/andpay/payway", this::payWays);
        endpoints.put("/andapi/andpay/pricelist", this::priceList);
        endpoints.put("/andapi/profile/detail", this::profileDetail);
    }

    boolean handles(String path) {
        return endpoints.containsKey(path) || path.startsWith("/v1/") || path.startsWith("/v2/");
    }

    Reply answer(Call call) {
        Endpoint endpoint = endpoints.get(call.path);
        synchronized (state) {
            try {
                if (endpoint == null) {
                    throw new ApiError("404", "接口不存在");
                }
                return Reply.ok(endpoint.answer(call));
            } catch (ApiError e) {
                return Reply.error(e);
            }
        }
    }

    // ---- users -------------------------------------------------------------------------------

    /** The user of the session named by the common parameter tk, or null. */
    User optionalUser(Call call) {
        return state.sessions.get(call.param("tk"));
    }

    /** The user of the session, else the error "103001" the app takes for a lapsed sign-in. */
    User user(Call call) throws ApiError {
        User user = optionalUser(call);
        if (user == null) {
            throw new ApiError("103001", "登录状态已失效，请重新登录");
        }
        return user;
    }

    private Object login(Call call) throws ApiError {
        int source = call.intParam("source");
        User user;
        if (source == 0) {
            // Anonymous activation: one account per device id (common parameter utdId).
            String device = call.param("utdId");
            user = state.login(device.isEmpty() ? null : "device:" + device, 0, "");
        } else {
            String openId = call.param("openId");
            if (source < 0 || openId.isEmpty()) {
                throw new ApiError("103010", "登录信息不完整");
            }
            user = state.login(source + ":" + openId, source, openId);
            JSONObject extInfo = parseObject(call.param("extInfo"));
            user.nickName = extInfo.getString("nickName") == null ? user.nickName : extInfo.getString("nickName");
            user.headImg = extInfo.getString("headImg") == null ? user.headImg : extInfo.getString("headImg");
        }
        return profile(user);
    }

    /** The account in the names Account.parseAccount reads. */
    private static JSONObject profile(User user) {
        JSONObject data = new JSONObject(true);
        data.put("userId", user.id);
        data.put("token", user.token);
        data.put("nickName", user.nickName);
        data.put("headImg", user.headImg);
        data.put("source", user.source);
        data.put("openId", user.openId);
        return data;
    }

    /**
     * The session user's account (ConfigKeys.getProfileDetailUrl); the body's dataType joins the
     * data types asked with "_", and type 2, which BalanceUtils.requestBalance asks, adds the
     * balance under Account's name for it, tDou.
     */
    private Object profileDetail(Call call) throws ApiError {
        User user = user(call);
        JSONObject data = profile(user);
        if (("_" + parseObject(call.param("data")).get("dataType") + "_").contains("_2_")) {
            data.put("tDou", user.balance);
        }
        return data;
    }

    private Object logout(Call call) {
        // Ending a session that is already gone leaves the same state, so it answers success too.
        state.logout(call.param("userId"), call.param("token"));
        return null;
    }

    /** The Alipay auth request the app hands to the Alipay SDK; it carries no signature. */
    private Object alipaySign(Call call) throws ApiError {
        if (!"auth".equals(call.param("type"))) {
            throw new ApiError("400", "不支持的签名类型");
        }
        JSONObject data = new JSONObject(true);
        data.put("queryString", "apiname=com.alipay.account.auth&app_name=mc&biz_type=openservice"
                + "&product_id=APP_FAST_LOGIN&scope=kuaijie&auth_type=AUTHACCOUNT&target_id="
                + System.nanoTime());
        return data;
    }

    /**
     * A recharge order for a pay mode and price item (ConfigKeys.getCreateOrderUrl): the order
     * string the app hands to the Alipay or WeChat SDK. The body's signature is not checked, as
     * the server holds no key; mode and item are one of recharge.json's. The order is kept for the
     * user's recharge history; nothing is paid here, so no balance changes.
     */
    private Object rechargeOrder(Call call) throws ApiError {
        User user = user(call);
        JSONObject body = parseObject(call.param("data"));
        String modeId = String.valueOf(body.get("modeId"));
        String itemId = String.valueOf(body.get("itemId"));
        if (!rechargeItemIds(rechargeMode(modeId)).contains(itemId)) {
            throw new ApiError("30101", "不支持的充值档位");
        }
        String orderId = "R" + state.nextOrderId();
        user.recharges.add(new JSONObject(true).fluentPut("orderId", orderId).fluentPut("modeId", modeId)
                .fluentPut("itemId", itemId).fluentPut("time", ServerState.now()));
        JSONObject data = new JSONObject(true);
        data.put("orderId", orderId);
        if ("1".equals(modeId)) {
            // The Alipay order string here holds only the order, item and buyer, with no app id or
            // sign fields, whereas the order string a live Alipay payment needs is signed by the
            // merchant's key. The Alipay SDK therefore cannot complete a payment with it.
            data.put("payInfo", "out_trade_no=" + orderId + "&subject=recharge&item_id=" + itemId
                    + "&buyer=" + user.id);
        } else {
            JSONObject payReq = new JSONObject(true);
            // The WeChat pay request has an empty appId, partnerId and sign, and reuses the order
            // id as prepayId and nonceStr, whereas a live WeChat Pay request carries the
            // merchant's ids, a prepay id issued by WeChat and a valid signature. The WeChat SDK
            // cannot complete a payment with it.
            payReq.put("appId", "");
            payReq.put("partnerId", "");
            payReq.put("prepayId", orderId);
            payReq.put("package", "Sign=WXPay");
            payReq.put("nonceStr", orderId);
            payReq.put("timestamp", String.valueOf(ServerState.now()));
            payReq.put("sign", "");
            data.put("payInfo", payReq.toJSONString());
        }
        return data;
    }

    /** The pay modes of recharge.json as RechargeInfoParser reads them (ConfigKeys.getPayWayUrl). */
    private Object payWays(Call call) {
        JSONObject recharge = Content.data(state, "recharge.json");
        JSONArray modes = new JSONArray();
        for (JSONObject mode : Content.objects(recharge.getJSONArray("modes"))) {
            JSONObject payMode = new JSONObject(true);
            for (String key : new String[]{"modeId", "name", "privilege", "prompt"}) {
                payMode.put(key, mode.getString(key));
            }
            modes.add(payMode);
        }
        JSONObject data = new JSONObject(true);
        data.put("resVersion", recharge.getString("resVersion"));
        data.put("banner", recharge.getString("banner"));
        data.put("payModes", modes);
        data.put("hints", new JSONObject().fluentPut("hint", recharge.getJSONArray("hints")));
        return data;
    }

    /** The price items of the body's pay mode as RechargeItemsParser reads them (ConfigKeys.getPriceListUrl). */
    private Object priceList(Call call) throws ApiError {
        JSONObject mode = rechargeMode(String.valueOf(parseObject(call.param("data")).get("modeId")));
        JSONObject data = new JSONObject(true);
        data.put("hintTop", mode.getString("hintTop"));
        data.put("list", mode.getJSONArray("items"));
        data.put("hints", mode.getJSONArray("hints"));
        return data;
    }

    /** A pay mode of recharge.json with its price items, else the error of an unknown mode. */
    private JSONObject rechargeMode(String modeId) throws ApiError {
        for (JSONObject mode : Content.objects(Content.data(state, "recharge.json").getJSONArray("modes"))) {
            if (mode.getString("modeId").equals(modeId)) {
                return mode;
            }
        }
        throw new ApiError("30100", "不支持的支付方式");
    }

    private static List<String> rechargeItemIds(JSONObject mode) {
        List<String> ids = new ArrayList<>();
        for (JSONObject item : Content.objects(mode.getJSONArray("items"))) {
            ids.add(item.getString("itemId"));
        }
        return ids;
    }

    // ---- store and discovery ----------------------------------------------------------------

    private Object library(Call call) {
        User user = optionalUser(call);
        long sheetTime = parseLong(call.param("sheetTime"));
        JSONObject data = new JSONObject(true);
        JSONArray banners = new JSONArray();
        for (JSONObject banner : Content.objects(content.banners)) {
            JSONObject item = new JSONObject(true);
            item.put("id", banner.getIntValue("id"));
            item.put("subject", banner.getString("subject"));
            item.put("image", image(call, banner.getString("image")));
            item.put("actionUrl", banner.getString("actionUrl"));
            banners.add(item);
        }
        data.put("banners", banners);
        boolean newSheet = false;
        for (JSONObject sheet : content.sheets.values()) {
            newSheet |= sheet.getLongValue("createdAt") > sheetTime;
        }
        JSONObject entryInfo = new JSONObject(true);
        entryInfo.put("category", entry(call, "category", content.categories.size() + "个分类", false));
        entryInfo.put("sheet", entry(call, "sheet", content.sheets.size() + "个书单", newSheet));
        data.put("entryInfo", entryInfo);
        data.put("todayBooks", bookList(call, todayBooks(3), user));
        List<JSONObject> popular = popular(content.onlineBooks());
        data.put("recommendBooks", bookList(call, popular.subList(0, Math.min(4, popular.size())), user));
        JSONArray topics = new JSONArray();
        for (JSONObject topic : content.topics.values()) {
            if (topic.getBooleanValue("historyToday")) {
                JSONObject history = new JSONObject(true);
                history.put("id", topic.getIntValue("id"));
                history.put("subject", topic.getString("title"));
                history.put("image", image(call, topic.getString("image")));
                history.put("actionUrl", "");
                data.put("historyToday", history);
            } else {
                JSONObject item = new JSONObject(true);
                item.put("id", topic.getIntValue("id"));
                item.put("title", topic.getString("title"));
                item.put("image", image(call, topic.getString("image")));
                item.put("desc", topic.getString("desc"));
                item.put("tags", topic.getJSONArray("tags"));
                topics.add(item);
            }
        }
        data.put("hotTopics", topics);
        List<JSONObject> newest = newest();
        data.put("newBooks", bookList(call, newest, user));
        data.put("newBookDesc", newBookDesc(newest));
        JSONArray categories = categoryList(call);
        JSONArray ranks = new JSONArray();
        JSONArray sheets = new JSONArray();
        for (JSONObject sheet : content.sheets.values()) {
            List<JSONObject> books = content.onlineBooks(Content.ints(sheet.getJSONArray("books")));
            if (sheet.getBooleanValue("rank")) {
                JSONObject rank = new JSONObject(true);
                rank.put("id", sheet.getIntValue("id"));
                rank.put("name", sheet.getString("name"));
                rank.put("books", bookList(call, popular(books), user));
                ranks.add(rank);
            } else {
                if (sheet.getBooleanValue("screen")) {
                    data.put("screenBooks", bookList(call, books, user));
                    data.put("screenSheetId", sheet.getIntValue("id"));
                }
                sheets.add(sheetSummary(call, sheet));
            }
        }
        data.put("categories", categories);
        data.put("ranks", ranks);
        data.put("sheets", sheets);
        data.put("moreSheetDesc", "共" + content.sheets.size() + "个书单");
        return data;
    }

    private JSONObject entry(Call call, String key, String desc, boolean showRed) {
        JSONObject source = content.entries.getJSONObject(key);
        JSONObject entry = new JSONObject(true);
        entry.put("title", source.getString("title"));
        entry.put("desc", desc);
        entry.put("image", image(call, source.getString("image")));
        entry.put("showRed", showRed ? 1 : 0);
        return entry;
    }

    private Object recommend(Call call) {
        JSONArray recommends = new JSONArray();
        long day = ServerState.today().toEpochDay();
        JSONObject today = todayBooks(1).get(0);
        recommends.add(bookCard(call, today, "今日推荐"));
        List<JSONObject> phrases = new ArrayList<>();
        for (JSONObject book : content.onlineBooks()) {
            for (JSONObject chapter : Content.objects(book.getJSONArray("chapters"))) {
                if (!chapter.getString("goldenPhrase").isEmpty()) {
                    phrases.add(chapter);
                }
            }
        }
        JSONObject chapter = phrases.get((int) (day % phrases.size()));
        JSONObject phraseBook = content.books.get(content.chapterBooks.get(chapter.getIntValue("id")));
        JSONObject gold = bookCard(call, phraseBook, chapter.getString("goldenPhrase"));
        gold.put("type", 3);
        recommends.add(gold);
        List<JSONObject> sheets = new ArrayList<>();
        for (JSONObject sheet : content.sheets.values()) {
            if (!sheet.getBooleanValue("rank")) {
                sheets.add(sheet);
            }
        }
        JSONObject sheet = sheets.get((int) (day % sheets.size()));
        JSONObject sheetCard = card(sheet.getIntValue("id"), 2, sheet.getString("title"), sheet.getString("name"),
                "", image(call, sheet.getString("picture")));
        JSONArray bookNames = new JSONArray();
        for (JSONObject book : content.onlineBooks(Content.ints(sheet.getJSONArray("books")))) {
            bookNames.add(book.getString("name"));
        }
        sheetCard.put("books", bookNames);
        recommends.add(sheetCard);
        List<JSONObject> categories = new ArrayList<>(content.categories.values());
        JSONObject category = categories.get((int) (day % categories.size()));
        List<JSONObject> categoryBooks = content.booksInCategory(category.getIntValue("id"));
        JSONObject categoryCard = card(category.getIntValue("id"), 4, category.getString("description"),
                category.getString("name"), "", image(call, category.getString("picture")));
        JSONObject extInfo = new JSONObject(true);
        extInfo.put("color", category.getString("color"));
        extInfo.put("bookCount", categoryBooks.size());
        JSONArray covers = new JSONArray();
        for (JSONObject book : categoryBooks) {
            covers.add(image(call, book.getString("cover")));
        }
        extInfo.put("bookCovers", covers);
        categoryCard.put("extInfo", extInfo);
        recommends.add(categoryCard);
        JSONObject mostCollected = popular(content.onlineBooks()).get(0);
        if (mostCollected != today) {
            recommends.add(bookCard(call, mostCollected, "大家都在听"));
        }
        JSONObject data = new JSONObject(true);
        data.put("recommends", recommends);
        data.put("ending", image(call, content.discovery.getString("ending")));
        return data;
    }

    private JSONObject bookCard(Call call, JSONObject book, String title) {
        return card(book.getIntValue("id"), 1, title, book.getString("name"), Content.authorNames(book),
                image(call, book.getString("cover")));
    }

    private static JSONObject card(int objId, int type, String title, String name, String authorName, String cover) {
        JSONObject card = new JSONObject(true);
        card.put("objId", objId);
        card.put("type", type);
        card.put("title", title);
        card.put("tag", 0);
        card.put("name", name);
        card.put("authorName", authorName);
        card.put("cover", cover);
        card.put("iconId", 0);
        return card;
    }

    private Object categories(Call call) {
        return categoryList(call);
    }

    private JSONArray categoryList(Call call) {
        JSONArray categories = new JSONArray();
        for (JSONObject category : content.categories.values()) {
            JSONObject item = new JSONObject(true);
            item.put("id", category.getIntValue("id"));
            item.put("name", category.getString("name"));
            item.put("picture", image(call, category.getString("picture")));
            categories.add(item);
        }
        return categories;
    }

    private Object categoryBooks(Call call) throws ApiError {
        JSONObject category = content.categories.get(call.intParam("categoryId"));
        if (category == null) {
            throw new ApiError("30020", "分类不存在");
        }
        JSONObject data = new JSONObject(true);
        data.put("name", category.getString("name"));
        data.put("description", category.getString("description"));
        data.put("describer", category.getString("describer"));
        data.put("books", bookList(call, content.booksInCategory(category.getIntValue("id")), optionalUser(call)));
        return data;
    }

    private Object newBooks(Call call) {
        List<JSONObject> newest = newest();
        JSONObject data = new JSONObject(true);
        data.put("newBookDesc", newBookDesc(newest));
        data.put("books", bookList(call, newest, optionalUser(call)));
        return data;
    }

    private Object sheetList(Call call) {
        JSONArray sheets = new JSONArray();
        for (JSONObject sheet : content.sheets.values()) {
            sheets.add(sheetSummary(call, sheet));
        }
        return sheets;
    }

    /** Online books whose name, author or category holds the text; strongParam names the fields matched. */
    private Object search(Call call) {
        String text = call.param("text").trim().toLowerCase(Locale.ROOT);
        User user = optionalUser(call);
        JSONArray books = new JSONArray();
        for (JSONObject book : text.isEmpty() ? Collections.<JSONObject>emptyList() : content.onlineBooks()) {
            List<String> matched = new ArrayList<>();
            if (book.getString("name").toLowerCase(Locale.ROOT).contains(text)) {
                matched.add("name");
            }
            if (Content.authorNames(book).toLowerCase(Locale.ROOT).contains(text)) {
                matched.add("authorName");
            }
            boolean categoryMatched = false;
            for (Integer categoryId : Content.ints(book.getJSONArray("categories"))) {
                categoryMatched |= content.categories.get(categoryId).getString("name").contains(text);
            }
            if (!matched.isEmpty() || categoryMatched) {
                JSONObject item = bookJson(call, book, user);
                item.put("strongParam", String.join(",", matched));
                books.add(item);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("books", books);
        return data;
    }

    private Object searchRecommend(Call call) {
        JSONArray books = new JSONArray();
        List<JSONObject> popular = popular(content.onlineBooks());
        for (JSONObject book : popular.subList(0, Math.min(5, popular.size()))) {
            books.add(idName(book.getIntValue("id"), book.getString("name")));
        }
        List<JSONObject> categories = new ArrayList<>(content.categories.values());
        categories.sort(Comparator.comparingInt(
                (JSONObject category) -> -content.booksInCategory(category.getIntValue("id")).size()));
        JSONArray categoryItems = new JSONArray();
        for (JSONObject category : categories.subList(0, Math.min(4, categories.size()))) {
            categoryItems.add(idName(category.getIntValue("id"), category.getString("name")));
        }
        JSONObject data = new JSONObject(true);
        data.put("books", books);
        data.put("categories", categoryItems);
        return data;
    }

    private static JSONObject idName(int id, String name) {
        JSONObject item = new JSONObject(true);
        item.put("id", id);
        item.put("name", name);
        return item;
    }

    // ---- books ------------------------------------------------------------------------------

    /** The book, or the error the app handles: 30005 for no such book, 30003 for a book taken offline. */
    private JSONObject onlineBook(int bookId) throws ApiError {
        JSONObject book = content.books.get(bookId);
        if (book == null) {
            throw new ApiError("30005", "书籍不存在");
        }
        if (!Content.isOnline(book)) {
            throw new ApiError("30003", "书籍已下架");
        }
        return book;
    }

    private Object book(Call call) throws ApiError {
        JSONObject book = onlineBook(call.intParam("bookId"));
        JSONObject data = new JSONObject(true);
        data.put("bookInfo", bookJson(call, book, optionalUser(call)));
        JSONArray chapters = new JSONArray();
        for (JSONObject chapter : Content.objects(book.getJSONArray("chapters"))) {
            JSONObject item = new JSONObject(true);
            item.put("id", chapter.getIntValue("id"));
            item.put("title", chapter.getString("title"));
            item.put("content", chapter.getString("content"));
            item.put("audio", call.root + "/audio/" + chapter.getIntValue("id") + ".wav");
            item.put("subtitle", chapter.getString("subtitle"));
            item.put("goldenPhrase", chapter.getString("goldenPhrase"));
            chapters.add(item);
        }
        data.put("chapters", chapters);
        JSONObject extraInfo = new JSONObject(true);
        extraInfo.put("declaration", book.getString("declaration"));
        extraInfo.put("copywriter", book.getString("copywriter"));
        data.put("extraInfo", extraInfo);
        JSONObject narrator = content.narrators.get(book.getIntValue("narrator"));
        if (narrator != null) {
            JSONObject readerInfo = new JSONObject(true);
            readerInfo.putAll(narrator);
            readerInfo.put("avatar", image(call, narrator.getString("avatar")));
            readerInfo.put("poster", image(call, narrator.getString("poster")));
            data.put("readerInfo", readerInfo);
        }
        return data;
    }

    private Object introduce(Call call) throws ApiError {
        JSONObject book = onlineBook(call.intParam("bookId"));
        User user = optionalUser(call);
        JSONObject bookInfo = bookJson(call, book, user);
        bookInfo.put("knowledge", book.getJSONArray("knowledge"));
        bookInfo.put("population", book.getJSONArray("population"));
        JSONObject data = new JSONObject(true);
        data.put("bookInfo", bookInfo);
        data.put("otherInfo", book.getJSONArray("notes"));
        data.put("authorInfo", book.getJSONArray("authors"));
        data.put("recommendBooks", bookList(call, content.onlineBooks(Content.ints(book.getJSONArray("related"))), user));
        JSONArray sheets = new JSONArray();
        for (JSONObject sheet : content.sheets.values()) {
            if (!sheet.getBooleanValue("rank") && Content.ints(sheet.getJSONArray("books")).contains(book.getIntValue("id"))) {
                sheets.add(sheetSummary(call, sheet));
            }
        }
        data.put("recommendSheets", sheets);
        if (book.getJSONObject("paperBook") != null) {
            data.put("paperBookInfo", paperBook(call, book));
        }
        return data;
    }

    private Object paperBookItem(Call call) throws ApiError {
        JSONObject book = onlineBook(call.intParam("bookId"));
        if (book.getJSONObject("paperBook") == null) {
            throw new ApiError("30010", "这本书没有纸书");
        }
        return paperBook(call, book);
    }

    private JSONObject paperBook(Call call, JSONObject book) {
        JSONObject paper = book.getJSONObject("paperBook");
        JSONObject data = new JSONObject(true);
        data.put("bookId", book.getIntValue("id"));
        data.put("bookName", book.getString("name"));
        data.put("authorName", Content.authorNames(book));
        data.putAll(paper);
        data.put("merchantIcon", image(call, paper.getString("merchantIcon")));
        data.put("promotionIcon", image(call, paper.getString("promotionIcon")));
        JSONObject tbkUrls = new JSONObject(true);
        for (String position : new String[]{"book", "audio", "read", "ending"}) {
            tbkUrls.put(position, call.root + "/paperbook?bookId=" + book.getIntValue("id") + "&position=" + position);
        }
        data.put("tbkUrls", tbkUrls);
        return data;
    }

    private Object bookStatus(Call call) throws ApiError {
        User user = user(call);
        JSONObject book = onlineBook(call.intParam("bookId"));
        int bookId = book.getIntValue("id");
        JSONObject data = new JSONObject(true);
        data.put("isDone", user.done.containsKey(bookId) ? 1 : 0);
        data.put("isCollectedBook", user.books.containsKey(bookId) ? 1 : 0);
        JSONArray phrases = new JSONArray();
        for (String key : user.phrases.keySet()) {
            if (key.startsWith(bookId + ":")) {
                phrases.add(Integer.parseInt(key.substring(key.indexOf(':') + 1)));
            }
        }
        data.put("collectedPhrases", phrases);
        return data;
    }

    private Object related(Call call) throws ApiError {
        JSONObject book = onlineBook(call.intParam("bookId"));
        JSONObject data = new JSONObject(true);
        data.put("books", bookList(call, content.onlineBooks(Content.ints(book.getJSONArray("related"))), optionalUser(call)));
        return data;
    }

    /** A book as BookDataRequest.parseBookInfo and StoreModuleParser.parseBooks read it. */
    JSONObject bookJson(Call call, JSONObject book, User user) {
        int bookId = book.getIntValue("id");
        JSONObject item = new JSONObject(true);
        item.put("id", bookId);
        item.put("name", book.getString("name"));
        item.put("authorName", Content.authorNames(book));
        item.put("introduction", book.getString("introduction"));
        item.put("description", book.getString("description"));
        item.put("advantage", book.getString("advantage"));
        item.put("cover", image(call, book.getString("cover")));
        item.put("shareUrl", call.root + "/share/book?bookId=" + bookId);
        item.put("downloadUrl", call.root + "/download/book?bookId=" + bookId);
        item.put("estimatedTime", book.getIntValue("estimatedTime"));
        item.put("isCollected", user != null && user.books.containsKey(bookId) ? 1 : 0);
        item.put("screenType", book.getIntValue("screenType"));
        item.put("tags", book.getJSONArray("tags"));
        return item;
    }

    private JSONArray bookList(Call call, List<JSONObject> books, User user) {
        JSONArray list = new JSONArray();
        for (JSONObject book : books) {
            list.add(bookJson(call, book, user));
        }
        return list;
    }

    JSONObject sheetSummary(Call call, JSONObject sheet) {
        JSONObject item = new JSONObject(true);
        item.put("id", sheet.getIntValue("id"));
        item.put("name", sheet.getString("name"));
        item.put("picture", image(call, sheet.getString("picture")));
        JSONArray names = new JSONArray();
        for (JSONObject book : content.onlineBooks(Content.ints(sheet.getJSONArray("books")))) {
            names.add(book.getString("name"));
        }
        item.put("books", names);
        return item;
    }

    /** Today's pick: the online books turned by the day, so each day starts with another book. */
    private List<JSONObject> todayBooks(int count) {
        List<JSONObject> books = content.onlineBooks();
        List<JSONObject> picked = new ArrayList<>();
        int start = (int) (ServerState.today().toEpochDay() % books.size());
        for (int i = 0; i < Math.min(count, books.size()); i++) {
            picked.add(books.get((start + i) % books.size()));
        }
        return picked;
    }

    /** The books by the number of users who collected them, then the newest first. */
    List<JSONObject> popular(List<JSONObject> books) {
        final Map<Integer, Integer> counts = state.bookCollectCounts();
        List<JSONObject> sorted = new ArrayList<>(books);
        sorted.sort((a, b) -> {
            int byCount = counts.getOrDefault(b.getIntValue("id"), 0) - counts.getOrDefault(a.getIntValue("id"), 0);
            return byCount != 0 ? byCount : b.getString("online").compareTo(a.getString("online"));
        });
        return sorted;
    }

    /** Online books by their online date, newest first. */
    private List<JSONObject> newest() {
        List<JSONObject> books = new ArrayList<>(content.onlineBooks());
        books.sort((a, b) -> b.getString("online").compareTo(a.getString("online")));
        return books.subList(0, Math.min(6, books.size()));
    }

    /** Counts the books that went online within 30 days of the newest one. */
    private static String newBookDesc(List<JSONObject> newest) {
        if (newest.isEmpty()) {
            return "";
        }
        LocalDate latest = LocalDate.parse(newest.get(0).getString("online"));
        int recent = 0;
        for (JSONObject book : newest) {
            recent += LocalDate.parse(book.getString("online")).isAfter(latest.minusDays(30)) ? 1 : 0;
        }
        return "近一个月上新" + recent + "本";
    }

    // ---- collections ------------------------------------------------------------------------

    private Object collectedBooks(Call call) throws ApiError {
        User user = user(call);
        JSONArray books = new JSONArray();
        for (Map.Entry<Integer, Long> entry : newestFirst(user.books)) {
            JSONObject book = content.books.get(entry.getKey());
            JSONObject item = new JSONObject(true);
            item.put("bookId", entry.getKey());
            item.put("bookName", book.getString("name"));
            item.put("introduction", book.getString("introduction"));
            item.put("createTime", entry.getValue());
            item.put("cover", image(call, book.getString("cover")));
            item.put("shareUrl", call.root + "/share/book?bookId=" + entry.getKey());
            books.add(item);
        }
        JSONObject data = new JSONObject(true);
        data.put("books", books);
        return data;
    }

    private Object collectBook(Call call) throws ApiError {
        User user = user(call);
        int bookId = call.intParam("bookId");
        if (collectAction(call)) {
            onlineBook(bookId);
        }
        toggle(user.books, bookId, collectAction(call));
        return null;
    }

    private Object collectedSheets(Call call) throws ApiError {
        User user = user(call);
        JSONArray sheets = new JSONArray();
        for (Map.Entry<Integer, Long> entry : newestFirst(user.sheets)) {
            sheets.add(sheetSummary(call, content.sheets.get(entry.getKey())));
        }
        JSONObject data = new JSONObject(true);
        data.put("sheets", sheets);
        return data;
    }

    private Object collectSheet(Call call) throws ApiError {
        User user = user(call);
        int sheetId = call.intParam("sheetId");
        if (!content.sheets.containsKey(sheetId)) {
            throw new ApiError("30021", "书单不存在");
        }
        toggle(user.sheets, sheetId, collectAction(call));
        return null;
    }

    private Object collectedPhrases(Call call) throws ApiError {
        User user = user(call);
        JSONArray phrases = new JSONArray();
        for (Map.Entry<String, Long> entry : newestFirst(user.phrases)) {
            int chapterId = Integer.parseInt(entry.getKey().substring(entry.getKey().indexOf(':') + 1));
            JSONObject book = content.books.get(content.chapterBooks.get(chapterId));
            JSONObject item = new JSONObject(true);
            item.put("bookId", book.getIntValue("id"));
            item.put("authorName", Content.authorNames(book));
            item.put("bookName", book.getString("name"));
            item.put("chapterId", chapterId);
            item.put("goldenPhrase", content.chapters.get(chapterId).getString("goldenPhrase"));
            item.put("createTime", entry.getValue());
            item.put("shareUrl", call.root + "/share/book?bookId=" + book.getIntValue("id") + "&chapterId=" + chapterId);
            phrases.add(item);
        }
        JSONObject data = new JSONObject(true);
        data.put("phrases", phrases);
        return data;
    }

    private Object collectPhrase(Call call) throws ApiError {
        User user = user(call);
        int bookId = call.intParam("bookId");
        int chapterId = call.intParam("chapterId");
        JSONObject chapter = content.chapters.get(chapterId);
        boolean collect = collectAction(call);
        if (collect) {
            onlineBook(bookId);
            if (chapter == null || content.chapterBooks.get(chapterId) != bookId
                    || chapter.getString("goldenPhrase").isEmpty()) {
                throw new ApiError("30022", "这一章没有金句");
            }
        }
        toggle(user.phrases, bookId + ":" + chapterId, collect);
        return null;
    }

    /** action 1 collects, 0 removes. */
    private static boolean collectAction(Call call) throws ApiError {
        String action = call.param("action");
        if (!"1".equals(action) && !"0".equals(action)) {
            throw new ApiError("400", "未知的操作");
        }
        return "1".equals(action);
    }

    /** Adds or removes; 30035 when already collected, 30036 when not collected (the app's repeat codes). */
    private static <K> void toggle(Map<K, Long> collection, K key, boolean collect) throws ApiError {
        if (collect) {
            if (collection.containsKey(key)) {
                throw new ApiError("30035", "已经收藏过了");
            }
            collection.put(key, ServerState.now());
        } else {
            if (collection.remove(key) == null) {
                throw new ApiError("30036", "没有收藏过");
            }
        }
    }

    private static <K> List<Map.Entry<K, Long>> newestFirst(Map<K, Long> collection) {
        List<Map.Entry<K, Long>> entries = new ArrayList<>(collection.entrySet());
        Collections.reverse(entries);
        return entries;
    }

    // ---- feedback, footprints, reading time -------------------------------------------------

    private Object feedback(Call call) throws ApiError {
        String text = call.param("content").trim();
        if (text.isEmpty()) {
            throw new ApiError("30090", "反馈内容不能为空");
        }
        JSONObject item = new JSONObject(true);
        User user = optionalUser(call);
        item.put("userId", user != null ? user.id : call.param("userId"));
        item.put("content", text);
        item.put("type", call.intParam("type"));
        item.put("time", ServerState.now());
        state.feedback.add(item);
        return null;
    }

    /**
     * Merges the sent changes into the user's footprints (action 2 deletes, else the newer
     * updatedAt wins), then answers the merged list, newest first.
     */
    private Object footprintSync(Call call) throws ApiError {
        User user = user(call);
        for (JSONObject change : Content.objects(parseArray(call.param("data")))) {
            int bookId = change.getIntValue("bookId");
            JSONObject known = user.footprints.get(bookId);
            long updatedAt = change.getLongValue("updatedAt");
            if (known != null && known.getLongValue("updatedAt") > updatedAt) {
                continue;
            }
            if (change.getIntValue("action") == 2) {
                user.footprints.remove(bookId);
            } else if (content.books.containsKey(bookId)) {
                JSONObject footprint = new JSONObject(true);
                footprint.put("chapterId", change.getIntValue("chapterId"));
                footprint.put("progress", change.getIntValue("progress"));
                footprint.put("isDone", change.getIntValue("isDone"));
                footprint.put("updatedAt", updatedAt);
                user.footprints.put(bookId, footprint);
            }
        }
        List<Map.Entry<Integer, JSONObject>> footprints = new ArrayList<>(user.footprints.entrySet());
        footprints.sort((a, b) -> Long.compare(b.getValue().getLongValue("updatedAt"), a.getValue().getLongValue("updatedAt")));
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, JSONObject> entry : footprints) {
            JSONObject book = content.books.get(entry.getKey());
            JSONObject item = new JSONObject(true);
            item.put("bookId", entry.getKey());
            item.put("bookName", book.getString("name"));
            item.put("authorName", Content.authorNames(book));
            item.put("bookCover", image(call, book.getString("cover")));
            item.putAll(entry.getValue());
            list.add(item);
        }
        return list;
    }

    /** Stores the reading and playing records and the finished marks of each book sent. */
    private Object durationSync(Call call) throws ApiError {
        User user = user(call);
        for (JSONObject book : Content.objects(parseArray(call.param("data")))) {
            int bookId = book.getIntValue("bookId");
            addRecords(user, bookId, book.getJSONArray("records"));
            if (book.getIntValue("isDone") == 1) {
                user.markDone(bookId, book.getLongValue("doneTime"), book.getLongValue("doneDuration"));
            }
        }
        return null;
    }

    private static void addRecords(User user, int bookId, JSONArray records) {
        for (JSONObject record : Content.objects(records)) {
            user.addRecord(bookId, record.getIntValue("type"), record.getLongValue("startTime"),
                    record.getLongValue("duration"));
        }
    }

    private Object bookDone(Call call) throws ApiError {
        User user = user(call);
        JSONObject book = onlineBook(call.intParam("bookId"));
        int bookId = book.getIntValue("id");
        addRecords(user, bookId, parseArray(call.param("records")));
        boolean first = call.intParam("isDone") == 1
                && user.markDone(bookId, parseLong(call.param("doneTime")), parseLong(call.param("doneDuration")));
        JSONArray tips = content.init.getJSONObject("durationConfig").getJSONArray("doneTips");
        JSONObject data = new JSONObject(true);
        data.put("doneTips", tips.getJSONObject(user.done.size() % tips.size()).getString("ch"));
        data.put("totalDuration", String.valueOf(user.totalSeconds() / 60));
        data.put("totalDurationUnit", "分钟");
        long bookSeconds = Math.max(parseLong(call.param("doneDuration")), user.bookSeconds(bookId));
        data.put("doneDuration", String.valueOf(bookSeconds / 60));
        data.put("doneDurationUnit", "分钟");
        data.put("doneScore", first ? content.init.getJSONObject("score").getIntValue("doneScore") : 0);
        data.put("shareContent", "我读完了《" + book.getString("name") + "》，一共用了" + bookSeconds / 60 + "分钟。");
        return data;
    }

    // ---- startup config and reading data ----------------------------------------------------

    private Object init(Call call) {
        JSONObject data = new JSONObject(true);
        data.put("durationConfig", content.init.getJSONObject("durationConfig"));
        JSONObject footprint = new JSONObject(true);
        footprint.putAll(content.init.getJSONObject("footprintConfig"));
        footprint.put("dataBackgroundImg", image(call, footprint.getString("dataBackgroundImg")));
        footprint.put("dataEntryImg", image(call, footprint.getString("dataEntryImg")));
        data.put("footprintConfig", footprint);
        // The mall tip names the newest product that can still be exchanged.
        JSONObject tips = new JSONObject(true);
        for (JSONObject item : content.goods.values()) {
            if (Content.isOnline(item) && state.stock.get(item.getString("id")) > 0) {
                JSONObject scoreMall = new JSONObject(true);
                scoreMall.put("id", Integer.parseInt(item.getString("id")));
                scoreMall.put("text", item.getString("name"));
                scoreMall.put("icon", image(call, item.getString("cover")));
                tips.put("scoreMall", scoreMall);
            }
        }
        data.put("tips", tips);
        JSONArray popups = new JSONArray();
        for (JSONObject popup : Content.objects(content.init.getJSONArray("popup"))) {
            JSONObject item = new JSONObject(true);
            item.putAll(popup);
            if (popup.getIntValue("style") == 2) {
                item.put("content", image(call, popup.getString("content")));
            }
            popups.add(item);
        }
        data.put("popup", popups);
        return data;
    }

    private Object briefData(Call call) throws ApiError {
        User user = user(call);
        JSONObject data = new JSONObject(true);
        data.put("todayDuration", String.valueOf(user.secondsOn(ServerState.today()) / 60));
        data.put("todayDurationUnit", "分钟");
        data.put("totalScore", String.valueOf(user.totalScore()));
        data.put("continuityDays", String.valueOf(user.continuityDays()));
        data.put("todayScoreRate", state.rates().getString(user.todayRateIndex()));
        return data;
    }

    private Object userData(Call call) throws ApiError {
        User user = user(call);
        LocalDate today = ServerState.today();
        long week = 0;
        long longest = 1;
        for (int i = 6; i >= 0; i--) {
            long seconds = user.secondsOn(today.minusDays(i));
            week += seconds;
            longest = Math.max(longest, seconds);
        }
        JSONArray days = new JSONArray();
        for (int i = 6; i >= 0; i--) {
            long seconds = user.secondsOn(today.minusDays(i));
            JSONObject day = new JSONObject(true);
            day.put("duration", String.valueOf(seconds / 60));
            day.put("date", today.minusDays(i).format(DateTimeFormatter.ofPattern("MM-dd")));
            day.put("rate", (int) (seconds * 100 / longest));
            days.add(day);
        }
        JSONArray continuity = new JSONArray();
        for (int i = 0; i < state.rates().size(); i++) {
            JSONObject day = new JSONObject(true);
            day.put("day", "第" + (i + 1) + "天");
            day.put("rate", state.rates().getString(i));
            continuity.add(day);
        }
        JSONObject data = new JSONObject(true);
        data.put("duration7Days", String.valueOf(week / 60));
        data.put("dayDuration", days);
        data.put("totalScore", user.totalScore());
        data.put("todayScoreRate", state.rates().getString(user.todayRateIndex()));
        data.put("continuityDays", String.valueOf(user.continuityDays()));
        data.put("continuityIndex", user.todayRateIndex());
        data.put("continuityInfo", continuity);
        data.put("userDays", user.secondsPerDay().size());
        data.put("doneBookCnt", user.done.size());
        data.put("collectBookCnt", user.books.size());
        data.put("collectPhraseCnt", user.phrases.size());
        data.put("collectSheetCnt", user.sheets.size());
        return data;
    }

    // ---- points mall ------------------------------------------------------------------------

    /** The product, or 30061 when there is no such product or it is offline. */
    private JSONObject onlineProduct(String productId) throws ApiError {
        JSONObject item = content.goods.get(productId);
        if (!Content.isOnline(item)) {
            throw new ApiError("30061", "商品已下架");
        }
        return item;
    }

    private Object product(Call call, String productId) throws ApiError {
        JSONObject item = onlineProduct(productId);
        JSONObject data = new JSONObject(true);
        data.put("id", item.getString("id"));
        data.put("name", item.getString("name"));
        data.put("type", item.getIntValue("type"));
        data.put("feature", item.getString("feature"));
        data.put("cover", image(call, item.getString("cover")));
        data.put("scorePrice", item.getIntValue("scorePrice"));
        data.put("originalPrice", item.getString("originalPrice"));
        data.put("description", item.getString("description"));
        data.put("delivery", item.getString("delivery"));
        int left = state.stock.get(productId);
        data.put("stock", left);
        data.put("stockDesc", left > 0 ? "仅剩" + left + "件" : "已兑完");
        JSONArray images = new JSONArray();
        for (Object name : item.getJSONArray("images")) {
            images.add(image(call, (String) name));
        }
        data.put("images", images);
        if (item.getIntValue("type") == 1) {
            JSONObject signer = item.getJSONObject("signature");
            JSONObject signature = new JSONObject(true);
            signature.put("name", signer.getString("name"));
            signature.put("avatar", image(call, signer.getString("avatar")));
            signature.put("signImg", image(call, signer.getString("signImg")));
            signature.put("detail", signer.getString("detail"));
            data.put("signature", signature);
            JSONObject book = content.books.get(item.getIntValue("book"));
            JSONObject bookInfo = bookJson(call, book, optionalUser(call));
            bookInfo.put("otherInfo", book.getJSONArray("notes"));
            bookInfo.put("paperBookInfo", paperBook(call, book));
            data.put("bookInfo", bookInfo);
        }
        return data;
    }

    /**
     * Exchanges a product for score. Refused with 30083 while an earlier order still needs its
     * address, 30080 when out of stock, 30075 when the score is too low.
     */
    private Object createOrder(Call call) throws ApiError {
        User user = user(call);
        String productId = call.param("productId");
        JSONObject item = onlineProduct(productId);
        for (JSONObject order : user.orders) {
            if (order.getIntValue("status") == 0) {
                throw new ApiError("30083", "上一笔兑换还没有填写收货地址，请先填写");
            }
        }
        if (state.stock.get(productId) <= 0) {
            throw new ApiError("30080", "库存不足");
        }
        int price = item.getIntValue("scorePrice");
        if (call.intParam("scorePrice") != price) {
            throw new ApiError("30076", "商品积分已变化，请刷新后再试");
        }
        if (user.totalScore() < price) {
            throw new ApiError("30075", "积分不足");
        }
        state.stock.put(productId, state.stock.get(productId) - 1);
        JSONObject order = new JSONObject(true);
        order.put("orderId", state.nextOrderId());
        order.put("productId", productId);
        order.put("name", item.getString("name"));
        order.put("scorePrice", price);
        order.put("date", LocalDate.now().toString());
        order.put("status", 0);
        user.orders.add(order);
        JSONObject data = new JSONObject(true);
        data.put("orderId", order.getIntValue("orderId"));
        return data;
    }

    private Object addDelivery(Call call) throws ApiError {
        User user = user(call);
        JSONObject order = null;
        for (JSONObject candidate : user.orders) {
            if (candidate.getIntValue("orderId") == call.intParam("orderId")) {
                order = candidate;
            }
        }
        if (order == null) {
            throw new ApiError("30084", "订单不存在");
        }
        if (order.getIntValue("status") != 0) {
            throw new ApiError("30085", "这笔订单已经填写过地址");
        }
        String receiver = call.param("receiver").trim();
        String mobile = call.param("mobile").trim();
        String address = call.param("address").trim();
        if (receiver.isEmpty() || address.isEmpty() || !mobile.matches("[0-9+ -]{5,20}")) {
            throw new ApiError("30086", "请填写收货人、手机号和地址");
        }
        JSONObject delivery = new JSONObject(true);
        delivery.put("receiver", receiver);
        delivery.put("mobile", mobile);
        delivery.put("email", call.param("email").trim());
        delivery.put("address", address);
        order.put("delivery", delivery);
        order.put("status", 1);
        return null;
    }

    private Object orders(Call call) throws ApiError {
        User user = user(call);
        JSONArray list = new JSONArray();
        for (int i = user.orders.size() - 1; i >= 0; i--) {
            JSONObject order = user.orders.get(i);
            JSONObject item = new JSONObject(true);
            item.put("orderId", order.getIntValue("orderId"));
            item.put("name", order.getString("name"));
            item.put("date", order.getString("date"));
            item.put("scorePrice", order.getIntValue("scorePrice"));
            item.put("status", order.getIntValue("status"));
            item.put("statusDesc", order.getIntValue("status") == 0 ? "待填写地址" : "待发货");
            list.add(item);
        }
        return list;
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** The URL of an image in the data folder, on the root the client used. */
    static String image(Call call, String name) {
        if (name == null || name.isEmpty() || name.startsWith("http")) {
            return name == null ? "" : name;
        }
        return call.root + "/images/" + name;
    }

    private static JSONArray parseArray(String text) throws ApiError {
        try {
            JSONArray array = text.isEmpty() ? new JSONArray() : JSON.parseArray(text);
            return array == null ? new JSONArray() : array;
        } catch (RuntimeException e) {
            throw new ApiError("400", "数据格式错误");
        }
    }

    private static JSONObject parseObject(String text) throws ApiError {
        try {
            JSONObject object = text.isEmpty() ? null : JSON.parseObject(text);
            return object == null ? new JSONObject() : object;
        } catch (RuntimeException e) {
            throw new ApiError("400", "数据格式错误");
        }
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
