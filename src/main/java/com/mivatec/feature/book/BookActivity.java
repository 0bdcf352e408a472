/*
 * Shows the detail screen for one book. It reads the book id from the launching intent and fetches
 * the detail on a worker thread. On the UI thread it then fills the cover, texts, numbered lists
 * and the optional rankings, purchase, recommendation and book-list sections, hiding each section
 * whose data is absent. Loading is a three-step TaskManager chain: request, then bind or show an
 * error or offline state, then cache the book. bindBook stores the detail that share later reads,
 * and it registers the bottom bar for download and event-bus callbacks that onDestroy removes.
 * Analytics events are recorded on entry, on sharing and on clicks in the two lists.
 */
package com.mivatec.feature.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.bravadex.android.service.PlatformConfig;
import com.bravadex.android.service.share.OnPlatformClickListener;
import com.mivatec.core.external.SchemeRouter;
import com.mivatec.core.external.share.ShareController;
import com.mivatec.core.external.share.ShareUTInfo;
import com.mivatec.feature.FeatureHelper;
import com.mivatec.feature.ScreenLayout;
import com.mivatec.feature.bean.BookContentInfo;
import com.mivatec.feature.bean.BookDetailData;
import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.bean.BookListInfo;
import com.mivatec.feature.bookdownload.BookDownloadManager;
import com.mivatec.feature.bookdownload.DownloadChangeListener;
import com.mivatec.feature.book.view.BookBottomView;
import com.mivatec.feature.buy.BuyBookBannerView;
import com.mivatec.feature.cache.BookCacheManager;
import com.mivatec.feature.home.books.BookListDetailActivity;
import com.mivatec.feature.home.books.adapter.BookInfoAdapter;
import com.mivatec.feature.home.books.adapter.BookListAdapter;
import com.mivatec.feature.share.ShareCustomViewActivity;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActionBarAlphaScrollHandler;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.AdapterLinearLayout;
import com.melnetro.android.ui.EmptyView;
import com.melnetro.android.ui.ScrollView;
import com.melnetro.android.ui.SingleLineZoomTextView;
import com.melnetro.android.ui.menu.MenuItem;
import com.melnetro.android.ui.recyclerview.SpacesItemDecoration;
import com.melnetro.android.utils.CustomTypefaceSpan;
import com.melnetro.android.utils.StringUtils;
import com.melnetro.android.utils.TextViewUtils;
import com.melnetro.android.utils.Utility;
import com.melnetro.android.utils.event.api.EventBusWrapper;

import java.util.HashMap;
import java.util.List;

/**
 * 书籍详情页
 */

public class BookActivity extends ActionBarActivity {
    private NetImageView coverImage;
    private TextView nameText, authorText;
    private SingleLineZoomTextView introductionText;
    private TextView detailText;
    private TextView knowledgeText, populationText;
    private TextView buyBookTitle;
    private BuyBookBannerView buyBookBanner;
    private TextView moreContentTitle;
    private RecyclerView moreContentList;
    /**
     * Fully qualified because the imported BookListAdapter from the home.books package is a
     * different class, used for linkBookListAdapter.
     */
    private com.mivatec.feature.book.BookListAdapter moreContentAdapter;
    private View recommendBookTitleLine;
    private TextView recommendBookTitle;
    private AdapterLinearLayout recommendBookView;
    private BookInfoAdapter recommendBookAdapter;
    private View linkBookListTitleLine;
    private TextView linkBookListTitle;
    private AdapterLinearLayout linkBookListView;
    private BookListAdapter linkBookListAdapter;
    private BookBottomView bottomView;

    /**
     * The book id read from the "id" extra, or -1 when the intent has none. It is passed both to
     * the detail request and to the book cache.
     */
    private int mBookId;

    /**
     * Assigned only in bindBook, after a successful load. Until then share returns early.
     */
    private BookDetailData bookDetail;

    /**
     * Set in onDestroy. The UI step of loadData checks it so that a late response never touches
     * the views of a finished activity. In that case the step returns null, so the caching step
     * also does nothing.
     */
    private boolean mDestroyed;

    /**
     * Passes bookId under the same "id" key that onCreate reads back. A click on a recommended
     * book uses this to stack a new instance for that book.
     */
    public static void open(Context context, int bookId) {
        Intent intent = new Intent();
        intent.setClass(context, BookActivity.class);
        intent.putExtra("id", bookId); // bookId
        ActivityUtils.startActivitySafely(context, intent);
        ActivityUtils.setPendingTransitionLeftRight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionBarMode(ActionBarInterface.ActionBarMode.HOVER);
        setContentViewFullScreen(true);
        super.onCreate(savedInstanceState);

        // If the extra is missing, the request goes out with -1.
        mBookId = SchemeRouter.optIntExtra(getIntent(), "id", -1);

        // Must run before initView, which looks up every view by id, and before loadData, whose
        // bind step writes into those views.
        setContentView(R.layout.md_activity_book);
        initView();
        loadData();
    }

    private void initView() {
        coverImage = (NetImageView) findViewById(R.id.book_cover);

        nameText = (TextView) findViewById(R.id.book_name);
        TextViewUtils.applyYanSJWFont(nameText);

        authorText = (TextView) findViewById(R.id.book_author);

        introductionText = (SingleLineZoomTextView) findViewById(R.id.book_introduction);

        detailText = (TextView) findViewById(R.id.book_detail);

        bottomView = (BookBottomView) findViewById(R.id.book_bottom_container);

        knowledgeText = (TextView) findViewById(R.id.book_knowledge_content);
        populationText = (TextView) findViewById(R.id.book_population_content);

        buyBookTitle = (TextView) findViewById(R.id.book_buybook_title);
        buyBookBanner = (BuyBookBannerView) findViewById(R.id.book_buy_banner);

        initMoreContentList();
        initRecommendAndLinkViews();

        showActionBarShadow(false);
        setActionBarTitle("");

        TextViewUtils.applyYanSJWFont(introductionText);
        TextViewUtils.applyYanSJWFont(buyBookTitle);

        TextViewUtils.applyYanSJWFont((TextView) findViewById(R.id.book_knowledge_title));
        TextViewUtils.applyYanSJWFont((TextView) findViewById(R.id.book_population_title));
        TextViewUtils.applyYanSJWFont((TextView) findViewById(R.id.book_more_content_title));
        TextViewUtils.applyYanSJWFont((TextView) findViewById(R.id.book_recommend_book_title));
        TextViewUtils.applyYanSJWFont((TextView) findViewById(R.id.book_link_book_list_title));
    }

    /**
     * Sets up a horizontal strip of ranking items, spaced by a 4dp gap. The adapter is given the
     * screen width minus six gaps: if 4dp is 12px on a 1080px screen, that is 1080 - 72 = 1008.
     */
    private void initMoreContentList() {
        moreContentTitle = (TextView) findViewById(R.id.book_more_content_title);
        moreContentList = (RecyclerView) findViewById(R.id.book_more_content_list);
        moreContentAdapter = new com.mivatec.feature.book.BookListAdapter(this);
        moreContentList.setAdapter(moreContentAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        moreContentList.setLayoutManager(layoutManager);

        SpacesItemDecoration decoration = new SpacesItemDecoration(moreContentAdapter);
        int space = Utility.dip2px(this, 4);
        decoration.setSpaces(space, 0, space, 0);
        decoration.setFirstAndEndAddSpace(0, space * 2, space * 2);
        moreContentList.addItemDecoration(decoration);

        int containerWidth = Utility.getScreenWidth(this) - space * 6;
        moreContentAdapter.setContainerWidth(containerWidth);
    }

    private void initRecommendAndLinkViews() {
        // 新书推荐
        recommendBookTitleLine = findViewById(R.id.book_recommend_book_title_line);
        recommendBookTitle = (TextView)findViewById(R.id.book_recommend_book_title);

        recommendBookView = (AdapterLinearLayout)findViewById(R.id.book_recommend_book_view);
        recommendBookView.setOrientation(AdapterLinearLayout.VERTICAL);
        recommendBookAdapter = new BookInfoAdapter(this);
        // Opens a new detail screen for the tapped recommended book, then records the click with
        // that book's id.
        recommendBookView.setOnItemClickListener(new AdapterLinearLayout.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterLinearLayout parent, View view, int position) {
                BookInfo book = recommendBookAdapter.getBook(position);
                BookActivity.open(BookActivity.this, book.getBookID());

                HashMap<String, String> params = new HashMap<>(1);
                params.put("id", String.valueOf(book.getBookID()));
                UTRecordApi.record("page_book_detail", "sjxq_sts_book", params);
            }
        });

        // 相关书单
        linkBookListTitleLine = findViewById(R.id.book_link_book_list_title_line);
        linkBookListTitle = (TextView)findViewById(R.id.book_link_book_list_title);

        linkBookListView = (AdapterLinearLayout)findViewById(R.id.book_link_book_list_view);
        linkBookListView.setOrientation(AdapterLinearLayout.VERTICAL);
        linkBookListAdapter = new BookListAdapter(this);
        // Opens the detail of the tapped book list by its id and name, then records the click with
        // the list id.
        linkBookListView.setOnItemClickListener(new AdapterLinearLayout.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterLinearLayout parent, View view, int position) {
                BookListInfo bookListInfo = linkBookListAdapter.getBook(position);
                BookListDetailActivity.open(BookActivity.this, bookListInfo.getId(), bookListInfo.getName());

                HashMap<String, String> params = new HashMap<>(1);
                params.put("id", String.valueOf(bookListInfo.getId()));
                UTRecordApi.record("page_book_detail", "sjxq_stblist_blist", params);
            }
        });
    }

    @Override
    protected void onRetryClicked(View view) {
        // loadData itself hides the error view and shows the loading view, so retry needs no other
        // setup before super handles the click.
        loadData();
        super.onRetryClicked(view);
    }

    /**
     * The tasks run in the order they are chained, and each receives the previous task's return
     * value as preResultObject. So the network call stays off the UI thread, views are changed
     * only on it, and caching happens only after binding succeeded.
     */
    private void loadData() {
        dismissNetErrorView();
        showLoadingView(null, true, true);
        final TaskManager manager = new TaskManager("load book data");
        manager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object preResultObject) {
                // Returns a ResultInfo, or null, which the next step treats as a network error.
                return new BookDataRequest().requestBookDetail(mBookId);
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object preResultObject) {
                if (mDestroyed) {
                    return null;
                }
                ResultInfo resultInfo = (ResultInfo) preResultObject;
                BookDetailData bookDetailData = null;
                // Four outcomes. Null means a network error. A finished result with data is bound.
                // Error codes 30005 or 30003 show the offline empty view. Anything else, such as
                // an unfinished result or one with no data, shows the generic error view.
                if (resultInfo == null) {
                    // 网络错误
                    showNetError();
                } else if (resultInfo.isFinished()
                        && null != resultInfo.getResult()) {
                    bookDetailData = (BookDetailData) resultInfo.getResult();
                    bindBook(bookDetailData);
                } else if (TextUtils.equals(resultInfo.getErrCode(),"30005")
                        || TextUtils.equals(resultInfo.getErrCode(),"30003")) {
                    // The empty view parameters must be set before showEmptyView so the offline
                    // image and text are used.
                    EmptyView.Params emptyViewParams = new EmptyView.Params();
                    emptyViewParams.setImageResId(R.drawable.img_empty_offline);
                    emptyViewParams.setTextResId(R.string.book_offline);
                    setEmptyViewParams(emptyViewParams);

                    // 图书下线
                    showEmptyView();
                } else {
                    // 接口错误
                    showNetError();
                }
                // Non-null only when the book was bound. This value is what decides whether the
                // next step caches.
                return bookDetailData;
            }
        }).next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object preResultObject) {
                // Runs on a worker thread, and asks the cache manager for this book only when the
                // bound detail actually held book info.
                BookDetailData bookDetailData = (BookDetailData)preResultObject;
                if (bookDetailData != null && bookDetailData.getBookInfo() != null) {
                    // 缓存图书
                    BookCacheManager.getInstance().ensureBookCached(mBookId);
                }
                return null;
            }
        }).execute();
    }

    private void showNetError() {
        showNetErrorView();
    }

    /**
     * Fills every section from one detail object. Each optional list section is hidden when its
     * list is null or empty, and a missing purchase info hides the purchase banner. It then sets
     * up the title fade on scroll and the share menu, and records the entry event.
     */
    private void bindBook(BookDetailData bookDetail) {
        this.bookDetail = bookDetail;

        dismissLoadingView();

        BookInfo bookInfo = bookDetail.getBookInfo();

        String coverUrl = bookInfo.getCoverUrl();
        String name = bookInfo.getBookName();
        String author = bookInfo.getAuthorName();
        String advantage = StringUtils.optVal(bookInfo.getAdvantage(), "");
        String introduction = StringUtils.optVal(bookInfo.getIntroduction(), "");
        String description = bookInfo.getDescription();

        nameText.setText(name);
        authorText.setText(getResources().getString(R.string.author_name, author));

        String introductions;
        int introductionsMaxLines;
        // Joins advantage and introduction with the br string and two lines only when both are
        // non-empty. For example, an advantage of "" and an introduction of "Short" give "Short"
        // on one line. With both present, the text becomes advantage + br + introduction over two
        // lines.
        if (TextUtils.isEmpty(advantage) || TextUtils.isEmpty(introduction)) {
            introductions = advantage + introduction;
            introductionsMaxLines = 1;
        } else {
            introductions = advantage + getString(R.string.br) + introduction;
            introductionsMaxLines = 2;
        }
        // The offset and line count are set before the text, so the zoom text view lays out the
        // new text with them.
        introductionText.setTextOffset(Utility.dip2px(this, 2), introductionsMaxLines);
        introductionText.setText(introductions);
        detailText.setText(description);

        List<String> labels = bookDetail.getLabels();
        // Labels fill the knowledge text and keywords fill the population text, each as a numbered
        // list appended to the view.
        appendNumberedList(knowledgeText, labels);

        List<String> populations = bookDetail.getKeywords();
        appendNumberedList(populationText, populations);

        // The cover height is a share of the screen width from ScreenLayout. The mask is 1.5 times
        // that height. Multiplying before dividing keeps the fraction: 601 gives 1803 / 2 = 901,
        // whereas 601 * (3 / 2) in integers would give 601.
        int imageWidth = ScreenLayout.getWidthPercent(this, 0.6388889f);
        coverImage.getLayoutParams().height = imageWidth;
        coverImage.setImageUrl(coverUrl);

        View coverMask = findViewById(R.id.book_cover_mask);
        coverMask.getLayoutParams().height = imageWidth * 3 / 2;

        List<BookContentInfo> rankings = bookDetail.getRankings();
        if (rankings != null && !rankings.isEmpty()) {
            moreContentAdapter.setItems(rankings);
        } else {
            moreContentTitle.setVisibility(View.GONE);
            moreContentList.setVisibility(View.GONE);
        }

        if (bookDetail.getBuyBookInfo() == null) {
            buyBookTitle.setVisibility(View.GONE);
            buyBookBanner.setVisibility(View.GONE);
        } else {
            buyBookBanner.setNight(false);
            buyBookBanner.setPosition("book");
            buyBookBanner.setBuyBookInfo(bookDetail.getBuyBookInfo());
        }

        List<BookInfo> recommendBooks = bookDetail.getRecommendBooks();
        if (recommendBooks != null && !recommendBooks.isEmpty()) {
            recommendBookAdapter.setData(recommendBooks);
            recommendBookView.setAdapter(recommendBookAdapter);
        } else {
            recommendBookTitleLine.setVisibility(View.GONE);
            recommendBookTitle.setVisibility(View.GONE);
            recommendBookView.setVisibility(View.GONE);
        }

        List<BookListInfo> linkBookList = bookDetail.getBanners();
        if (linkBookList != null && !linkBookList.isEmpty()) {
            linkBookListAdapter.setData(linkBookList);
            linkBookListView.setAdapter(linkBookListAdapter);
        } else {
            linkBookListTitleLine.setVisibility(View.GONE);
            linkBookListTitle.setVisibility(View.GONE);
            linkBookListView.setVisibility(View.GONE);
        }

        bottomView.setData(bookInfo);
        // bottomView is cast here to add it as a download listener, and onDestroy removes the same
        // object, so both calls must stay paired.
        BookDownloadManager.getInstance().addDownloadListener((DownloadChangeListener) bottomView);
        EventBusWrapper.register(bottomView);

        getBdActionBar().setTitle(bookInfo.getBookName());

        // Enables the alpha title and scroll fading, then feeds every vertical offset of the
        // page's ScrollView into the handler, so the action bar title fades with scrolling.
        ActionBarAlphaScrollHandler alphaScrollHandler = getBdActionBar().getAlphaScrollHandler();
        alphaScrollHandler.setAlphaTitleEnable(true);
        alphaScrollHandler.setScrollEnable(true);
        ((ScrollView)findViewById(R.id.book_scroll)).setScrollChangedListener(new ScrollView.ScrollChangedListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                getBdActionBar().getAlphaScrollHandler().onScroll(y);
            }
        });

        // Id 1 is the value onOptionsMenuItemSelected checks to start sharing. Changing one means
        // changing the other.
        MenuItem shareItem = new MenuItem(this, 1, getString(R.string.share));
        shareItem.setAlwaysShow(true);
        getBdActionBar().addMenuItem(shareItem);

        // Records the entry event only after a successful bind, not when the page merely opens.
        HashMap<String, String> params = new HashMap<>(1);
        params.put("id", String.valueOf(bookDetail.getBookInfo().getBookID()));
        UTRecordApi.record("page_book_detail", "sjxq_enter", params);
    }

    /**
     * Appends one span per item to target, putting the br string after every item except the last.
     * For ["a", "b"] it appends "1.a" + br, then "2.b". The custom typeface covers only the "1."
     * and "2." prefixes. The method returns early for null or empty lists, leaving the view
     * untouched.
     */
    private void appendNumberedList(TextView target, List<String> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        int size = items.size();
        String end = getString(R.string.br);
        for (int i = 0; i < size; i++) {
            // Clearing end on the last pass stops a trailing line break after the final item.
            if (i == size - 1) {
                end = "";
            }
            String index = (i + 1) + ".";
            String itemStr = index + items.get(i) + end;
            SpannableString span = new SpannableString(itemStr);
            CustomTypefaceSpan typeFaceSpan = new CustomTypefaceSpan(TextViewUtils.getYanSJWFontName(),
                    TextViewUtils.getYanSJWTypeface());
            // Span end is index.length(), so only the number and dot get the custom typeface, not
            // the item text.
            span.setSpan(typeFaceSpan, 0, index.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            target.append(span);
        }
    }

    @Override
    public void onOptionsMenuItemSelected(com.melnetro.android.ui.menu.MenuItem item) {
        int id = item.getItemId();
        // Only the share item added in bindBook is handled. Other ids are ignored.
        if (id == 1) {
            share();
        }
    }

    /**
     * Builds the share payload from the loaded book: link, text, media title, description and
     * cover image. It returns without sharing when no detail has been bound yet.
     */
    private void share() {
        if (bookDetail == null || bookDetail.getBookInfo() == null) {
            return;
        }

        final BookInfo book = bookDetail.getBookInfo();
        ShareUTInfo shareUTInfo = new ShareUTInfo();
        // The same ShareUTInfo goes both to the controller and to ShareCustomViewActivity when the
        // image option is chosen, so both paths report the same page, data type and book id.
        shareUTInfo.setPage("book").setDataType("book").setId(book.getBookID());

        ShareController shareController = new ShareController(this);
        shareController.setShareInfo(shareUTInfo)
                .withTargetUrl(book.getShareUrl())
                .withContent(FeatureHelper.getShareBookText(this, book.getBookName(), book.getIntroduction()))
                .withMediaTitle(FeatureHelper.getShareMediaTitle(this, book.getBookName(), book.getIntroduction()))
                .withMediaDesc(FeatureHelper.getShareMediaContent(this, book.getIntroduction()))
                .withImageUrl(book.getCoverUrl());
        shareController.setCustomPlatformClickListener(new OnPlatformClickListener() {
            @Override
            public boolean onClick(PlatformConfig.PLATFORM platform) {
                // ShareController calls this only for CREATE_IMAGE and ignores the result, so the
                // other platforms keep their default handling whatever is returned.
                if (platform == PlatformConfig.PLATFORM.CREATE_IMAGE) {
                    ShareCustomViewActivity.startWithId(BookActivity.this, book.getBookID(),
                            shareUTInfo);
                }
                return true;
            }
        });
        shareController.share();
        // The share event is recorded right after share() is called, whichever platform the user
        // then chooses.
        HashMap<String, String> params = new HashMap<>(1);
        params.put("id", String.valueOf(book.getBookID()));
        UTRecordApi.record("page_book_detail", "sjxq_share", params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the flag makes any pending UI step of loadData stop. The bottom bar is then
        // detached from the event bus and the download manager it was registered with in bindBook.
        mDestroyed = true;
        EventBusWrapper.unregister(bottomView);
        BookDownloadManager.getInstance().removeDownloadListener(bottomView);
    }

}
