/*
 * Builds the fixed list of personal-page rows and fills the score-mall row from the red-dot tree.
 * buildItems clears and refills one list on each call, so every caller holds the same list object,
 * and it changes on the next call. applyScoreMallExtras runs while the list is built and again
 * from PersonalView whenever the score_mall red dot changes. It resets the row before copying
 * goods data, so earlier data never lingers.
 */
package com.mivatec.feature.home.personal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mivatec.feature.action.model.MallGoodsInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.reddot.FlagRedDotNode;
import com.melnetro.android.ui.reddot.RedDotManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 本类实现的是“我的”页的item信息的提供，负责向“我的”页中提供item信息
 */
public class ItemInfoProvider {

    /**
     * One list owned by this provider and handed to the adapter by reference, so refilling it here
     * changes what the adapter shows.
     */
    private List<ItemInfo> items = new ArrayList<>();

    /**
     * Returns null for a null context. The adapter treats a null list as zero rows.
     */
    public List<ItemInfo> buildItems(Context context) {
        if (context == null) {
            return null;
        }

        if (items != null) {
            items.clear();
        }

        //积分商城
        items.add(applyScoreMallExtras(
                new ItemInfo()
                        .setType(ItemInfo.ItemType.STORE_MALL)
                        .setTitle(context.getResources().getString(R.string.score_mall))
                        .setArrowVisible(true)
                        .setBottomLineType(ItemInfo.ItemBottomLineType.NONE)
        ));

        //下载
        items.add(new ItemInfo().setType(ItemInfo.ItemType.DOWNLOAD)
                .setTitle(context.getResources().getString(R.string.my_download))
                .setArrowVisible(true)
                .setTopLineVisible(true)
                .setBottomLineType(ItemInfo.ItemBottomLineType.NONE));
        //我的收藏
        items.add(new ItemInfo().setType(ItemInfo.ItemType.COLLECTION_BOOK)
                .setTitle(context.getResources().getString(R.string.my_collection))
                .setArrowVisible(true)
                .setTopLineVisible(true)
                .setBottomLineType(ItemInfo.ItemBottomLineType.NONE));
        //收藏书单
        items.add(new ItemInfo().setType(ItemInfo.ItemType.COLLECTION_BOOK_LIST)
                .setTitle(context.getResources().getString(R.string.my_collection_book_list))
                .setArrowVisible(true)
                .setTopLineVisible(true)
                .setBottomLineType(ItemInfo.ItemBottomLineType.NONE));
        //金句收藏
        items.add(new ItemInfo().setType(ItemInfo.ItemType.COLLECTION_GOLD_WORD)
                        .setTitle(context.getResources().getString(R.string.my_collection_gold))
                        .setArrowVisible(true)
                        .setTopLineVisible(true)
                        .setBottomLineType(ItemInfo.ItemBottomLineType.NONE));
        //推荐给朋友
        items.add(new ItemInfo().setType(ItemInfo.ItemType.RECOMMEND_APP)
                .setTitle(context.getResources().getString(R.string.my_recommend))
                .setArrowVisible(true)
                .setTopLineVisible(true)
                .setBottomLineType(ItemInfo.ItemBottomLineType.NONE));
        //设置
        items.add(new ItemInfo().setType(ItemInfo.ItemType.SETTINGS)
                .setTitle(context.getResources().getString(R.string.setting))
                .setArrowVisible(true)
                .setTopLineVisible(true)
                .setBottomLineType(ItemInfo.ItemBottomLineType.NONE));

        // Rows appear on screen below the header in the order they are added here: score mall
        // first, settings last.
        return items;
    }

    /**
     * 为积分商城入口应用额外的扩展数据
     */
    public ItemInfo applyScoreMallExtras(ItemInfo itemInfo) {
        // Reset first to -1 and null. If the node or its extras are gone, the row then shows no
        // detail text or image left over from an earlier call.
        itemInfo.setId(-1);
        itemInfo.setDetail(null);
        itemInfo.setImageUrl(null);

        // This key must match the one PersonalView registers its red-dot observer on, or updates
        // and data drift apart.
        FlagRedDotNode node = RedDotManager.getInstance().findNodeByKey("score_mall");
        if (node != null) {
            Object[] objects = node.getExtras();
            // Only the first extra is used. The cast below expects a MallGoodsInfo, and any other
            // type throws ClassCastException.
            if (objects != null && objects.length > 0) {
                //取第一个额外数据
                MallGoodsInfo goodsInfo = (MallGoodsInfo) objects[0];

                //将额外数据设置到itemInfo
                itemInfo.setId(goodsInfo.getId());
                // The goods title becomes the row's detail text, and the image URL becomes the
                // row's network image in PersonalItemView.
                itemInfo.setDetail(goodsInfo.getTitle());
                itemInfo.setImageUrl(goodsInfo.getImageUrl());
            }
        }

        // Returns the same instance it was given, changed in place, so the adapter's existing
        // entry is updated without being replaced.
        return itemInfo;
    }

    /**
     * True only when the activity, the item and the item's intent are all non-null.
     */
    public boolean canNavigate(Activity activity, ItemInfo itemInfo) {
        return itemInfo != null && itemInfo.getIntent() != null && activity != null;
    }

    /**
     * 读取点击项的统计字段（暂未上报）
     */
    public void trackItem(ItemInfo itemInfo) {
        // A null item is ignored.
        if (itemInfo == null) {
            return;
        }

        String statKey = itemInfo.getStatKey();
        String statValue = itemInfo.getStatValue();

        if (!TextUtils.isEmpty(statKey)) {
        }

        if (!TextUtils.isEmpty(statValue)) {
        }
    }
}
