/*
 * Draws one book cover cell on the bookshelf: a network cover image with check box, selection
 * mask, discount label, update flag and a circular download progress button, plus a border and a
 * pressed tint painted over the children. bindBook fills these from a BookMarkInfo, or blanks them
 * for a placeholder, and passes the book's download info to updateDownloadState, which caches the
 * state used when the progress button is clicked to pause or resume the download. onMeasure forces
 * a 92:120 width-to-height shape and onLayout sizes both overlays to the whole view.
 */
package com.melnetro.android.features.bookshelf.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.melnetro.android.AppConfig;
import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.features.bookdownload.BookDownloadInfo;
import com.melnetro.android.features.bookdownload.BookDownloadManager;
import com.melnetro.android.features.bookdownload.DownloadInfo;
import com.melnetro.android.features.bookshelf.model.BookMarkInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.utils.DensityUtils;
import com.melnetro.android.utils.LogUtils;

import java.util.HashMap;

public class BookCoverView extends RelativeLayout {
    private static final boolean DEBUG = AppConfig.DEBUG;

    private NetImageView coverImage;
    private View maskLayer;
    private CheckBox checkBox;
    private View discountText;

    private BookProgressView downloadButton;
    /**
     * Last DownloadInfo state seen by updateDownloadState; onDownloadButtonClick chooses between
     * pause and resume from it.
     */
    private int downloadState = 0;

    private View updateFlag;
    /**
     * The book from the last non-placeholder bindBook; a placeholder bind leaves the earlier one
     * here.
     */
    private BookMarkInfo book;

    private Drawable borderDrawable = null;
    /**
     * Cleared for placeholders so dispatchDraw skips the border.
     */
    private boolean showBorder = true;
    private Drawable pressedDrawable;

    public BookCoverView(Context context) {
        super(context);
        init(context);
    }

    public BookCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the cover layout into this view, looks up the children, and sets the progress
     * button to a thumbless orange ring 2dp wide (converted to pixels) starting at zero progress.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_bookmark_cover, this);

        int progressStrokeWidth = DensityUtils.dip2px(getContext(), 2f);

        coverImage = (NetImageView) findViewById(R.id.bookmark_cover_imageview);
        maskLayer = findViewById(R.id.bookmark_cover_mask_layer);
        checkBox = (CheckBox) findViewById(R.id.bookmark_checkbox);
        discountText = findViewById(R.id.bookmark_discount_text);

        downloadButton = (BookProgressView) findViewById(R.id.bookmark_download_btn);
        downloadButton
                .setThumbEnabled(false);
        downloadButton.setProgressColor(Color.parseColor("#fea03c"));
        downloadButton.setProgressBackgroundColor(Color.parseColor("#66fea03c"));
        downloadButton.setWheelSize(progressStrokeWidth);
        downloadButton.setProgress(0f);

        updateFlag = findViewById(R.id.bookmark_update_flag);

        coverImage.setDefaultImage(R.drawable.img_bookmark_def);

        // Neither drawable is a child view; dispatchDraw paints them by hand and onLayout gives
        // them bounds.
        borderDrawable = context.getResources().getDrawable(R.drawable.img_bookmark_border);
        pressedDrawable = new ColorDrawable(getResources().getColor(R.color.common_item_color_p));
    }

    public void setChecked(boolean check) {
        checkBox.setChecked(check);
        // Unchecking uses GONE here, while bindBook hides the mask with INVISIBLE.
        maskLayer.setVisibility(check ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the border and then the pressed tint land on top of the cover
        // and its badges.
        super.dispatchDraw(canvas);

        if (showBorder && borderDrawable != null) {
            borderDrawable.draw(canvas);
        }

        // The tint shows only while the view is both pressed and enabled.
        if (isPressed() && isEnabled() && pressedDrawable != null) {
            pressedDrawable.draw(canvas);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // The pressed tint is painted in dispatchDraw rather than by a child view, so a redraw is
        // needed for it to appear or clear.
        invalidate();
    }

    public void bindBook(BookMarkInfo book, boolean isEditMode) {
        // Placeholder path: clears the URL and image resource before setting the default
        // background, then hides every overlay and the border.
        if (book.isPlaceholder()) {
            checkBox.setChecked(false);
            coverImage.setImageUrl(null); // reset imageview
            coverImage.setImageResource(0);
            coverImage.setBackgroundResource(R.drawable.img_bookshelf_default);

            maskLayer.setVisibility(View.INVISIBLE);
            checkBox.setVisibility(View.INVISIBLE);
            downloadButton.setVisibility(View.INVISIBLE);
            discountText.setVisibility(View.INVISIBLE);
            updateFlag.setVisibility(View.INVISIBLE);

            showBorder = false;
        } else {
            showBorder = true;

            this.book = book;

            checkBox.setChecked(book.isSelected());
            // Check box and mask appear only in edit mode, the mask just for selected books.
            checkBox.setVisibility(isEditMode ? View.VISIBLE : View.INVISIBLE);
            if (isEditMode && book.isSelected()) {
                maskLayer.setVisibility(View.VISIBLE);
            } else {
                maskLayer.setVisibility(View.INVISIBLE);
            }

            if (this.book.getMarkType() == BookMarkInfo.MARK_TYPE_DISCOUNT) {
                discountText.setVisibility(View.VISIBLE);
            } else {
                discountText.setVisibility(View.INVISIBLE);
            }

            // Runs before the edit-mode check so that edit mode can hide a download button this
            // call may have made visible.
            updateDownloadState(this.book.getDownloadInfo());

            if (isEditMode) {
                downloadButton.setVisibility(View.INVISIBLE);
            }

            updateFlag.setVisibility(book.hasUpdate() ? View.VISIBLE : View.INVISIBLE);

            // Clears the background a placeholder bind may have set before loading the real cover.
            coverImage.setBackgroundResource(0);

            coverImage.setImageUrl(book.getCoverUrl());
        }
    }

    /**
     * Maps the DownloadInfo state to a progress view state: waiting and paused give 2, the literal
     * 2 gives 3, downloading 1, failed 4; any other state gives 0 and hides the button with GONE.
     * A null info hides it with INVISIBLE instead.
     */
    private void updateDownloadState(BookDownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            downloadButton.setVisibility(VISIBLE);

            downloadState = downloadInfo.getState();
            switch (downloadState) {
                case DownloadInfo.STATE_WAITING:
                case DownloadInfo.STATE_PAUSED:
                    downloadButton.setState(2);
                    break;
                case 2:
                    downloadButton.setState(3);
                    break;
                case DownloadInfo.STATE_DOWNLOADING:
                    downloadButton.setState(1);
                    break;
                case DownloadInfo.STATE_FAILED:
                    downloadButton.setState(4);
                    break;
                default:
                    downloadButton.setState(0);
                    downloadButton.setVisibility(GONE);
                    break;
            }

            // Divided by 100 for the view, so a percent of 45 becomes 0.45.
            float percent = downloadInfo.getPercent();
            if (DEBUG) LogUtils.d("BookCoverView", "  update download state percent = " + percent);
            downloadButton.setProgress(percent / 100f);

            // Only operable downloads get a click listener; otherwise clicks on the button do
            // nothing.
            if (downloadInfo.isOperable()) {
                downloadButton.setOnClickListener(downloadClickListener);
            } else {
                downloadButton.setOnClickListener(null);
            }
        } else {
            downloadButton.setVisibility(INVISIBLE);
        }
    }

    private View.OnClickListener downloadClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            onDownloadButtonClick();
        }
    };

    /**
     * Acts on the cached state: downloading pauses and records an event keyed by book id, paused
     * or failed restarts; waiting and other states do nothing.
     */
    private void onDownloadButtonClick() {
        if (DEBUG) LogUtils.d("BookCoverView", "  BookCoverView, progress view clicked, mCurDownloadState = " + downloadState);
        if (downloadState == DownloadInfo.STATE_DOWNLOADING) {
            String bookId = book.getBookId();
            // 暂停
            BookDownloadManager.getInstance().pauseDownload(bookId);

            final HashMap<String, String> map = new HashMap<String, String>();
            map.put("bookid", bookId);
            WaRecordApi.record("378",
                    "3012",
                    map);

            if (DEBUG) LogUtils.d("BookCoverView", "    pause download, bookId = " + bookId);
        } else if (downloadState == DownloadInfo.STATE_PAUSED || downloadState == DownloadInfo.STATE_FAILED) {
            String bookId = book.getBookId();
            // 开始
            BookDownloadManager.getInstance().startDownload(bookId);

            if (DEBUG) LogUtils.d("BookCoverView", "    start download, bookId = " + bookId);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (pressedDrawable != null) {
            pressedDrawable.setBounds(0, 0, right - left, bottom - top);
        }
        if (borderDrawable != null) {
            borderDrawable.setBounds(0, 0, right - left, bottom - top);
        }
    }

    /**
     * Needs an EXACTLY or AT_MOST size on at least one axis and throws if both are UNSPECIFIED;
     * width wins when both qualify.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean matchWidth = false;
        boolean matchHeight = false;

        int sizeSpecWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeSpecHeight = MeasureSpec.getMode(heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (sizeSpecWidth == MeasureSpec.EXACTLY || sizeSpecWidth == MeasureSpec.AT_MOST) {
            matchWidth = true;
        } else if (sizeSpecHeight == MeasureSpec.EXACTLY || sizeSpecHeight == MeasureSpec.AT_MOST) {
            matchHeight = true;
        } else {
            throw new IllegalStateException("width or height needs to be set to match_parent or a specific dimension");
        }

        // 宽高比例为92：120
        if (matchWidth) {
            // Example: width 184 gives fitHeight 240; with an available height of 200 the cap
            // applies and width becomes (int)(0.5 + 200 * 92 / 120) = 153 while height stays 200;
            // with height 0 no cap applies and height becomes 240.
            int fitHeight = 120 * width / 92;
            // Any positive height size acts as a cap here, whatever its mode.
            if (height > 0 && fitHeight > height) {
                width = (int) (0.5f + height * 92f / 120f);
            } else {
                height = fitHeight;
            }
        } else if (matchHeight) {
            // Example: height 240 gives width 92 * 240 / 120 = 184.
            width = 92 * height / 120;
        }

        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthSpec, heightSpec);
    }
}
