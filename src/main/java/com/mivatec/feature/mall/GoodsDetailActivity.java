/*
 * Shows one mall product named by the "id" extra and lets the user exchange it for points or open
 * its book. The activity's TaskManager fetches the detail on a worker thread and handles it on the
 * UI thread. Error code "30061" shows a prepared empty view; other failures show a network error
 * view with retry. bindGoods stores the product in goods, which the click handlers and the
 * exchange error callback read later. Type 1 products get author, signer, book content and a read
 * button. The action bar hovers over the cover and fades its title in as the page scrolls.
 */
package com.mivatec.feature.mall;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.mivatec.feature.FeatureHelper;
import com.mivatec.feature.ScreenLayout;
import com.mivatec.feature.bean.BookDetailData;
import com.mivatec.feature.mall.a.Points;
import com.mivatec.feature.mall.a.Product;
import com.mivatec.feature.mall.a.Signer;
import com.mivatec.feature.mall.view.GoodsBookContentView;
import com.mivatec.feature.read.ReadBookActivity;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActionBarAlphaScrollHandler;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.EmptyView;
import com.melnetro.android.ui.ScrollView;
import com.melnetro.android.ui.dialog.AlertDialog;
import com.melnetro.android.utils.TextViewUtils;
import com.melnetro.android.utils.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsDetailActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Intent extra key; callers put the product id under it, and onCreate reads it once.
     */
    private static final String KEY_ID = "id";

    private ScrollView scrollView;
    private NetImageView coverImage;
    private TextView titleView;
    private TextView authorView;
    private TextView subtitleView;
    private TextView exchangePriceView;
    private TextView salePriceView;
    private TextView priceDescView;
    private View priceBottomLine;
    private TextView descView;
    private GoodsBookContentView bookContentView;
    private TextView moreImageTitle;
    private LinearLayout moreImageContainer;
    private LinearLayout bottomContainer;
    private TextView readButton;
    private TextView exchangeButton;
    private View bottomShadow;

    /**
     * Used both for the fetch and for the click statistics; it is null when the extra is missing.
     */
    private String goodsId;
    /**
     * Null until the first successful load; later mutated in place when an exchange reports error
     * code 1.
     */
    private Product goods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // HOVER is chosen before super.onCreate so the action bar overlays the content rather than
        // sitting above it.
        setActionBarMode(ActionBarInterface.ActionBarMode.HOVER);
        super.onCreate(savedInstanceState);

        initView();
        // Blank until bindGoods sets the product name as the title.
        setActionBarTitle("");
        goodsId = getIntent().getStringExtra(KEY_ID);

        loadData();
    }

    private void initView() {
        setContentView(R.layout.md_activity_goods);
        scrollView = (ScrollView) findViewById(R.id.goods_scroll);
        coverImage = (NetImageView) findViewById(R.id.goods_image);
        titleView = (TextView) findViewById(R.id.goods_title);
        authorView = (TextView) findViewById(R.id.goods_title_author);
        subtitleView = (TextView) findViewById(R.id.goods_title_small);
        exchangePriceView = (TextView) findViewById(R.id.goods_price_exchange);
        salePriceView = (TextView) findViewById(R.id.goods_price_sale);
        priceDescView = (TextView) findViewById(R.id.goods_price_desc);
        priceBottomLine = findViewById(R.id.goods_price_bottom_line);
        descView = (TextView) findViewById(R.id.goods_desc);
        bookContentView = (GoodsBookContentView) findViewById(R.id.goods_book_content_view);
        moreImageTitle = (TextView) findViewById(R.id.goods_more_image_title);
        moreImageContainer = (LinearLayout) findViewById(R.id.goods_more_image_container);
        bottomContainer = (LinearLayout) findViewById(R.id.goods_bottom_container);
        readButton = (TextView) findViewById(R.id.goods_button_read_book);
        exchangeButton = (TextView) findViewById(R.id.goods_button_exchange);
        bottomShadow = findViewById(R.id.goods_bottom_topshadow);

        TextViewUtils.applyYanSJWFont(titleView);
        TextViewUtils.applyYanSJWFont(moreImageTitle);

        // Set up front so the later showEmptyView for code "30061" shows this text.
        EmptyView.Params params = new EmptyView.Params();
        params.setEmptyText(R.string.good_offline);
        setEmptyViewParams(params);
    }

    private void loadData() {
        showLoadingView();
        getTaskManager().next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                MallApi api = new MallApi();

                return api.fetchGoodsDetail(goodsId);
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                ResultInfo resultInfo = (ResultInfo) o;

                // Same success rule as the other mall pages: the result must be finished and the
                // code must be "200".
                if (resultInfo.isFinished() && TextUtils.equals(resultInfo.getErrCode(), "200")) {
                    Product product = (Product) resultInfo.getResult();

                    bindGoods(product);
                } else {
                    onLoadError(resultInfo.getErrCode(), resultInfo.getErrMsg());
                }
                return null;
            }
        }).execute();
    }

    /**
     * Loading is dismissed first, then one of two views is shown. A non-empty server message is
     * also toasted, on top of either view.
     */
    private void onLoadError(String errCode, String errMsg) {
        dismissLoadingView();

        if (TextUtils.equals(errCode, "30061")) {
            showEmptyView();
        } else {
            showNetErrorView();
        }
        if (!TextUtils.isEmpty(errMsg)) {
            showToast(errMsg);
        }
    }

    @Override
    protected void onRetryClicked(final View v) {
        // The error view is dismissed before loadData shows the loading view again.
        dismissNetErrorView();
        loadData();
    }

    private void bindGoods(Product product) {
        // Kept for the click handlers; the loading view is only dismissed here or in onLoadError.
        goods = product;
        dismissLoadingView();

        // cover image
        coverImage.setImageUrl(product.getCoverUrl());
        // The cover height comes from ScreenLayout. Its top margin equals the action bar height,
        // so the cover starts below the hovering bar.
        int coverHeight = ScreenLayout.getWidth56Percent();
        coverImage.getLayoutParams().height = coverHeight;
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) coverImage.getLayoutParams();
        lp.topMargin = getBdActionBar().getHeight();

        // top title, author, subtitle
        titleView.setText(product.getName());

        // title
        setupHeader(product.getName());

        // The author is shown only for a type 1 product with book data and a non-empty author
        // name; otherwise the view is hidden.
        if (product.getType() == 1 && product.getBookProduct() != null
                && product.getBookProduct().getBookInfo() != null
                && !TextUtils.isEmpty(product.getBookProduct().getBookInfo().getAuthorName())) {
            authorView.setText(getResources().getString(R.string.author_name, product.getBookProduct().getBookInfo().getAuthorName()));
        } else {
            authorView.setVisibility(View.GONE);
        }
        // An empty or null subtitle hides the view instead of showing blank text.
        if (TextUtils.isEmpty(product.getSubtitle())) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setText(product.getSubtitle());
        }

        // score price
        exchangePriceView.setText(formatScore(product.getSales()));
        // rmb price
        salePriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        salePriceView.setText(getResources().getString(R.string.origin_price, product.getOriginalPrice()));
        // package or brand info, if book type, and has signer
        String desc = product.getBrand() + " " + product.getUnit();
        priceDescView.setText(desc);

        // content
        Signer signer = product.getSigner();
        BookDetailData bookDetail = product.getBookProduct();
        // For books, the content view replaces the plain description, and the line under the price
        // shows only when there is no signer.
        if (product.getType() == 1) {
            if (signer != null) {
                priceBottomLine.setVisibility(View.GONE);
            } else {
                priceBottomLine.setVisibility(View.VISIBLE);
            }
            bookContentView.bind(signer, bookDetail);
            bookContentView.setVisibility(View.VISIBLE);
            descView.setVisibility(View.GONE);
        } else {
            bookContentView.setVisibility(View.GONE);
            descView.setVisibility(View.VISIBLE);
            descView.setText(product.getDescription());
        }

        // bottom button
        bindButtons(product);

        // more image
        showMoreImages(product.getImages());
    }

    private void setupHeader(String title) {
        // Must run after the cover height is set above. For example, a 600 px cover on a density-3
        // screen gives 600 + 180 = 780 px as the handler's offset height.
        int stopHeight = coverImage.getLayoutParams().height + Utility.dip2px(this, 60.0f);

        // title
        setActionBarTitle(title);
        final ActionBarAlphaScrollHandler handler = getBdActionBar().getAlphaScrollHandler();
        handler.setOffsetHeight(stopHeight);
        handler.setAlphaTitleEnable(true);
        handler.setScrollEnable(true);

        scrollView.setScrollChangedListener(new ScrollView.ScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Each scroll forwards the vertical offset t, so the bar's alpha follows the
                // scroll position.
                getBdActionBar().getAlphaScrollHandler().onScroll(t);
            }
        });
    }

    private void bindButtons(Product product) {
        // The read button needs a type 1 product whose book id passes FeatureHelper.isValidId.
        // Otherwise it is hidden, and the exchange button alone gets 30 dp side margins.
        if (product.getType() == 1 && product.getBookProduct() != null
                && product.getBookProduct().getBookInfo() != null
                && FeatureHelper.isValidId(product.getBookProduct().getBookInfo().getBookID())
                ) {
            readButton.setVisibility(View.VISIBLE);
        } else {
            // 隐藏读一读按钮
            readButton.setVisibility(View.GONE);

            // 定制按钮L/R边距
            int margin = Utility.dip2px(this, 30);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) exchangeButton.getLayoutParams();
            mlp.leftMargin = margin;
            mlp.rightMargin = margin;
        }

        bottomContainer.setVisibility(View.VISIBLE);
        bottomShadow.setVisibility(View.VISIBLE);

        // A limit of 0 or less disables the button and shows the sold-out text. This method also
        // runs again from the exchange error path, so it must set every state fully each time.
        boolean buttonStatus = product.getLimit() > 0;
        exchangeButton.setEnabled(buttonStatus);
        if (buttonStatus) {
            exchangeButton.setText(getResources().getString(R.string.goods_sale_price, product.getSales()));
        } else {
            exchangeButton.setText(getResources().getString(R.string.goods_sale_out));
        }
        exchangeButton.setOnClickListener(this);

        readButton.setOnClickListener(this);
    }

    /**
     * For example, a score of 1200 makes "1200" plus the score word. Characters 0 to 3 get 27 sp
     * and the rest 13 sp, with the split taken from the digit string's length.
     */
    private SpannableString formatScore(int score) {
        String scoreStr = String.valueOf(score);

        String joinWord = scoreStr + getResources().getString(R.string.score);
        SpannableString ss = new SpannableString(joinWord);
        ss.setSpan(new AbsoluteSizeSpan(27, true), 0, scoreStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  // 设置字体大小 true为sp
        ss.setSpan(new AbsoluteSizeSpan(13, true), scoreStr.length(), joinWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  // 设置字体大小 true为sp
        return ss;
    }

    private void showMoreImages(List<String> images) {
        // Cleared first so binding a product again does not duplicate images.
        moreImageContainer.removeAllViews();
        // A null list counts as zero images, which hides both the title and the container.
        int imageCount = images == null ? 0 : images.size();
        if (imageCount <= 0) {
            moreImageTitle.setVisibility(View.GONE);
            moreImageContainer.setVisibility(View.GONE);
        } else {
            // One LayoutParams instance is shared by every image: full width, height from content,
            // with adjustViewBounds keeping each image's proportions.
            ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < imageCount; i++) {
                NetImageView imageView = new NetImageView(this);
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                moreImageContainer.addView(imageView, lp);
                imageView.setImageUrl(images.get(i));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Compares view identity, since both buttons share this activity as their listener.
        if (v == exchangeButton) {
            exchangeGoods();
            recordClick("goods_detail_exchange");
        } else if (v == readButton) {
            openReadBook();
            recordClick("goods_detail_read");
        }
    }

    /**
     * Records the click under the page name "page_goods", with the product id as the only
     * parameter.
     */
    private void recordClick(String page) {
        Map<String, String> params = new HashMap<>(1);
        params.put("id", goodsId);
        UTRecordApi.record("page_goods", page, params);
    }

    private void openReadBook() {
        // Repeats the guards used by bindButtons, except the isValidId check, so a tap before
        // loading or on a non-book product is ignored.
        if (goods == null || goods.getType() != 1
                || goods.getBookProduct() == null
                || goods.getBookProduct().getBookInfo() == null) {
            return;
        }

        ReadBookActivity.open(this, goods.getBookProduct().getBookInfo().getBookID());
    }

    private void exchangeGoods() {
        // A new presenter is made for every tap; only success and error are handled here, and the
        // address-saved callback does nothing.
        final GoodsExchangePresenter presenter = new GoodsExchangePresenter(this);
        presenter.setListener(new ExchangeCallback() {
            @Override
            public void onExchangeSuccess(Points points) {
                // A successful exchange leads straight to the address editor with the points the
                // server returned.
                presenter.showAddressEditor(points.getPoints());
            }

            @Override
            public void onExchangeError(int errorCode, String errMsg) {
                // An empty server message falls back to a generic retry text.
                String showMsg = TextUtils.isEmpty(errMsg) ? getResources().getString(R.string.exchange_fail_try) : errMsg;

                AlertDialog.Builder builder = new AlertDialog.Builder(GoodsDetailActivity.this).setTitle(R.string.exchange_fail)
                        .setMessage(showMsg)
                        .setPositiveButtonColorStyle(AlertDialog.ButtonColorStyle.BROWN);
                // Code 3 offers cancel plus a fill-address button that opens the exchange history.
                // Any other code shows a single got-it button, set as the default.
                if (errorCode == 3) {
                    builder.setNegativeButton(R.string.dialog_cancel, null)
                            .setPositiveButton(R.string.fill_address, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ExchangedHistoryActivity.start(GoodsDetailActivity.this);
                                }
                            });
                } else {
                    builder.setNegativeButton(R.string.got_it, null).setDefaultButton(DialogInterface.BUTTON_NEGATIVE);
                }
                builder.show();

                // 库存为0，展示库存不足，同时屏蔽立即兑换
                if (errorCode == 1 && goods != null) {
                    // Lowering the cached limit to 0 and rebinding disables the exchange button
                    // and shows the sold-out text, with no reload.
                    goods.setLimit(0);
                    bindButtons(goods);
                }
            }

            @Override
            public void onAddressSaved() {

            }
        });
        // goods is always set here, because bindGoods stores it before bindButtons attaches this
        // click handler.
        presenter.exchangeGoods(goods.getId(), goods.getSales());
    }
}
