/*
 * Lets the user compose a shareable image card from a ShareImageInfo in the launching intent,
 * picking a style and a colour from two horizontal lists while a card view previews the result.
 * ShareImageManager holds the current style and cover selections and is given both adapters; the
 * click handlers update it and push the chosen style or cover into the card. On share, the card is
 * captured to a bitmap and passed with statistics and text to ShareController.
 */
package com.mivatec.feature.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivatec.core.external.share.ShareController;
import com.mivatec.core.external.share.ShareImageUtils;
import com.mivatec.core.external.share.ShareUTInfo;
import com.mivatec.feature.FeatureHelper;
import com.mivatec.feature.player.PlayerActivity;
import com.mivatec.feature.read.ReadBookActivity;
import com.mivatec.feature.share.adapter.CoverAdapter;
import com.mivatec.feature.share.adapter.StyleAdapter;
import com.mivatec.feature.share.manager.ShareImageManager;
import com.mivatec.feature.share.bean.ShareImageInfo;
import com.mivatec.feature.share.view.ShareStyleView;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActivityStackManager;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.app.AppDisplayHelper;
import com.melnetro.android.app.SystemBarUtils;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.ScrollView;
import com.melnetro.android.ui.recyclerview.OnItemClickListener;
import com.melnetro.android.ui.recyclerview.SpacesItemDecoration;
import com.melnetro.android.utils.ToastUtils;
import com.melnetro.android.utils.Utility;

public class ShareContentActivity extends ActionBarActivity implements View.OnClickListener {
    private RecyclerView styleList;
    private RecyclerView colorList;
    private TextView cancelButton;
    private TextView shareButton;
    private StyleAdapter styleAdapter;
    private CoverAdapter colorAdapter;
    private ShareStyleView cardView;
    private ShareImageInfo shareInfo;
    /**
     * Copied from the share info in onCreate; every day or night choice here, including the one
     * given to ShareController, reads this field.
     */
    private boolean mIsNight;

    private ShareImageManager shareDataManager;

    /**
     * The info goes under the share_info key that onCreate reads back with getSerializableExtra,
     * so it travels as a Serializable extra.
     */
    public static void start(Context context, ShareImageInfo shareImageInfo) {
        Intent intent = new Intent(context, ShareContentActivity.class);
        intent.putExtra("share_info", shareImageInfo);
        ActivityUtils.startActivitySafely(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setContentViewFullScreen(true);
        super.onCreate(savedInstanceState);

        // check share info
        ShareImageInfo info = (ShareImageInfo) getIntent().getSerializableExtra("share_info");
        // Without share info there is nothing to render, so the activity closes at once and no
        // views or manager are created.
        if (info == null) {
            finish();
            return;
        }

        shareInfo = info;

        shareDataManager = new ShareImageManager(shareInfo);
        mIsNight = shareInfo.isNight();
        // Order matters: initView must create the adapters before bindShareData hands them to the
        // manager, and applyNightTheme uses the button and card fields that initView assigns.
        initView();
        bindShareData();
        applyNightTheme();
    }

    private void initView() {
        //设置布局
        setContentView(R.layout.md_activity_share_img);

        // 由于该页面全屏展示
        // 顾布局内的元素需要动态进行规避状态栏的处理
        ScrollView scrollView = (ScrollView) findViewById(R.id.card_scroll);
        // The layout params are edited in place, adding the status bar height to the top margin
        // from the layout, so a 10px margin with a 60px status bar becomes 70px; the other margins
        // are set to 0.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollView
                .getLayoutParams();
        lp.setMargins(0, SystemBarUtils.getStatusBarHeight() + lp.topMargin, 0, 0);

        styleList = (RecyclerView) findViewById(R.id.select_style_list);
        colorList = (RecyclerView) findViewById(R.id.select_color_list);
        cancelButton = (TextView) findViewById(R.id.select_cancel);
        shareButton = (TextView) findViewById(R.id.select_share);
        cardView = (ShareStyleView) findViewById(R.id.card_container);

        styleList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        styleAdapter = new StyleAdapter(this);
        styleList.addItemDecoration(createSpacesDecoration(styleAdapter, 7, 5));
        styleList.setAdapter(styleAdapter);

        colorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new CoverAdapter(this);
        colorList.addItemDecoration(createSpacesDecoration(colorAdapter, 6, 6));
        colorList.setAdapter(colorAdapter);

        // Clicks are forwarded by adapter position to onStyleSelected; the colour list below does
        // the same for onColorSelected.
        styleAdapter.setOnItemClickListener(new OnItemClickListener<RecyclerView.ViewHolder>() {
            @Override
            public boolean onItemClick(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, RecyclerView.ViewHolder viewHolder, int position) {
                onStyleSelected(position);
                return true;
            }
        });
        colorAdapter.setOnItemClickListener(new OnItemClickListener<RecyclerView.ViewHolder>() {
            @Override
            public boolean onItemClick(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, RecyclerView.ViewHolder viewHolder, int position) {
                onColorSelected(position);
                return true;
            }
        });

        cancelButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * Picks day or night variants for the panel background, titles, divider lines and buttons,
     * switches the card to the same mode, and shows the scroll mask only at night.
     */
    private void applyNightTheme() {
        Resources resource = getResources();
        int bgColor = mIsNight ? R.color.reader_bg_color_night : R.color.reader_bg_color_day;
        findViewById(R.id.select_container).setBackgroundColor(resource.getColor(bgColor));
        int textColor = mIsNight ? R.color.reader_text_color_night : R.color.reader_text_color_day;
        ((TextView) findViewById(R.id.select_style_title)).setTextColor(resource.getColor(textColor));
        ((TextView) findViewById(R.id.select_color_title)).setTextColor(resource.getColor(textColor));
        int lineColor = mIsNight ? R.color.reader_line_color_catalog_night : R.color.reader_line_color_catalog_day;
        findViewById(R.id.select_line).setBackgroundColor(resource.getColor(lineColor));
        findViewById(R.id.select_button_line).setBackgroundColor(resource.getColor(lineColor));
        cancelButton.setTextColor(resource.getColor(textColor));
        shareButton.setTextColor(resource.getColor(mIsNight ? R.color.text_color_book_item_button_night : R.color.text_color_book_item_button));
        cardView.setNightMode(mIsNight);
        findViewById(R.id.card_scroll_mask).setVisibility(
                mIsNight ? View.VISIBLE : View.GONE);
    }

    /**
     * The adapters and night flag are handed to the manager before refresh is called; the card
     * then takes the style and cover the manager reports as selected after that refresh.
     */
    private void bindShareData() {
        shareDataManager.setAdapters(styleAdapter, colorAdapter);
        shareDataManager.setNight(mIsNight);
        shareDataManager.refresh();

        //设置卡片数据
        cardView.setData(shareInfo);
        cardView.setStyleOption(shareDataManager.getSelectedStyle());
        cardView.setStyleConfig(shareDataManager.getSelectedCover());
    }

    /**
     * Each item gets half the interval on its left and on its right, so neighbours end up one
     * interval apart. Integer halving drops an odd pixel: if dip2px yields 15, each side gets 7
     * and the gap between items is 14. Vertical spacing is zero, and the edge margin goes to
     * setFirstAndEndAddSpace.
     */
    private SpacesItemDecoration createSpacesDecoration(RecyclerView.Adapter adapter, int interval, int margin) {
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(adapter);
        int intervalInPix = Utility.dip2px(this, interval);
        int marginInPix = Utility.dip2px(this, margin);
        spacesItemDecoration.setSpaces(intervalInPix / 2, 0, intervalInPix / 2, 0);
        spacesItemDecoration.setFirstAndEndAddSpace(0, marginInPix, marginInPix);
        return spacesItemDecoration;
    }

    /**
     * 样式被选择时的响应函数
     *
     * @param position
     */
    private void onStyleSelected(final int position) {
        // The manager records the new style and the card takes the style item at that position
        // from the adapter. The cover is then re-read from the manager rather than from the colour
        // adapter.
        shareDataManager.selectStyle(position);
        cardView.setStyleOption(styleAdapter.getItems().get(position));
        //切换样式的时候，修改背景色布局也要相应的变成对应值
        cardView.setStyleConfig(shareDataManager.getSelectedCover());
    }

    /**
     * 颜色被选择时的响应函数
     *
     * @param position
     */
    private void onColorSelected(final int position) {
        // The adapter's selection changes and the whole list is redrawn so the highlight moves.
        // The manager records the same position, which shareImage later reports.
        colorAdapter.setSelectedPosition(position);
        shareDataManager.selectCover(position);
        colorAdapter.notifyDataSetChanged();
        cardView.setStyleConfig(colorAdapter.getItems().get(position));
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            finish();
        } else if (v == shareButton) {
            shareImage();
        }
    }

    /**
     * Captures the card as it is currently drawn, so the image reflects the last chosen style and
     * colour.
     */
    private void shareImage() {
        Bitmap contentBitmap = ShareImageUtils.captureView(cardView);
        // 如果生成海报失败, 不显示分享面板
        if (contentBitmap == null) {
            ToastUtils.showToast("生成海报失败");
            return;
        }
        // The statistics record the page, ID, cid and the style and colour positions taken from
        // the manager.
        ShareUTInfo shareUTInfo = new ShareUTInfo();
        // TYPE_GOLD is reported as "word"; any other type is reported as "content".
        shareUTInfo.setPage(shareInfo.getPage()).setDataType(shareInfo.getType() == ShareImageInfo.TYPE_GOLD ? "word" : "content")
                .setId(shareInfo.getID()).setCid(shareInfo.getCid())
                .setImgStyle(shareDataManager.getSelectedStylePosition())
                .setImgColor(shareDataManager.getSelectedCoverPosition());
        // Passes the full bitmap, a scaled-down thumbnail, and share text, media title and
        // description built from the book name and introduction. setFinishAfterShare(true) asks
        // the controller to close this screen after sharing.
        new ShareController(this)
                .setShareInfo(shareUTInfo)
                .setFinishAfterShare(true)
                .withBitmap(contentBitmap)
                .withContent(FeatureHelper.getShareWordText(this, shareInfo.getBookName()))
                .withMediaTitle(FeatureHelper.getShareMediaTitle(this, shareInfo.getBookName(), shareInfo.getIntroduction()))
                .withMediaDesc(FeatureHelper.getShareMediaContent(this, shareInfo.getIntroduction()))
                .withNightMode(mIsNight)
                .withBigIcon(shareInfo.isBigIcon())
                .withBitmapThumb(ShareImageUtils.scaleDownBitmap(contentBitmap))
                .share();


    }

    @Override
    protected void onResume() {
        // When the activity just below this one in the stack is a reader or player screen, night
        // mode is switched on before super.onResume. Otherwise the display mode is left unchanged.
        Activity activity = ActivityStackManager.getPreviousActivity(this);
        if (activity != null && (activity instanceof ReadBookActivity
                        || activity instanceof PlayerActivity)) {
            AppDisplayHelper.setNightMode(true);
        }
        super.onResume();
    }
}
