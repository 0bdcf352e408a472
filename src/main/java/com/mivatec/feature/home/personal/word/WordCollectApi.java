/*
 * Fetches the user's collected phrases and converts the JSON "phrases" array into WordCollectItem
 * objects. It also posts a collect action for one book chapter. Both calls are synchronous network
 * requests and must run off the UI thread. loadPhrases returns null for a failed response, an
 * empty body or malformed JSON. It returns an empty list when the body parses but has no usable
 * entries, and WordCollectedActivity shows an error view for null and an empty view for an empty
 * list.
 */
package com.mivatec.feature.home.personal.word;

import android.text.TextUtils;

import com.mivatec.feature.ApiUrls;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.core.network.config.StringResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordCollectApi {

    public List<WordCollectItem> loadPhrases() {
        // The user id is part of the URL here, while postCollectAction sends it as a request
        // parameter.
        String url = ApiUrls.getCollectPhrasesUrl(AccountActions.getUserId());

        StringResponseInfo info = NetworkRequest.fetchSync(url);

        List<WordCollectItem> list = null;
        if (info != null && info.isSuccess()) {
            String body = info.getData();

            if (!TextUtils.isEmpty(body)) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(body);

                    // optJSONArray yields null when "phrases" is missing or not an array, and that
                    // case returns an empty list, not null.
                    JSONArray phrases = jsonObject.optJSONArray("phrases");

                    list = new ArrayList<>();
                    if (phrases != null && phrases.length() > 0) {
                        list = new ArrayList<>();
                        for (int i = 0, count = phrases.length(); i < count; i++) {
                            // getJSONObject throws JSONException when an element is not an object,
                            // which ends the whole parse in the catch below.
                            JSONObject phraseJson = phrases.getJSONObject(i);

                            // parsePhrase returns null for entries without "bookId", and such
                            // nulls are skipped.
                            WordCollectItem item = parsePhrase(phraseJson);
                            if (item != null) {
                                list.add(item);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // On a parse error partway through, the entries read before it are dropped
                    // and null is returned.
                    list = null;
                    e.printStackTrace();
                }

            }
        }

        return list;
    }

    /**
     * Fields missing from the JSON fall back to org.json defaults: 0 for the opt int reads and an
     * empty string for the opt string reads. For example, an entry with only "bookId" yields an
     * item whose chapter id and createTime are 0.
     */
    private WordCollectItem parsePhrase(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.has("bookId")) {
            WordCollectItem item = new WordCollectItem();
            item.setBookId(jsonObject.optInt("bookId"));
            item.setAuthor(jsonObject.optString("authorName"));
            item.setBookName(jsonObject.optString("bookName"));
            item.setCid(jsonObject.optInt("chapterId"));
            item.setContent(jsonObject.optString("goldenPhrase"));
            item.setCreateTime(jsonObject.optInt("createTime"));
            item.setShareUrl(jsonObject.optString("shareUrl"));

            return item;
        }

        return null;
    }

    /**
     * Sends userId, bookId, chapterId and action as string parameters. The meaning of each action
     * value is decided by the server.
     */
    public ResultInfo<String> postCollectAction(int bookId, int chapterId, int action) {
        String url = ApiUrls.getCollectPhraseUrl();

        Map<String, String> paramMap = new HashMap<>(4);
        paramMap.put("userId", AccountActions.getUserId());
        paramMap.put("bookId", String.valueOf(bookId));
        paramMap.put("chapterId", String.valueOf(chapterId));
        paramMap.put("action", String.valueOf(action));

        StringResponseInfo response = NetworkRequest.fetchSyncWithParams(url, paramMap);

        ResultInfo<String> result = new ResultInfo<>();

        // Code and message are copied whenever any response object comes back, and the result is
        // marked finished only for the code "200".
        if (response != null) {
            String code = response.getCode();

            result.setErrCode(response.getCode());
            result.setErrMsg(response.getMessage());

            if (TextUtils.equals(code, "200")) {
                result.setFinished(true);
            }
        }

        return result;
    }

}
