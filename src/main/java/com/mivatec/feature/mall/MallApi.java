/*
 * Wraps the mall's server calls. Each public method makes a synchronous NetworkRequest, copies the
 * response code and message into a ResultInfo, and parses the JSON data only when the response
 * reports success with code "200". These calls block, so callers run them on a worker thread, as
 * GoodsExchangePresenter does. A null raw response returns an empty, unfinished ResultInfo. Parse
 * failures are handled differently: fetchGoodsDetail stays unfinished, while exchangeGoods and
 * fetchOrderList stay finished with a null result.
 */
package com.mivatec.feature.mall;

import android.text.TextUtils;

import com.mivatec.feature.ApiUrls;
import com.mivatec.feature.bean.BookContentInfo;
import com.mivatec.feature.bean.BookDetailData;
import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.book.BookDataRequest;
import com.mivatec.feature.buy.BuyBookInfo;
import com.mivatec.feature.mall.a.ExchangeAddress;
import com.mivatec.feature.mall.a.ExchangeRecord;
import com.mivatec.feature.mall.a.Points;
import com.mivatec.feature.mall.a.Product;
import com.mivatec.feature.mall.a.Signer;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.core.network.api.NetworkRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallApi {

    /*
     * 商品 API
     */

    /**
     * 获取商品详情
     */
    public ResultInfo<Product> fetchGoodsDetail(String goodsId) {
        ResultInfo<Product> resultInfo = new ResultInfo<Product>();
        // Blocks until the product detail response arrives or the request gives up with null.
        StringResponseInfo raw = NetworkRequest.fetchSync(ApiUrls.getScoreProductUrl(goodsId));
        if (raw != null) {
            String code = raw.getCode();
            resultInfo.setErrCode(raw.getCode());
            resultInfo.setErrMsg(raw.getMessage());

            String data = raw.getData();
            // A body without "id" or a malformed body parses to null and leaves the result
            // unfinished, so the caller shows its error view instead of binding null.
            if (raw.isSuccess() && TextUtils.equals(code, "200")) {
                Product product = parseGoodsDetail(data);
                resultInfo.setResult(product);
                resultInfo.setFinished(product != null);
            }
        }
        return resultInfo;
    }

    /**
     * Builds a Product from the detail JSON. It returns null for an unparseable body or one whose
     * text lacks "id".
     */
    private Product parseGoodsDetail(String detailInfo) {
        Product product;
        try {
            JSONObject detailJson = new JSONObject(detailInfo);
            // This is a substring test on the raw text, not a key test. A body with only
            // "orderId", or "id" inside a description, passes, and then optString("id") yields "".
            if (!detailInfo.contains("id")) {
                return null;
            }
            product = new Product();
            product.setId(detailJson.optString("id"));
            product.setName(detailJson.optString("name"));
            product.setType(detailJson.optInt("type"));
            product.setSubtitle(detailJson.optString("feature"));
            product.setCoverUrl(detailJson.optString("cover"));
            product.setSales(detailJson.optInt("scorePrice"));
            product.setOriginalPrice(detailJson.optString("originalPrice"));
            product.setDescription(detailJson.optString("description"));
            product.setBrand(detailJson.optString("delivery"));
            product.setLimit(detailJson.optInt("stock"));
            product.setUnit(detailJson.optString("stockDesc"));

            // A non-array "images" value gives length 0. An empty list is never set, so the
            // Product keeps whatever images it had by default.
            if (detailJson.has("images")) {
                JSONArray array = detailJson.optJSONArray("images");
                int length = array == null ? 0 : array.length();
                List<String> images = new ArrayList<String>(length);
                for (int i = 0; i < length; i++) {
                    images.add(array.optString(i));
                }
                if (!images.isEmpty()) {
                    product.setImages(images);
                }
            }

            // Only type 1 products carry a signer and book details. Other types skip both blocks.
            if (product.getType() == 1) {
                if (detailJson.has("signature")) {
                    JSONObject object = detailJson.optJSONObject("signature");
                    if (object != null) {
                        Signer signer = new Signer();
                        signer.setName(object.optString("name"));
                        signer.setAvatarUrl(object.optString("avatar"));
                        signer.setImageUrl(object.optString("signImg"));
                        signer.setDescription(object.optString("detail"));

                        product.setSigner(signer);
                    }
                }
                if (detailJson.has("bookInfo")) {
                    JSONObject object = detailJson.optJSONObject("bookInfo");
                    BookInfo bookInfo = BookDataRequest.parseBookInfo(object);
                    if (bookInfo != null) {
                        // The book info reuses the product's description, overwriting whatever
                        // parseBookInfo set.
                        bookInfo.setDescription(product.getDescription());
                        List<BookContentInfo> notes = BookDataRequest.parseNotes(object.optJSONArray("otherInfo"));
                        BuyBookInfo buyBookInfo = BookDataRequest.parseBuyBookInfo(object.optJSONObject("paperBookInfo"));

                        BookDetailData bookDetailData = new BookDetailData();
                        bookDetailData.setBookInfo(bookInfo);
                        bookDetailData.setRankings(notes);
                        bookDetailData.setBuyBookInfo(buyBookInfo);

                        product.setBookProduct(bookDetailData);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed body yields null, as a body without "id" does.
            product = null;
        }
        return product;
    }

    /**
     * Creates an exchange order, sending the product id and the score price as string form
     * parameters.
     */
    public ResultInfo<Points> exchangeGoods(String goodsId, int scorePrice) {
        ResultInfo<Points> resultInfo = new ResultInfo<Points>();
        String url = ApiUrls.getCreateOrderUrl();
        Map<String, String> params = new HashMap<String, String>(4);
        params.put("productId", goodsId);
        params.put("scorePrice", String.valueOf(scorePrice));
        StringResponseInfo raw = NetworkRequest.fetchSyncWithParams(url, params);
        if (raw != null) {
            String code = raw.getCode();
            resultInfo.setErrCode(raw.getCode());
            resultInfo.setErrMsg(raw.getMessage());

            String data = raw.getData();
            if (raw.isSuccess() && TextUtils.equals(code, "200")) {
                // Finished is set before parsing. A malformed body therefore leaves a finished
                // result with a null Points, which GoodsExchangePresenter treats as an error.
                resultInfo.setFinished(true);
                try {
                    JSONObject json = new JSONObject(data);
                    // The order id is what ends up in Points; a missing key gives 0.
                    int po = json.optInt("orderId");
                    Points result = new Points();
                    result.setPoints(po);
                    resultInfo.setResult(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultInfo;
    }

    /**
     * Sends the order id and four address fields as form parameters. Only the response status is
     * checked, and the result value is never set.
     */
    public ResultInfo<String> commitAddress(int orderId, ExchangeAddress address) {
        ResultInfo<String> resultInfo = new ResultInfo<String>();
        String url = ApiUrls.getAddDeliveryUrl();
        Map<String, String> params = new HashMap<String, String>(5);
        params.put("orderId", String.valueOf(orderId));
        params.put("receiver", address.getName());
        params.put("mobile", address.getMobile());
        params.put("email", address.getEmail());
        params.put("address", address.getAddress());
        StringResponseInfo raw = NetworkRequest.fetchSyncWithParams(url, params);
        if (raw != null) {
            String code = raw.getCode();
            resultInfo.setErrCode(raw.getCode());
            resultInfo.setErrMsg(raw.getMessage());

            if (raw.isSuccess() && TextUtils.equals(code, "200")) {
                resultInfo.setFinished(true);
            }
        }
        return resultInfo;
    }

    /**
     * Fetches the user's exchange orders as a list of ExchangeRecord.
     */
    public ResultInfo<List<ExchangeRecord>> fetchOrderList() {
        ResultInfo<List<ExchangeRecord>> resultInfo = new ResultInfo<List<ExchangeRecord>>();
        StringResponseInfo raw = NetworkRequest.fetchSync(ApiUrls.getScoreOrdersUrl());
        if (raw != null) {
            String code = raw.getCode();
            String data = raw.getData();
            resultInfo.setErrCode(raw.getCode());
            resultInfo.setErrMsg(raw.getMessage());
            if (raw.isSuccess() && TextUtils.equals(code, "200")) {
                resultInfo.setFinished(true);
                try {
                    // Entries that are not JSON objects are skipped, so the list can be shorter
                    // than the array. A data string that is not an array leaves a finished result
                    // with a null list.
                    JSONArray jsonArray = new JSONArray(data);
                    int length = jsonArray.length();
                    List<ExchangeRecord> result = new ArrayList<ExchangeRecord>(length);
                    for (int i = 0; i < length; i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        if (object != null) {
                            ExchangeRecord record = new ExchangeRecord();
                            // Server keys map as: date into setData, orderId into setPoints, and
                            // scorePrice into setScore.
                            record.setData(object.optString("date"));
                            record.setName(object.optString("name"));
                            record.setPoints(object.optInt("orderId"));
                            record.setScore(object.optInt("scorePrice"));
                            record.setStatus(object.optInt("status"));
                            record.setDescription(object.optString("statusDesc"));
                            result.add(record);
                        }
                    }
                    resultInfo.setResult(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return resultInfo;
    }
}
