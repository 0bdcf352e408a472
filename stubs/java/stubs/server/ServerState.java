/*
 * Part of the stand-in server (see StubServer): the per-user state it keeps in memory (accounts
 * and sessions, collections, footprints, reading time, finished books, orders) and the goods'
 * stock, feedback and sheet views.
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/** Everything the server changes while it runs. Callers hold the lock of this object. */
public class ServerState {
    final Content content;
    final File imageDir;
    final Map<String, User> sessions = new HashMap<>();
    final Map<String, User> usersByLogin = new HashMap<>();
    final Map<String, Integer> stock = new HashMap<>();
    final Map<Integer, Integer> sheetViews = new HashMap<>();
    final List<JSONObject> feedback = new ArrayList<>();
    private int nextUserId = 10001;
    private int nextOrderId = 5001;

    ServerState(Content content, File imageDir) {
        this.content = content;
        this.imageDir = imageDir;
        for (JSONObject item : content.goods.values()) {
            stock.put(item.getString("id"), item.getIntValue("stock"));
        }
    }

    // ---- comment area: book comments (each with its replies) by book id, oldest first ----
    final Map<String, List<JSONObject>> comments = new HashMap<>();
    private int nextCommentId = 1;

    int nextCommentId() {
        return nextCommentId++;
    }

    /** A book's stored comments, oldest first; each holds its replies under "replies". */
    public synchronized List<JSONObject> comments(String bookId) {
        List<JSONObject> list = comments.get(bookId);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
    }

    // subscriptions: the tag ids the user with this id chose, empty for an unknown user
    public synchronized Set<String> subscribeTags(String userId) {
        for (User user : sessions.values()) {
            if (user.id.equals(userId)) {
                return new LinkedHashSet<>(user.tags);
            }
        }
        return new LinkedHashSet<>();
    }

    /** Stored feedback: userId, content and time of each, with the API's type or the feedback page's parameters. */
    public synchronized List<JSONObject> feedback() {
        return new ArrayList<>(feedback);
    }

    /**
     * Finds or creates the user for a login key (the device for an anonymous activation, the
     * source and openId for a third-party login) and gives it a new token, ending its old one.
     */
    User login(String loginKey, int source, String openId) {
        User user = loginKey == null ? null : usersByLogin.get(loginKey);
        if (user == null) {
            user = new User(String.valueOf(nextUserId++), source, openId);
            if (loginKey != null) {
                usersByLogin.put(loginKey, user);
            }
        }
        if (user.token != null) {
            sessions.remove(user.token);
        }
        user.token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(user.token, user);
        return user;
    }

    /** Ends a session; false when the token is not a live session of that user. */
    boolean logout(String userId, String token) {
        User user = sessions.get(token);
        if (user == null || !user.id.equals(userId)) {
            return false;
        }
        sessions.remove(token);
        user.token = null;
        return true;
    }

    int nextOrderId() {
        return nextOrderId++;
    }

    /** Number of users who collected each book. */
    Map<Integer, Integer> bookCollectCounts() {
        Map<Integer, Integer> counts = new HashMap<>();
        for (User user : usersByLogin.values()) {
            for (Integer bookId : user.books.keySet()) {
                counts.put(bookId, counts.getOrDefault(bookId, 0) + 1);
            }
        }
        return counts;
    }

    /** One account with its collections, footprints, reading records, finished books and orders. */
    class User {
        final String id;
        final int source;
        final String openId;
        final long createdAt = now();
        String token;
        String nickName = "";
        String headImg = "";
        final Map<Integer, Long> books = new LinkedHashMap<>();
        final Map<Integer, Long> sheets = new LinkedHashMap<>();
        /** Collected golden phrases, keyed "bookId:chapterId". */
        final Map<String, Long> phrases = new LinkedHashMap<>();
        final Map<Integer, JSONObject> footprints = new HashMap<>();
        /** Reading and playing records keyed "bookId:type:startTime"; values are seconds read. */
        final Map<String, Long> records = new HashMap<>();
        final Map<String, Long> recordStarts = new HashMap<>();
        /** Finished books: book id to {doneTime, doneDuration} in seconds. */
        final Map<Integer, long[]> done = new LinkedHashMap<>();
        final List<JSONObject> orders = new ArrayList<>();
        /** Recharge orders made through /andapi/andpay/create: orderId, modeId, itemId, time; none is paid. */
        final List<JSONObject> recharges = new ArrayList<>();
        /** Balance, spent on books bought in the reader; only a completed recharge would credit it. */
        float balance;
        // subscriptions: followed WeMedia account ids and the chosen tag ids (Subscribe)
        final Set<String> follows = new LinkedHashSet<>();
        final Set<String> tags = new LinkedHashSet<>();

        User(String id, int source, String openId) {
            this.id = id;
            this.source = source;
            this.openId = openId;
        }

        /** Adds a record unless the same record (book, type, start) came before. */
        void addRecord(int bookId, int type, long startTime, long duration) {
            String key = bookId + ":" + type + ":" + startTime;
            if (duration > 0 && !records.containsKey(key)) {
                records.put(key, duration);
                recordStarts.put(key, startTime);
            }
        }

        /** Marks a book finished; true the first time. */
        boolean markDone(int bookId, long doneTime, long doneDuration) {
            if (done.containsKey(bookId)) {
                return false;
            }
            done.put(bookId, new long[]{doneTime > 0 ? doneTime : now(), doneDuration});
            return true;
        }

        /** Seconds read per day, oldest day first. */
        TreeMap<LocalDate, Long> secondsPerDay() {
            TreeMap<LocalDate, Long> days = new TreeMap<>();
            for (Map.Entry<String, Long> record : records.entrySet()) {
                LocalDate day = day(recordStarts.get(record.getKey()));
                days.put(day, days.getOrDefault(day, 0L) + record.getValue());
            }
            return days;
        }

        long secondsOn(LocalDate day) {
            return secondsPerDay().getOrDefault(day, 0L);
        }

        long totalSeconds() {
            long total = 0;
            for (Long seconds : records.values()) {
                total += seconds;
            }
            return total;
        }

        long bookSeconds(int bookId) {
            long total = 0;
            for (Map.Entry<String, Long> record : records.entrySet()) {
                if (record.getKey().startsWith(bookId + ":")) {
                    total += record.getValue();
                }
            }
            return total;
        }

        /** Reading days in a row up to yesterday (today not counted). */
        int streakBeforeToday() {
            TreeMap<LocalDate, Long> days = secondsPerDay();
            int streak = 0;
            LocalDate day = today().minusDays(1);
            while (days.getOrDefault(day, 0L) > 0) {
                streak++;
                day = day.minusDays(1);
            }
            return streak;
        }

        /** Reading days in a row, today included when read today. */
        int continuityDays() {
            return streakBeforeToday() + (secondsOn(today()) > 0 ? 1 : 0);
        }

        /** Index into the continuity rates for today. */
        int todayRateIndex() {
            return streakBeforeToday() % rates().size();
        }

        /**
         * Score earned: each reading day's minutes (up to the daily cap) times that day's
         * continuity rate, plus the score for each finished book; less the score spent on orders.
         */
        int totalScore() {
            JSONObject rules = content.init.getJSONObject("score");
            double earned = 0;
            int streak = 0;
            LocalDate previous = null;
            for (Map.Entry<LocalDate, Long> day : secondsPerDay().entrySet()) {
                streak = previous != null && previous.plusDays(1).equals(day.getKey()) ? streak + 1 : 1;
                previous = day.getKey();
                long minutes = Math.min(day.getValue() / 60, rules.getIntValue("dailyMinuteCap"));
                double rate = Double.parseDouble(rates().getString((streak - 1) % rates().size()));
                earned += minutes * rules.getIntValue("minuteScore") * rate;
            }
            earned += done.size() * rules.getIntValue("doneScore");
            int spent = 0;
            for (JSONObject order : orders) {
                spent += order.getIntValue("scorePrice");
            }
            return (int) earned - spent;
        }
    }

    JSONArray rates() {
        return content.init.getJSONObject("score").getJSONArray("continuityRates");
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static LocalDate today() {
        return LocalDate.now(ZoneId.systemDefault());
    }

    static LocalDate day(long epochSeconds) {
        return Instant.ofEpochSecond(epochSeconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
