/*
 * Shows the emoji keyboard as pages that slide sideways, and turns taps on its cells into edits of
 * an attached EmojiconEditText. The emoji list from EmojiManager is cut into EmojiPage objects of
 * 27 emoji each, a backspace cell is appended to every page, and the pages go to EmojiPageAdapter,
 * which builds one EmojiPageView per page inside a SlidePagerLayout. A tap travels from a page's
 * grid through the adapter to OnItemClickedListenerWrapper, which first notifies any outside
 * listener and then inserts into, or deletes from, the edit text. Page data is built lazily, at
 * most once, by loadData or the first show.
 */
package com.melnetro.android.ui.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.lib.R;
import com.melnetro.android.ui.viewpager.PagerAdapterImpl;
import com.melnetro.android.ui.viewpager.SlidePagerLayout;

import java.util.ArrayList;

public class EmojiSlidePageView extends FrameLayout {
    private EmojiPageAdapter mEmojiPageAdapter;
    private EmojiconEditText mEmojiconEditText;
    /**
     * Guards loadEmojiData so the pages are built at most once; generateEmojiPages appends to
     * mEmojiPages, so a second build would repeat every page.
     */
    private boolean mHasLoadData;
    /**
     * Created once in init and kept for the view's life; only its inner listener changes, so the
     * adapter keeps holding this same object.
     */
    private OnItemClickedListenerWrapper mOnItemClickedListenerWrapper;
    private SlidePagerLayout mSlidePagerLayout;
    private ArrayList<EmojiPage> mEmojiPages = new ArrayList<>();

    public EmojiSlidePageView(Context context) {
        super(context);
        init(context);
    }

    public EmojiSlidePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmojiSlidePageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor ends here, so the adapter is attached to the pager before any data exists;
     * the pager has zero pages until loadEmojiData runs.
     */
    private void init(Context context) {
        this.mEmojiPageAdapter = new EmojiPageAdapter(context);
        this.mSlidePagerLayout = new SlidePagerLayout(context);
        this.mSlidePagerLayout.setPagerAdapter(this.mEmojiPageAdapter);
        addView(this.mSlidePagerLayout);
        // Passing null still creates and registers the wrapper, so taps edit the attached text
        // even when no outside listener is ever set.
        setOnItemClickedListener(null);
    }

    /**
     * May stay null; taps then reach only the outside listener.
     */
    public void setEmojiconEditText(EmojiconEditText editText) {
        this.mEmojiconEditText = editText;
    }

    /**
     * Builds the pages without making the view visible; a later show then takes the else branch
     * and only returns to the first page.
     */
    public void loadData() {
        if (!this.mHasLoadData) {
            loadEmojiData();
            this.mHasLoadData = true;
        }
    }

    /**
     * The first show builds the pages and starts on page 0. Later shows jump back to the first
     * page.
     */
    public void show() {
        if (!this.mHasLoadData) {
            loadEmojiData();
            this.mHasLoadData = true;
        } else {
            this.mSlidePagerLayout.setCurrentItem(0);
        }
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        // GONE, so the keyboard takes no layout space while dismissed.
        setVisibility(GONE);
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        if (this.mOnItemClickedListenerWrapper == null) {
            this.mOnItemClickedListenerWrapper = new OnItemClickedListenerWrapper();
        }
        // Replaces only the wrapped listener; null just stops outside notification while text
        // editing goes on.
        this.mOnItemClickedListenerWrapper.mOnItemClickedListener = listener;
        this.mEmojiPageAdapter.setOnItemClickedListener(this.mOnItemClickedListenerWrapper);
    }

    private void loadEmojiData() {
        ArrayList<EmojiInfo> emojiInfos = EmojiManager.getInstance().loadEmojiInfos();
        generateEmojiPages(emojiInfos);
        // The adapter copies the page list, then the pager is told to rebuild its pages from the
        // new count.
        this.mEmojiPageAdapter.setEmojiPages(this.mEmojiPages);
        this.mSlidePagerLayout.notifyDataSetChanged();
    }

    /**
     * Fills pages in order, opening a new one when the current page holds 27. When a page is full
     * the loop sets curEmojiPage to null without advancing emojiInfoIndex, so the next pass opens
     * a page and places that same emoji there. For example 60 emoji give pages 0, 1 and 2 holding
     * 27, 27 and 6 emoji, then 28, 28 and 7 cells after the backspaces. An empty list creates no
     * pages, so no backspace appears either.
     */
    private void generateEmojiPages(ArrayList<EmojiInfo> emojiInfos) {
        EmojiPage curEmojiPage = null;
        int pageIndex = 0;
        ArrayList<EmojiPage> emojiPages = this.mEmojiPages;
        int emojiInfoSize = emojiInfos.size();
        int emojiInfoIndex = 0;
        while (emojiInfoIndex < emojiInfoSize) {
            if (curEmojiPage == null) {
                curEmojiPage = new EmojiPage(pageIndex);
                emojiPages.add(curEmojiPage);
                pageIndex++;
            }
            if (!curEmojiPage.isFull()) {
                EmojiInfo curEmojiInfo = emojiInfos.get(emojiInfoIndex);
                curEmojiPage.addEmojiInfo(curEmojiInfo);
                emojiInfoIndex++;
            } else {
                curEmojiPage = null;
            }
        }
        // Every page ends with a backspace item
        for (EmojiPage page : emojiPages) {
            page.addDummyEmojiInfo();
        }
    }

    private static class EmojiPageAdapter extends PagerAdapterImpl {
        private final Context mContext;
        private OnItemClickedListener mOnItemClickedListener;
        private ArrayList<EmojiPage> mEmojiPages = new ArrayList<>();

        public EmojiPageAdapter(Context context) {
            this.mContext = context;
            setUseRecycler(true);
        }

        public void setEmojiPages(ArrayList<EmojiPage> emojiPages) {
            // Copies the references into the adapter's own list, so later changes to the caller's
            // list do not reach getCount until this is called again.
            this.mEmojiPages.clear();
            this.mEmojiPages.addAll(emojiPages);
        }

        public void setOnItemClickedListener(OnItemClickedListener listener) {
            this.mOnItemClickedListener = listener;
        }

        @Override
        public int getCount() {
            return this.mEmojiPages.size();
        }

        @Override
        protected View onInstantiateItem(ViewGroup container, int position) {
            EmojiPageView emojiPageView = new EmojiPageView(this.mContext);
            // The listener is read from the adapter field at tap time rather than captured here,
            // so a later setOnItemClickedListener also covers pages already built.
            emojiPageView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                    if (EmojiPageAdapter.this.mOnItemClickedListener != null) {
                        // Looks the cell up through the grid's own adapter; anything that is not
                        // an EmojiInfo is ignored.
                        Object item = parent.getAdapter().getItem(itemPosition);
                        if (item instanceof EmojiInfo) {
                            EmojiPageAdapter.this.mOnItemClickedListener.onItemClicked((EmojiInfo) item);
                        }
                    }
                }
            });
            return emojiPageView;
        }

        @Override
        protected void onConfigItem(View item, int position) {
            // Binds the page for this position to a view made by onInstantiateItem; the cast
            // relies on every item view being an EmojiPageView.
            EmojiPageView emojiPageView = (EmojiPageView) item;
            EmojiPage emojiPage = this.mEmojiPages.get(position);
            emojiPageView.setEmojiPage(emojiPage);
        }
    }

    public interface OnItemClickedListener {
        void onItemClicked(EmojiInfo emojiInfo);
    }

    private class OnItemClickedListenerWrapper implements OnItemClickedListener {
        private OnItemClickedListener mOnItemClickedListener;

        private OnItemClickedListenerWrapper() {
        }

        @Override
        public void onItemClicked(EmojiInfo emojiInfo) {
            // The outside listener runs before the edit text changes, and it also receives
            // backspace cells, which it can tell apart with isBackspace.
            if (this.mOnItemClickedListener != null) {
                this.mOnItemClickedListener.onItemClicked(emojiInfo);
            }
            if (EmojiSlidePageView.this.mEmojiconEditText != null) {
                if (emojiInfo.isBackspace()) {
                    EmojiSlidePageView.this.mEmojiconEditText.deleteEmoji();
                } else {
                    EmojiSlidePageView.this.mEmojiconEditText.insertEmoji(emojiInfo.getCharacter());
                }
            }
        }
    }

    /**
     * One keyboard page: up to 27 emoji followed by at most one backspace cell; index is its page
     * number.
     */
    public static class EmojiPage {
        private static final int MAX_SIZE = 28;
        private boolean addDummyInfo;
        private int index;
        private ArrayList<EmojiInfo> emojiInfos;

        public EmojiPage(int index) {
            this.index = index;
            this.emojiInfos = new ArrayList<>();
        }

        public void addEmojiInfo(EmojiInfo info) {
            this.emojiInfos.add(info);
        }

        public boolean isFull() {
            // Full at 27, leaving the last cell of the page for the backspace that
            // addDummyEmojiInfo appends.
            return this.emojiInfos.size() == 27;
        }

        public EmojiInfo getEmojiInfo(int position) {
            return this.emojiInfos.get(position);
        }

        public int getSize() {
            return this.emojiInfos.size();
        }

        public void addDummyEmojiInfo() {
            // The flag keeps a page from getting a second backspace if this runs again.
            if (!this.addDummyInfo) {
                // The character stays null; the wrapper routes this cell by isBackspace to
                // deleteEmoji, so the null never reaches insertEmoji.
                EmojiInfo emojiInfo = new EmojiInfo(null, null);
                emojiInfo.setIsBackspace(true);
                emojiInfo.setDrawable(BaseApplication.getAppContext().getResources().getDrawable(R.drawable.img_emoji_delete_org));
                this.emojiInfos.add(emojiInfo);
                this.addDummyInfo = true;
            }
        }
    }
}
