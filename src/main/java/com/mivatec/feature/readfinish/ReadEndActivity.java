/*
 * Shows the end-of-book screen for the ReadEndInfo passed in the launch intent: a finish card, an
 * optional buy-book banner, a recommended-book list and a top bar with back, collect and share
 * buttons. onCreate finds the views, then binds data only if the extra is present, otherwise it
 * closes at once. bindData themes every section for day or night, wires the top bar, and starts a
 * background load whose result fills the recommendation list on the UI thread. Scrolling fades the
 * top bar from transparent to the page colour, and collect state is kept in step through
 * CollectState events from the event bus.
 */
package com.mivatec.feature.readfinish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.service.PlatformConfig;
import com.bravadex.android.service.share.OnPlatformClickListener;
import com.mivatec.core.external.share.ShareController;
import com.mivatec.core.external.share.ShareUTInfo;
import com.mivatec.feature.FeatureHelper;
import com.mivatec.feature.book.BookActivity;
import com.mivatec.feature.book.BookDataRequest;
import com.mivatec.feature.book.CollectHelper;
import com.mivatec.feature.book.CollectState;
import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.buy.BuyBookBannerView;
import com.mivatec.feature.buy.BuyBookInfo;
import com.mivatec.feature.UiConstants;
import com.mivatec.feature.home.books.adapter.BookInfoAdapter;
import com.mivatec.feature.read.ReadBookActivity;
import com.mivatec.feature.read.setting.ReaderSettings;
import com.mivatec.feature.readfinish.bean.ReadEndInfo;
import com.mivatec.feature.readfinish.view.ReadFinishCardView;
import com.mivatec.feature.share.ShareCustomViewActivity;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActivityStackManager;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.app.SystemBarUtils;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.AdapterLinearLayout;
import com.melnetro.android.ui.ScrollView;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.UIUtils;
import com.melnetro.android.utils.TextViewUtils;
import com.melnetro.android.utils.event.Subscribe;
import com.melnetro.android.utils.event.api.EventBusWrapper;

import java.util.HashMap;
import java.util.List;

/**
 * Handles clicks for its own three top-bar buttons, telling them apart by identity in onClick.
 */
public class ReadEndActivity extends ActionBarActivity implements View.OnClickListener {

    private View topContainer;
    private ImageView backButton;
    private TextView collectButton;
    private TextView shareButton;
    private View topLine;
    private ScrollView scrollView;
    private ImageView readEndTitleImage;
    private ImageView topBgImage;
    private ReadFinishCardView readFinishCardView;
    private BuyBookBannerView buyBookBanner;
    private AdapterLinearLayout recommendBookView;
    private TextView recommendBookTitle;
    private TextView buyBookBannerTitle;

    /**
     * Colour endpoints for the top-bar fade, set in setupScrollColors from the night flag;
     * applyScrollRatio blends from start to end.
     */
    private int gradientStartTextColor;
    private int gradientEndTextColor;
    private int gradientStartBgColor;
    private int gradientEndBgColor;

    private ReadEndInfo readEndInfo;
    private CollectHelper.Callback collectListener;

    private BookInfoAdapter recommendAdapter;
    /**
     * Last applied clamped ratio; starting at -1 makes the first scroll event differ by more than
     * the 0.01 threshold, so it is always applied.
     */
    private float lastScrollRatio = -1;

    /**
     * Entry point for callers: the info travels as a Serializable extra under "readEndInfo", the
     * same key onCreate reads back.
     */
    public static void start(Context context, @NonNull ReadEndInfo readEndInfo) {
        Intent intent = new Intent(context, ReadEndActivity.class);
        intent.putExtra("readEndInfo", readEndInfo);
        ActivityUtils.startActivitySafely(context, intent);
        ActivityUtils.setPendingTransitionTopBottom();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.md_activity_read_finish);

        initView();

        // Without the extra there is nothing to show, so the activity finishes before registering
        // on the event bus or logging the show event.
        readEndInfo = (ReadEndInfo) getIntent().getSerializableExtra("readEndInfo");
        if (readEndInfo != null) {
            bindData();
            // Registered only after bindData, so CollectState events never arrive before the
            // collect button and book info are set up.
            EventBusWrapper.register(this);
            recordUtEvent("end_show");
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusWrapper.unregister(this);
    }

    /**
     * Only looks up views and fixes their layout for the status bar; it reads no book data, so it
     * can run before the intent extra is checked.
     */
    private void initView() {
        topContainer = findViewById(R.id.top_container);
        backButton = findViewById(R.id.top_left_back);
        collectButton = findViewById(R.id.top_collect);
        shareButton = findViewById(R.id.top_share);
        topLine = findViewById(R.id.top_line);
        scrollView = findViewById(R.id.scroll_view);
        readEndTitleImage = findViewById(R.id.read_end_title);
        topBgImage = findViewById(R.id.top_bg_image);
        readFinishCardView = findViewById(R.id.read_data_view);
        buyBookBannerTitle = findViewById(R.id.buy_book_banner_title);
        buyBookBanner = findViewById(R.id.buy_book_banner);
        recommendBookTitle = findViewById(R.id.recommend_book_title);
        recommendBookView = findViewById(R.id.recommend_book_view);
        // The recommendation section starts hidden and is shown only by showRecommendBooks when at
        // least one book comes back.
        recommendBookTitle.setVisibility(View.GONE);
        recommendBookView.setVisibility(View.GONE);

        int statusBarHeight = SystemBarUtils.getStatusBarHeight();
        // With a status bar of height h, the top bar grows by h and is padded down by h, so its
        // buttons keep their height below the status bar while its background extends behind it.
        if (statusBarHeight > 0) {
            RelativeLayout.LayoutParams topContainerLp = (RelativeLayout.LayoutParams) topContainer.getLayoutParams();
            topContainerLp.height += statusBarHeight;
            topContainer.setPadding(0, statusBarHeight, 0, 0);
            // 标题头需要随着状态栏高度调整
            RelativeLayout.LayoutParams titleLP = (RelativeLayout.LayoutParams) readEndTitleImage.getLayoutParams();
            titleLP.topMargin += statusBarHeight;
        }

        TextViewUtils.applyYanSJWFont(buyBookBannerTitle);
        TextViewUtils.applyYanSJWFont(recommendBookTitle);
    }

    /**
     * Must run after initView and after readEndInfo is set. The adapter is created first because
     * the night flag is applied to it here and loadRecommendBooks later hands books to it.
     */
    private void bindData() {
        recommendAdapter = new BookInfoAdapter(this);

        boolean isNight = readEndInfo.isNightMode();
        topBgImage.setImageResource(isNight ? R.drawable.img_read_finish_bg_night : R.drawable.img_read_finish_bg_day);
        readEndTitleImage.setImageResource(isNight ? R.drawable.img_read_finish_title_night : R.drawable.img_read_finish_title_day);
        readFinishCardView.setNightMode(isNight);
        buyBookBanner.setNight(isNight);

        int textColor = getResources().getColor(isNight ? R.color.n_h1 : R.color.h1);
        buyBookBannerTitle.setTextColor(textColor);
        recommendBookTitle.setTextColor(textColor);

        recommendAdapter.setNightMode(isNight);

        scrollView.setBackgroundColor(getResources().getColor(
                isNight ? R.color.reader_bg_color_night : R.color.reader_bg_color_day));

        readFinishCardView.markFinish(readEndInfo.isFirstMark(), readEndInfo.getBookId());

        BuyBookInfo buyBookInfo = readEndInfo.getBuyBookInfo();
        // Without buy info the banner and its title are both hidden, so no heading is left over an
        // empty section.
        if (buyBookInfo != null) {
            buyBookBanner.setPosition("ending");
            buyBookBanner.setBuyBookInfo(buyBookInfo);
        } else {
            buyBookBanner.setVisibility(View.GONE);
            buyBookBannerTitle.setVisibility(View.GONE);
        }

        BookInfo bookInfo = readEndInfo.getBookInfo();
        // Collect and share are hidden when there is no BookInfo, which keeps toggleCollect and
        // shareBook, both of which dereference getBookInfo(), out of reach.
        collectButton.setVisibility(bookInfo == null ? View.GONE : View.VISIBLE);
        shareButton.setVisibility(bookInfo == null ? View.GONE : View.VISIBLE);
        topLine.setVisibility(bookInfo == null ? View.GONE : View.VISIBLE);
        if (bookInfo != null) {
            setCollectedState(bookInfo.isCollected());
        }

        backButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // Needs readEndInfo for the night flag, and paints the bar at ratio 0 straight away so it
        // matches the unscrolled page before any scroll event.
        setupScrollColors();

        loadRecommendBooks(readEndInfo.getBookId());
    }

    private void setupScrollColors() {
        boolean isNight = readEndInfo.isNightMode();
        gradientStartTextColor = getResources().getColor(isNight ? R.color.n_h7 : R.color.h7);
        gradientEndTextColor = getResources().getColor(isNight ? R.color.reader_text_color_setting_night : R.color.reader_text_color_setting_day);
        gradientStartBgColor = Color.TRANSPARENT;
        gradientEndBgColor = getResources().getColor(isNight ? R.color.reader_bg_color_night : R.color.reader_bg_color_day);

        scrollView.setScrollChangedListener(new ScrollView.ScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // The ratio is the vertical scroll position in units of
                // UiConstants.actionBarScrollOffset: a scroll of half that offset gives 0.5, a bar
                // halfway between transparent and the page colour.
                float ratio = t / UiConstants.actionBarScrollOffset;
                // Changes under 0.01 are skipped so the bar is not repainted for every small
                // scroll step.
                if (Math.abs(lastScrollRatio - ratio) < 0.01f) {
                    return;
                }
                // Clamped to 0..1 so overscroll or scrolling far past the offset keeps the blend
                // between the two endpoint colours.
                ratio = Math.min(Math.max(ratio, 0), 1);

                applyScrollRatio(ratio);

                lastScrollRatio = ratio;
            }
        });

        applyScrollRatio(0);
    }

    /**
     * One blended colour is used for the collect and share text, the divider line and the back
     * icon tint; a separate blend from transparent to the page colour paints the top bar
     * background.
     */
    private void applyScrollRatio(float ratio) {
        LogUtils.e("qtz", "onScrollChanged: ,last=" + lastScrollRatio
                + ",radio=" + ratio);
        topContainer.setBackgroundColor(UIUtils.getGradientColorByRadio(
                gradientStartBgColor, gradientEndBgColor, ratio));
        int textColor = UIUtils.getGradientColorByRadio(gradientStartTextColor,
                gradientEndTextColor, ratio);
        collectButton.setTextColor(textColor);
        shareButton.setTextColor(textColor);
        topLine.setBackgroundColor(textColor);

        Drawable background = UIUtils.getSingleColorDrawable(backButton.getDrawable(), textColor);
        backButton.setImageDrawable(background);
    }

    /**
     * Two-step chain: the work-thread task fetches books for bookId and returns the list, and the
     * UI-thread task receives that return value as o and shows it, so view changes stay on the UI
     * thread.
     */
    private void loadRecommendBooks(final int bookId) {
        TaskManager taskManager = new TaskManager("load read finish recommend book task");
        taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                BookDataRequest request = new BookDataRequest();
                return request.requestBooks(bookId);
            }
        }).next((new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                List<BookInfo> books = (List<BookInfo>) o;
                showRecommendBooks(books);
                return null;
            }
        })).execute();
    }

    private void showRecommendBooks(List<BookInfo> books) {
        // Null or empty results leave the section hidden as set in initView.
        if (books == null || books.isEmpty()) {
            return;
        }
        recommendBookTitle.setVisibility(View.VISIBLE);
        recommendBookView.setVisibility(View.VISIBLE);
        recommendBookView.setOrientation(LinearLayout.VERTICAL);
        recommendBookView.setOnItemClickListener(new AdapterLinearLayout.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterLinearLayout parent, View view, int position) {
                // The position indexes straight into the adapter's data, and the click is logged
                // with the book id and its position in the list.
                BookInfo book = recommendAdapter.getBook(position);
                BookActivity.open(ReadEndActivity.this, book.getBookID());
                HashMap<String, String> map = new HashMap<>(2);
                map.put("id", String.valueOf(book.getBookID()));
                map.put("index", String.valueOf(position));
                UTRecordApi.record("page_end", "end_sts_book", map);
            }
        });
        recommendAdapter.setData(books);

        recommendBookView.setAdapter(recommendAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish the reading activity below this one
        Activity previous = ActivityStackManager.getPreviousActivity(this);
        if (previous != null && !previous.isFinishing()) {
            // The instanceof check limits this to a ReadBookActivity directly beneath; any other
            // activity below is left open.
            if (previous instanceof ReadBookActivity) {
                previous.finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The back button follows the same path as the system back key, then also logs the close
        // event.
        if (v == backButton) {
            onBackPressed();
            recordUtEvent("end_close");
        } else if (v == collectButton) {
            toggleCollect();
        } else if (v == shareButton) {
            shareBook();
        }
    }

    /**
     * Only reachable when BookInfo exists, because bindData hides the share button otherwise.
     * Night mode here comes from the reader settings, not from readEndInfo.
     */
    private void shareBook() {
        BookInfo bookInfo = readEndInfo.getBookInfo();
        boolean isNight = ReaderSettings.getInstance(this).isNightMode();
        ShareUTInfo info = new ShareUTInfo();
        info.setPage("readend").setDataType("book").setId(bookInfo.getBookID());
        new ShareController(this)
                .setShareInfo(info)
                .setCustomPlatformClickListener(new OnPlatformClickListener() {
                    @Override
                    public boolean onClick(PlatformConfig.PLATFORM platform) {
                        // Every platform click returns true; only the create-image option opens
                        // ShareCustomViewActivity with the book id, night flag and the same share
                        // info.
                        if (platform == PlatformConfig.PLATFORM.CREATE_IMAGE) {
                            ShareCustomViewActivity.startWithIdOptions(ReadEndActivity.this, bookInfo.getBookID(), isNight, false, info);
                        }
                        return true;
                    }
                })
                .withTargetUrl(bookInfo.getShareUrl())
                .withContent(FeatureHelper.getShareBookText(this, bookInfo.getBookName(), bookInfo.getIntroduction()))
                .withMediaTitle(FeatureHelper.getShareMediaTitle(this, bookInfo.getBookName(), bookInfo.getIntroduction()))
                .withMediaDesc(FeatureHelper.getShareMediaContent(this, bookInfo.getIntroduction()))
                .withImageUrl(bookInfo.getCoverUrl())
                .withNightMode(isNight)
                .withBigIcon(false)
                .share();
        recordUtEvent("end_share");
    }

    /**
     * The add-or-remove choice follows the cached collected flag in BookInfo. The button label is
     * not touched here; it changes in onEventMainThread when a CollectState for this book arrives.
     */
    private void toggleCollect() {
        CollectHelper helper = new CollectHelper(this);
        // The callback does nothing and is created once, then reused across taps.
        if (collectListener == null) {
            collectListener = new CollectHelper.Callback() {
                @Override
                public void onResult(boolean result) {

                }
            };
        }
        if (readEndInfo.getBookInfo().isCollected()) {
            helper.removeBookCollect(readEndInfo.getBookId(), collectListener);
        } else {
            helper.addBookCollect(readEndInfo.getBookId(), collectListener);
        }
        recordUtEvent("end_collection");
    }

    /**
     * Every screen event is logged under the page "page_end" with a single "id" entry holding the
     * book id.
     */
    private void recordUtEvent(String arg) {
        HashMap<String, String> args = new HashMap<>(1);
        args.put("id", String.valueOf(readEndInfo.getBookId()));
        UTRecordApi.record("page_end", arg, args);
    }

    @Subscribe
    public void onEventMainThread(CollectState collectState) {
        // The book id check ignores collect changes for other books, and the BookInfo check
        // matters because setCollectedState writes into it.
        if (readEndInfo != null && readEndInfo.getBookInfo() != null
                && readEndInfo.getBookId() == collectState.getId()) {
            setCollectedState(collectState.isCollected());
        }
    }

    private void setCollectedState(boolean isCollected) {
        // Keeps the cached flag in step with the label, since toggleCollect reads this flag to
        // decide between adding and removing.
        readEndInfo.getBookInfo().setCollected(isCollected);
        collectButton.setText(isCollected ? R.string.collected : R.string.collect);
    }
}
