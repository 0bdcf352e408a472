/*
 * Book section of a goods page. bind takes a Signer and a BookDetailData and fills or hides four
 * parts: the signer card, the intro and description texts, the buy banner, and a horizontal list
 * of more books. Each part whose data is null or empty is set to GONE. Nothing in this view sets a
 * part back to VISIBLE, so a later bind with full data does not restore a part that an earlier
 * bind hid.
 */
package com.mivatec.feature.mall.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.bean.BookContentInfo;
import com.mivatec.feature.bean.BookDetailData;
import com.mivatec.feature.book.BookListAdapter;
import com.mivatec.feature.buy.BuyBookBannerView;
import com.mivatec.feature.mall.a.Signer;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.SingleLineZoomTextView;
import com.melnetro.android.ui.recyclerview.SpacesItemDecoration;
import com.melnetro.android.utils.StringUtils;
import com.melnetro.android.utils.TextViewUtils;
import com.melnetro.android.utils.Utility;

import java.util.List;

public class GoodsBookContentView extends LinearLayout {

    private BookSignView signView;
    private SingleLineZoomTextView introView;
    private TextView detailView;

    private TextView buyTitleView;
    private BuyBookBannerView buyBannerView;

    private TextView moreTitleView;
    private RecyclerView moreListView;
    private BookListAdapter adapter;

    public GoodsBookContentView(Context context) {
        this(context, null);
    }

    public GoodsBookContentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoodsBookContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_goods_content_book, this);

        signView = findViewById(R.id.goods_author_sign_view);

        introView = findViewById(R.id.book_introduction);
        detailView = findViewById(R.id.book_detail);

        buyTitleView = findViewById(R.id.book_buybook_title);
        buyBannerView = findViewById(R.id.book_buy_banner);

        moreTitleView = findViewById(R.id.book_more_content_title);
        moreListView = findViewById(R.id.book_more_content_list);

        TextViewUtils.applyYanSJWFont(introView);
        TextViewUtils.applyYanSJWFont(buyTitleView);
        TextViewUtils.applyYanSJWFont(moreTitleView);
    }

    public void bind(Signer signer, BookDetailData bookData) {
        if (signer != null) {
            signView.bind(signer);
        } else {
            signView.setVisibility(GONE);
        }

        // Null bookData and a null BookInfo take the same path, which hides both the intro and the
        // description.
        BookInfo bookInfo = bookData == null ? null : bookData.getBookInfo();
        if (bookInfo != null) {
            String advantage = StringUtils.optVal(bookInfo.getAdvantage(), "");
            String intro = StringUtils.optVal(bookInfo.getIntroduction(), "");
            if (TextUtils.isEmpty(advantage) && TextUtils.isEmpty(intro)) {
                introView.setVisibility(GONE);
            } else {
                String result;
                int maxLine;
                // With only one text present, the result is that text alone with maxLine 1; for
                // example, advantage "A" and an empty intro give "A". With both present, the br
                // string joins them and maxLine is 2.
                if (TextUtils.isEmpty(advantage) || TextUtils.isEmpty(intro)) {
                    result = advantage + intro;
                    maxLine = 1;
                } else {
                    result = advantage + getResources().getString(R.string.br) + intro;
                    maxLine = 2;
                }
                // The 2dp offset is converted to pixels for the device density before it is passed
                // along.
                introView.setTextOffset(Utility.dip2px(getContext(), 2), maxLine);
                introView.setText(result);
            }
            if (!TextUtils.isEmpty(bookInfo.getDescription())) {
                detailView.setText(bookInfo.getDescription());
            } else {
                detailView.setVisibility(GONE);
            }
        } else {
            detailView.setVisibility(GONE);
            introView.setVisibility(GONE);
        }

        if (bookData != null && bookData.getBuyBookInfo() != null) {
            buyBannerView.setBuyBookInfo(bookData.getBuyBookInfo());
        } else {
            // The title is hidden together with the banner, so it never shows without one.
            buyTitleView.setVisibility(GONE);
            buyBannerView.setVisibility(GONE);
        }

        List<BookContentInfo> bookInfoList = bookData == null ? null : bookData.getRankings();
        // An empty rankings list hides the title and list just as a null one does.
        if (bookInfoList == null || bookInfoList.isEmpty()) {
            moreTitleView.setVisibility(GONE);
            moreListView.setVisibility(GONE);
        } else {
            // The adapter is created only here, so it stays null when there are no rankings. Each
            // call that reaches this branch creates a new adapter and adds another item
            // decoration.
            initMoreList();
            adapter.setItems(bookInfoList);
        }
    }

    /**
     * Sets up the horizontal list. Each item gets 4dp on its left and right,
     * setFirstAndEndAddSpace receives 0, 8dp and 8dp, and the adapter is given the screen width
     * minus 24dp.
     */
    private void initMoreList() {
        adapter = new BookListAdapter(getContext());
        moreListView.setAdapter(adapter);

        LinearLayoutManager manager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        moreListView.setLayoutManager(manager);

        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(adapter);
        int dp4 = Utility.dip2px(getContext(), 4);
        spacesItemDecoration.setSpaces(dp4, 0, dp4, 0);
        spacesItemDecoration.setFirstAndEndAddSpace(0, 2 * dp4, 2 * dp4);
        moreListView.addItemDecoration(spacesItemDecoration);

        // For example, on a 1080px-wide screen at 3x density, dp4 is 12px, so the adapter receives
        // 1080 - 72 = 1008px.
        int containerWidth = Utility.getScreenWidth(getContext()) - 6 * dp4;
        adapter.setContainerWidth(containerWidth);
    }
}
