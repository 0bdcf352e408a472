/*
 * Builds a shareable card for a book list, showing its cover, name, counts, one row per book and a
 * QR code for the list's share link. The base class's loadData drives it. parseData reads a
 * serializable BookListDetailInfo from the intent's "data" extra off the main thread. onDataLoaded
 * then runs on the UI thread and either reports an error and closes the host activity, or binds
 * the list and reports completion. The host shares the scroll content returned by getShareView,
 * with getShareContent as its text, which stays empty until a list has been bound.
 */
package com.mivatec.feature.share.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.mivatec.feature.FeatureHelper;
import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.bean.BookListDetailInfo;
import com.mivatec.feature.home.books.adapter.BookInfoAdapter;
import com.mivatec.feature.share.QrCodeFactory;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.StringUtils;
import com.melnetro.android.utils.TextViewUtils;
import com.melnetro.android.utils.Utility;

import java.util.List;

public class BookListShareView extends ShareBaseView {

    private NetImageView coverImageView;
    private TextView nameView;
    private TextView authorView;
    private LinearLayout contentContainer;
    private BookInfoAdapter bookListAdapter;
    /**
     * Set only by bindBookList; until then getShareContent returns an empty string.
     */
    private BookListDetailInfo bookListInfo;
    private ImageView qrCodeView;
    private Context mContext;

    public BookListShareView(Context context) {
        this(context, null);
    }

    public BookListShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    @Override
    protected Object parseData(Intent bookListSerializable) {
        // Runs on a worker thread; a missing extra gives null, which onDataLoaded treats as a load
        // failure.
        return (BookListDetailInfo) bookListSerializable.getSerializableExtra("data");
    }

    @Override
    protected void onDataLoaded(Object bookList) {
        BookListDetailInfo bookListInfo = (BookListDetailInfo) bookList;
        if (bookListInfo == null) {
            // Error code 0 is the only code sent from here. The context is cast to Activity, so
            // the view has to be hosted by one, and that activity is closed after the listener is
            // told.
            prepareListener.onLoadError(0);
            ((Activity) getContext()).finish();
        } else {
            bindBookList(bookListInfo);
            prepareListener.onLoadFinish();
        }
    }

    @Override
    public View getShareView() {
        return getContentView();
    }

    @Override
    public String getShareContent() {
        return bookListInfo == null ? "" : FeatureHelper.getShareBookListText(getContext(), bookListInfo.getName());
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.md_share_book_list, this);
        coverImageView = (NetImageView) findViewById(R.id.book_cover);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverImageView.getLayoutParams();
        int width = Utility.getScreenWidth(getContext());
        // Keeps the cover at a 375:189 width-to-height ratio of the screen width; a 1080 px screen
        // gives 1080*189/375 = 544 px, since integer division drops the .32.
        layoutParams.height = width * 189 / 375;
        coverImageView.setLayoutParams(layoutParams);

        nameView = (TextView) findViewById(R.id.book_name);
        TextViewUtils.applyYanSJWFont(nameView);

        authorView = (TextView) findViewById(R.id.book_author);
        contentContainer = (LinearLayout) findViewById(R.id.share_book_content_container);
        qrCodeView = (ImageView) findViewById(R.id.share_bottom_code);
        TextView parseQrcode = (TextView) findViewById(R.id.share_parse_qrcode);
        TextViewUtils.applyYouHJWFont(parseQrcode);
    }

    public void bindBookList(BookListDetailInfo list) {
        this.bookListInfo = list;
        // Chooses between the dedicated share image and the cover URL through optVal.
        coverImageView.setImageUrl(StringUtils.optVal(list.getShareImg(), list.getCoverUrl()));
        nameView.setText(list.getName());
        // The description string is formatted with the book count first and the view count second.
        authorView.setText(getResources().getString(R.string.format_book_list_desc, list.getBookCount(), list.getViewCount()));
        List<BookInfo> bookList = list.getBookList();
        // Rows go into a plain LinearLayout instead of a recycling list, so every book's view is
        // built up front and all of them sit in the shared content.
        bookListAdapter = new BookInfoAdapter(getContext());
        if (bookList != null && !bookList.isEmpty()) {
            bookListAdapter.setData(bookList);
            int count = bookListAdapter.getCount();
            for (int i = 0; i < count; i++) {
                // No recycled view or parent is passed, so the adapter is asked for a new row at
                // each position.
                contentContainer.addView(bookListAdapter.getView(i, null, null));
            }
        } else {
            // A null or empty book list hides the whole rows section instead of leaving a blank
            // gap.
            contentContainer.setVisibility(GONE);
        }
        // The QR code encodes the list's share URL, drawn in the share_color_qr_code colour.
        qrCodeView.setImageBitmap(QrCodeFactory.createQrBitmap(list.getShareUrl(), getResources().getColor(R.color.share_color_qr_code)));
    }

    public View getContentView() {
        return findViewById(R.id.share_book_scroll_content_view);
    }

}
