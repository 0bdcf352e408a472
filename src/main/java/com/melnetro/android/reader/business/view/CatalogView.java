/*
 * Renders a book's table of contents in a drawer as a two-level expandable list, with loading,
 * empty and error pages and a download strip below it. A flat catalog list from IBookCatalogModel
 * is regrouped so that each level-1 entry becomes a group and the deeper entries after it become
 * its children. Two maps translate between flat catalog indexes and "group,child" keys in both
 * directions. Reload and download-state requests are posted to a main-looper Handler, whose
 * messages run updateCatalogList or updateDownloadButtonStatus on the UI thread. A model must be
 * attached with addCatalogModelEvent before reloads do anything, and each click is resolved back
 * to a flat index for the listener.
 */
package com.melnetro.android.reader.business.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetro.android.AppConfig;
import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.business.CatalogAdapter;
import com.melnetro.android.reader.business.util.BookContentUtils;
import com.melnetro.android.reader.model.CatalogBookData;
import com.melnetro.android.reader.model.CatalogInfo;
import com.melnetro.android.reader.model.CatalogViewDownloadInfo;
import com.melnetro.android.reader.model.ThemeInfo;
import com.melnetro.android.readerlib.R;
import com.melnetro.android.ui.drawable.LoadingDrawable;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogView extends LinearLayout implements View.OnClickListener, IDrawerPage, ICatalogViewService {

    private final static String TAG = "CatalogView";
    // 树形结构中  位置映射到目录中的位置
    private final Map<Integer, String> mCatalogToGroupMap = new HashMap<>();
    /**
     * Reverse of the map above, keyed by the same "group,child" string; onCatalogItemClick uses it
     * to turn a clicked position back into the flat index the listener receives.
     */
    private final Map<String, Integer> mGroupToCatalogMap = new HashMap<>();

    // 消息队列消息
    private final int MSG_CATALOG_DATA_RELOAD = 8193;
    /**
     * Message codes routed by mCallback: a reload runs updateCatalogList, and a download message
     * carries a CatalogViewDownloadInfo in obj.
     */
    private final int MSG_DOWNLOAD_BUTTON = 8194;

    /**
     * Expand modes: ALL expands every group, while CURRENT keeps only the current chapter's group
     * open, as enforced by doGroupExpand and the group-expand listener.
     */
    public final static int CATALOG_EXPAND_ALL = 0;
    public final static int CATALOG_EXPAND_CURRENT = 1;

    private Context mContext;
    private ExpandableListView mListView;
    private LinearLayout mExceptionLL;
    private RelativeLayout mCatalogHeaderLL;
    private ImageView mCatalogHeaderExpandIV;
    private TextView mBookTitleTV;
    private ImageView mViewLoadingIcon;
    private TextView mViewExceptionText;
    private TextView mViewExceptionButton;

    private CatalogAdapter mCatalogAdapter;
    private final Resources mResources;
    private List<CatalogInfo> mCatalogInfoList;
    private ThemeInfo mCurrentThemeInfo;
    private CatalogViewClickListener mCatalogViewClickListener;

    /**
     * Set by openCatalogView and by an expand-mode toggle so that the next renderListView scrolls
     * to the current chapter once, then cleared.
     */
    private boolean isScrollToPosition = false;
    /**
     * True when the catalog is shown flat: composeCatalogInfo keeps the list as given, no index
     * maps are built, and group expanding is skipped.
     */
    private boolean isNetArticleRead = false;
    private int mCurrentExpandStatus = CATALOG_EXPAND_ALL;
    /**
     * When false, renderListView only expands every group and neither marks nor scrolls to the
     * current chapter.
     */
    private boolean mSelectedCurrentItem = true;

    /**
     * Last download state received; clickDownloadButton hands it to the listener.
     */
    private CatalogViewDownloadInfo mDownloadInfo;
    private RelativeLayout mDownloadRL;
    private TextView mDownloadTV;
    // 是否使用默认主题
    private boolean mNeedDefaultTheme;
    private boolean mIsNetBook;
    private String mBookId;
    /**
     * Set when any entry has a level above 1; the header expand icon is shown only then.
     */
    private boolean mExistSecondCatalog = false;
    private IBookCatalogModel mBookCatalogModel;

    public CatalogView(Context context) {
        this(context, null);
    }

    public CatalogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResources = mContext.getResources();
        // initView must run first, because initData sets the adapter and the listeners on the
        // inflated views.
        initView(context);
        initData(context);
    }

    /**
     * Runs on the main looper through mHandler; it returns true for every message, so unknown
     * codes are simply dropped.
     */
    private final Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            Object object;
            switch (what) {
                case MSG_CATALOG_DATA_RELOAD:
                    updateCatalogList();
                    break;
                case MSG_DOWNLOAD_BUTTON:
                    object = msg.obj;
                    // A download message whose obj is anything but a CatalogViewDownloadInfo is
                    // ignored.
                    if (object instanceof CatalogViewDownloadInfo) {
                        CatalogViewDownloadInfo downloadInfo = (CatalogViewDownloadInfo) object;
                        updateDownloadButtonStatus(downloadInfo);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Stores the info and picks the strip's look by uiState: EMPTY shows the strip with a fixed
     * label, where buttonType 1 uses reader_catalogview_book, 2 uses reader_catalogview_paid and
     * other types keep the old text; FINISHED hides the strip; any other state goes to
     * updateDownloadView.
     */
    private void updateDownloadButtonStatus(CatalogViewDownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            mDownloadInfo = downloadInfo;
            int uiState = downloadInfo.uiState;
            if (CatalogViewDownloadInfo.UI_STATE_EMPTY == uiState) {
                int buttonType = downloadInfo.buttonType;
                mDownloadRL.setVisibility(View.VISIBLE);
                if (1 == buttonType) {
                    mDownloadTV.setText(mContext.getResources()
                            .getString(R.string.reader_catalogview_book));
                } else if (2 == buttonType) {
                    mDownloadTV.setText(mContext.getResources()
                            .getString(R.string.reader_catalogview_paid));
                }
            } else if (CatalogViewDownloadInfo.UI_STATE_FINISHED == uiState) {
                mDownloadRL.setVisibility(View.GONE);
            } else {
                mDownloadRL.setVisibility(View.VISIBLE);
                updateDownloadView(downloadInfo);
            }
        }
    }

    // 目录数据进行适配
    private void composeCatalogInfo(List<CatalogInfo> catalogInfoList) {
        // Regroups the flat list and rebuilds both index maps. Example: levels [1,2,2,1,2] give
        // two groups, and flat indexes 0 to 4 map to "0,-1", "0,0", "0,1", "1,-1" and "1,0".
        mCatalogToGroupMap.clear();
        mGroupToCatalogMap.clear();

        // A null or empty input leaves mCatalogInfoList null, which renderCatalogView treats as
        // having no content.
        if (catalogInfoList == null || catalogInfoList.isEmpty()) {
            mCatalogInfoList = null;
            return;
        }

        // 网页阅读直接返回
        if (isNetArticleRead) {
            // Flat mode keeps the caller's list itself and leaves both maps empty, so list
            // positions equal flat indexes elsewhere.
            mCatalogInfoList = catalogInfoList;
            return;
        }
        // 本地阅读
        if (mCatalogInfoList == null) {
            mCatalogInfoList = new ArrayList<>();
        } else {
            // The grouped list is reused, so its old groups are removed before regrouping.
            mCatalogInfoList.clear();
        }

        if (AppConfig.DEBUG) {
            LogUtils.d(TAG, "composeCatalogInfo begin ======== ");
        }

        mExistSecondCatalog = false;
        int catalogSum = 0;
        for (CatalogInfo catalogInfo : catalogInfoList) {
            int level = catalogInfo.getLevel();

            if (level == 1) {
                // 为了避免使用子节点时被对象中的子目录干扰  先把所有子目录的对象清除
                List<CatalogInfo> subCatalogInfoList = catalogInfo.getSubCatalogInfoList();
                if (subCatalogInfoList != null && !subCatalogInfoList.isEmpty()) {
                    subCatalogInfoList.clear();
                }

                mCatalogInfoList.add(catalogInfo);

                // 目录表对应到二次目录树的映射关系
                createTreeNodeMapCatalogIndex(catalogSum, mCatalogInfoList.size() - 1, -1);
            } else if (level > 1) {
                if (!mExistSecondCatalog) {
                    mExistSecondCatalog = true;
                }
                // A deeper entry that comes before any level-1 entry has no group to join, so it
                // is dropped and gets no mapping.
                if (!mCatalogInfoList.isEmpty()) {
                    CatalogInfo lastCatalogInfo = mCatalogInfoList.get(mCatalogInfoList.size() - 1);
                    List<CatalogInfo> subCatalogInfoList = lastCatalogInfo.getSubCatalogInfoList();
                    if (subCatalogInfoList == null) {
                        subCatalogInfoList = new ArrayList<>();
                        lastCatalogInfo.setSubCatalogInfoList(subCatalogInfoList);
                    }

                    subCatalogInfoList.add(catalogInfo);
                    // 目录表对应到二次目录树的映射关系
                    createTreeNodeMapCatalogIndex(catalogSum, mCatalogInfoList.size() - 1, subCatalogInfoList.size() - 1);
                }
            }

            // Counted for every entry, including dropped ones and levels below 1, so catalogSum
            // always equals the entry's position in the input list.
            catalogSum++;
        }

        if (AppConfig.DEBUG) {
            LogUtils.d(TAG, "composeCatalogInfo end ======== ");
        }
    }

    private void createTreeNodeMapCatalogIndex(int catalogIndex, int groupIndex, int childIndex) {
        // renderListView splits this key on the first comma and onCatalogItemClick rebuilds the
        // same string, so all three must keep the "group,child" format.
        String groupChildStr = groupIndex + "," + childIndex;
        mCatalogToGroupMap.put(catalogIndex, groupChildStr);
        mGroupToCatalogMap.put(groupChildStr, catalogIndex);
    }

    @UiThread
    private void updateCatalogList() {
        // Does nothing while the view is not on screen or before a model is attached; a later
        // onResume or openCatalogView posts the reload again.
        if (!isShown() || mBookCatalogModel == null) {
            return;
        }

        CatalogBookData catalogBookData = mBookCatalogModel.getCatalogViewData();
        if (catalogBookData != null) {
            // A format of "1" switches to flat mode for this render and the ones after it.
            isNetArticleRead = "1".equals(catalogBookData.getFormat());
            setBookTitle(catalogBookData.getBookName());
            // mIsNetBook decides whether the error page offers retry, and mBookId is the key under
            // which the expand mode is saved.
            mIsNetBook = !BookContentUtils.isLocalBook(catalogBookData.getBookSource());
            mBookId = catalogBookData.getBookId();
            List<CatalogInfo> catalogList = mBookCatalogModel.getCatalogList();
            boolean isLoadingCatalogData = mBookCatalogModel.isLoadingCatalogData();
            renderCatalogView(catalogList, isLoadingCatalogData);
        }
    }

    /**
     * Shows the list when composing left entries, a loading page while the model is still loading,
     * and otherwise the empty-catalog page if the model reports an empty catalog, or else the
     * error page.
     */
    private void renderCatalogView(List<CatalogInfo> catalogList, boolean isLoadingCatalogData) {
        composeCatalogInfo(catalogList);
        setCatalogHeadExpandImage();

        if (mCatalogInfoList != null && !mCatalogInfoList.isEmpty()) {
            showListView();
        } else {
            if (isLoadingCatalogData) {
                showLoading();
            } else {
                boolean isEmptyCatalog = false;
                // Without a model, an empty list falls through to the error page.
                if (mBookCatalogModel != null) {
                    isEmptyCatalog = mBookCatalogModel.isEmptyCatalog();
                }
                if (isEmptyCatalog) {
                    showEmptyCatalog();
                } else {
                    showNetError();
                }
            }
        }
    }

    /**
     * Pushes the composed list into the adapter, then either expands every group or, when the
     * current item is selected, resolves the model's current flat index into group and child,
     * expands groups for the mode, marks the item and scrolls once if asked.
     */
    private void renderListView() {
        if (mCatalogAdapter != null) {

            mCatalogAdapter.setCatalogList(mCatalogInfoList);

            if (!mSelectedCurrentItem) {
                int groupSumCount = mCatalogAdapter.getGroupCount();
                for (int i = 0; i < groupSumCount; i++) {
                    mListView.expandGroup(i);
                }
            } else {
                if (mBookCatalogModel == null) {
                    return;
                }

                int currentCatalogIndex = mBookCatalogModel.getCurrentCatalogIndex();
                // In flat mode, or when no mapping exists for the index, the flat index is used as
                // the group with no child.
                int groupIndex = currentCatalogIndex;
                int childIndex = -1;

                if (!isNetArticleRead) {
                    // 二次目录树展示
                    if (mCatalogToGroupMap != null && !mCatalogToGroupMap.isEmpty()) {
                        String groupChildString = mCatalogToGroupMap.get(currentCatalogIndex);
                        if (!TextUtils.isEmpty(groupChildString)) {
                            // Example: key "1,0" gives group 1 and child 0, and "2,-1" gives group
                            // 2 with no child; a parse failure keeps whichever values were already
                            // set.
                            int firstIndexOf = groupChildString.indexOf(",");
                            if (firstIndexOf >= 0) {
                                String groupString = groupChildString.substring(0, firstIndexOf);
                                String childString = groupChildString.substring(firstIndexOf + 1);
                                try {
                                    groupIndex = Integer.valueOf(groupString);
                                    childIndex = Integer.valueOf(childString);
                                } catch (Exception e) {
                                    // Ignore Exception
                                }
                            }
                        }
                    }
                    // 本地阅读专用
                    doGroupExpand(groupIndex);
                }
                // 选中当前章节
                mCatalogAdapter.setCurrentSelectedPosition(groupIndex, childIndex);

                // 首次进入或者切换了全部、当前章节的树阅读
                if (isScrollToPosition) {
                    if (mCurrentExpandStatus == CATALOG_EXPAND_ALL) {
                        // With every group expanded, list rows follow the flat catalog order, so
                        // the flat index is also the row.
                        mListView.setSelection(currentCatalogIndex);
                    } else {
                        // With only the current group open, the rows before the target are the
                        // groups up to it plus its earlier children: group 1, child 0 gives row 2,
                        // and a group row with child -1 gives its own group index.
                        int currentSelectIndex = groupIndex + childIndex + 1;
                        mListView.setSelection(currentSelectIndex);
                    }
                    // Cleared so that later reloads keep the user's scroll position.
                    isScrollToPosition = false;
                }
            }
        }
    }

    /**
     * In ALL mode this expands every group; in CURRENT mode it collapses all other groups and
     * expands the given one only if it exists, since the index can come straight from the flat
     * list.
     */
    private void doGroupExpand(int groupPosition) {
        if (!isNetArticleRead) {
            int groupSumCount = mCatalogAdapter.getGroupCount();
            if (mCurrentExpandStatus == CATALOG_EXPAND_ALL) {
                for (int i = 0; i < groupSumCount; i++) {
                    mListView.expandGroup(i);
                }
            } else {
                for (int i = 0; i < groupSumCount; i++) {
                    if (i != groupPosition) {
                        mListView.collapseGroup(i);
                    }
                }
                if (groupPosition < groupSumCount) {
                    mListView.expandGroup(groupPosition);
                }
            }
        }
    }

    private void setCatalogHeadExpandImage() {
        // 网页阅读隐藏展开/收起标志
        if (!isNetArticleRead && mExistSecondCatalog && mCatalogInfoList != null && mCatalogInfoList.size() >= 2) {
            mCatalogHeaderExpandIV.setVisibility(View.VISIBLE);
            int resId = 0;
            // The theme is loaded here when setThemeUI has not yet stored one.
            if (mCurrentThemeInfo == null) {
                ReaderSettings readerSettings = ReaderSettings.getInstance(mContext);
                mCurrentThemeInfo = readerSettings.getTheme();
            }
            if (mCurrentExpandStatus == CATALOG_EXPAND_ALL) {
                resId = mCurrentThemeInfo.getCatalogExpandAllResId();
            } else if (CATALOG_EXPAND_CURRENT == mCurrentExpandStatus) {
                resId = mCurrentThemeInfo.getCatalogExpandCurrentResId();
            }
            // A zero resource id leaves the previous image in place.
            if (resId != 0) {
                mCatalogHeaderExpandIV.setImageResource(resId);
            }
        } else {
            mCatalogHeaderExpandIV.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the default theme or the user's reader theme, and repaints the list, header, error
     * page and download strip only when no theme is stored yet or the theme type differs from the
     * last one applied.
     */
    private void setThemeUI() {
        ThemeInfo themeInfo = null;
        if (mNeedDefaultTheme) {
            themeInfo = ThemeInfo.getDefaultTheme();
        } else {
            ReaderSettings readerSettings = ReaderSettings.getInstance(mContext);
            themeInfo = readerSettings.getTheme();
        }
        // 设置阅读主题
        if (themeInfo != null && (mCurrentThemeInfo == null || mCurrentThemeInfo.getThemeType() != themeInfo.getThemeType())) {
            mCurrentThemeInfo = themeInfo;

            // 目录主体
            mListView.setBackgroundColor(mResources.getColor(mCurrentThemeInfo.getCatalogBgColor()));
            mCatalogHeaderLL.setBackgroundColor(mResources.getColor(mCurrentThemeInfo.getCatalogTitleBgColor()));
            mBookTitleTV.setTextColor(mResources.getColor(mCurrentThemeInfo.getCatalogTitleTextColor()));
            mListView.setSelector(mCurrentThemeInfo.getCatalogItemSelectors());

            // 目录异常
            mExceptionLL.setBackgroundColor(mResources.getColor(mCurrentThemeInfo.getCatalogBgColor()));
            mViewExceptionButton.setBackgroundResource(mCurrentThemeInfo.getCatalogButtonSelectors());
            mViewExceptionButton.setTextColor(mResources.getColor(mCurrentThemeInfo.getCatalogButtonTextColor()));
            mViewExceptionText.setTextColor(mResources.getColor(mCurrentThemeInfo.getCatalogItemNoCachedTextColor()));

            // 目录底部
            mDownloadTV.setBackgroundResource(mCurrentThemeInfo.getCatalogButtonSelectors());
            mDownloadTV.setTextColor(mResources.getColor(mCurrentThemeInfo.getCatalogButtonTextColor()));
            mDownloadRL.setBackgroundColor(mResources.getColor(mCurrentThemeInfo.getCatalogBgColor()));
        }
    }

    /**
     * Must be called before reloads, because updateCatalogList and the current-item lookup do
     * nothing without a model.
     */
    public void addCatalogModelEvent(IBookCatalogModel catalogModel) {
        mBookCatalogModel = catalogModel;
    }

    private void initData(final Context context) {
        mCatalogAdapter = new CatalogAdapter(context);
        mListView.setAdapter(mCatalogAdapter);

        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                onCatalogItemClick(groupPosition, -1);
                // Returning true consumes the tap, so the list never toggles a group on its own;
                // expansion stays under doGroupExpand and the expand icon.
                return true;
            }
        });

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                onCatalogItemClick(groupPosition, childPosition);
                return true;
            }
        });

        // 展开某一组时，其他组收起
        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Applies only in tree mode with CURRENT selected; in ALL mode any number of
                // groups stay open.
                if (!isNetArticleRead && CATALOG_EXPAND_CURRENT == mCurrentExpandStatus) {
                    for (int i = 0; i < mCatalogAdapter.getGroupCount(); i++) {
                        if (i != groupPosition) {
                            mListView.collapseGroup(i);
                        }
                    }
                }
            }
        });

        // Click Event
        mViewExceptionButton.setOnClickListener(this);
        mDownloadTV.setOnClickListener(this);
        // Made clickable so that touches on these areas are consumed here and do not fall through
        // to views underneath.
        mDownloadRL.setClickable(true);
        mCatalogHeaderLL.setClickable(true);
        mExceptionLL.setClickable(true);
        mCatalogHeaderExpandIV.setOnClickListener(this);
        // 设置阅读主题
        setThemeUI();
    }

    /**
     * Closes the drawer first and marks the item if selection is enabled, then maps the position
     * to a flat index through mGroupToCatalogMap; when that map is empty, as in flat mode, the
     * group position is used as is.
     */
    private void onCatalogItemClick(int groupPosition, int childPosition) {
        closeCatalogView();

        if (mSelectedCurrentItem && mCatalogAdapter != null) {
            mCatalogAdapter.setCurrentSelectedPosition(groupPosition, childPosition);
        }

        int catalogIndex = groupPosition;
        if (mGroupToCatalogMap != null && !mGroupToCatalogMap.isEmpty()) {
            String groupKey = groupPosition + "," + childPosition;
            catalogIndex = mGroupToCatalogMap.get(groupKey);
        }

        if (mCatalogViewClickListener != null) {
            mCatalogViewClickListener.onCatalogItemClick(catalogIndex);
        }
    }

    /**
     * Inflates reader_catalog into this layout and caches its child views; every other method
     * assumes these fields are set.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.reader_catalog, this);

        mListView = (ExpandableListView) findViewById(R.id.list_catalog);
        mExceptionLL = (LinearLayout) findViewById(R.id.reader_catalog_exception);

        mCatalogHeaderLL = (RelativeLayout) findViewById(R.id.reader_catalog_title_rl);
        mBookTitleTV = (TextView) findViewById(R.id.reader_catalog_title);
        mCatalogHeaderExpandIV = (ImageView) findViewById(R.id.reader_catalog_expand_iv);

        mViewLoadingIcon = (ImageView) findViewById(R.id.reader_catalog_loading_icon);
        mViewExceptionText = (TextView) findViewById(R.id.reader_catalog_exception_text);
        mViewExceptionButton = (TextView) findViewById(R.id.reader_catalog_exception_button);

        mDownloadRL = (RelativeLayout) findViewById(R.id.reader_catalog_below);
        mDownloadTV = (TextView) findViewById(R.id.reader_catalog_download_button);
    }

    /**
     * Replaces the list with the exception page, showing a loading text and an animated loading
     * drawable with the retry button hidden.
     */
    public void showLoading() {
        hideListView();
        mExceptionLL.setVisibility(View.VISIBLE);
        mViewExceptionText.setText(mResources.getText(R.string.reader_catalog_exception_loading));
        mViewExceptionButton.setVisibility(View.GONE);
        mViewLoadingIcon.setVisibility(View.VISIBLE);
        mViewLoadingIcon.setImageDrawable(LoadingDrawable.getMaterialSmall(getContext()));
        UIUtils.startAnimatable(mViewLoadingIcon);
    }

    /**
     * Shared base of the empty and error pages: it hides the list and the loading icon.
     */
    private void showException() {
        hideListView();
        mExceptionLL.setVisibility(View.VISIBLE);
        mViewLoadingIcon.setVisibility(View.GONE);
    }

    private void showEmptyCatalog() {
        showException();
        mViewExceptionText.setText(mResources.getString(R.string.catalog_empty));
        mViewExceptionButton.setVisibility(View.GONE);
    }

    private void showNetError() {
        showException();
        mViewExceptionText.setText(mResources.getString(R.string.catalog_error));
        // mIsNetBook comes from updateCatalogList or setNetBook, so retry visibility follows the
        // book's source.
        mViewExceptionButton.setVisibility(mIsNetBook ? View.VISIBLE : View.GONE);
    }

    private void hideNotListView() {
        // 错误界面可见性
        mExceptionLL.setVisibility(View.GONE);
    }

    /**
     * Applies the theme and posts a reload with a one-time scroll to the current chapter; the
     * reload runs later on the main looper and is skipped if the view is not yet shown.
     */
    public void openCatalogView() {
        setThemeUI();

        isScrollToPosition = true;
        mHandler.sendMessage(mHandler.obtainMessage(MSG_CATALOG_DATA_RELOAD));
    }

    private void setBookTitle(String bookName) {
        CharSequence bookTitle = mBookTitleTV.getText();
        // Only the first non-empty name is shown; later names never replace it.
        if (TextUtils.isEmpty(bookTitle) && !TextUtils.isEmpty(bookName)) {
            mBookTitleTV.setText(bookName);
        }
    }

    public void closeCatalogView() {
        if (mCatalogViewClickListener != null) {
            mCatalogViewClickListener.closeDrawer();
        }
    }

    private void hideListView() {
        mListView.setVisibility(View.GONE);
    }

    private void showListView() {
        mListView.setVisibility(View.VISIBLE);

        // The host is asked for download-button state every time the list is shown.
        if (mCatalogViewClickListener != null) {
            mCatalogViewClickListener.loadDownloadBtnStatus();
        }

        hideNotListView();
        renderListView();
    }

    @Override
    @WorkerThread
    public void notifyCatalogListChanged() {
        // Posting to the main looper makes rendering run on the UI thread whatever thread the
        // caller is on.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_CATALOG_DATA_RELOAD));
    }

    @UiThread
    public void setCatalogList(List<CatalogInfo> catalogList, boolean netArticleRead) {
        this.isNetArticleRead = netArticleRead;
        renderCatalogView(catalogList, false);
    }

    public void onDestroy() {
        if (mHandler != null) {
            // Removes pending reload and download messages so that none run after teardown.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.reader_catalog_exception_button) {
            // 重试
            if (mCatalogViewClickListener != null) {
                mCatalogViewClickListener.onRetryClicked();
            }
        } else if (id == R.id.reader_catalog_download_button) {
            // 点击下载按钮
            clickDownloadButton();
        } else if (id == R.id.reader_catalog_expand_iv) {
            updateCatalogExpandStatus();
        }
    }

    /**
     * Toggles between ALL and CURRENT (flat mode ignores the tap), logs the old state, re-renders
     * with a scroll to the current chapter and saves the new mode under mBookId.
     */
    private void updateCatalogExpandStatus() {
        if (!isNetArticleRead) {
            addExpandWaClick();

            if (mCurrentExpandStatus == CATALOG_EXPAND_ALL) {
                mCurrentExpandStatus = CATALOG_EXPAND_CURRENT;
            } else {
                mCurrentExpandStatus = CATALOG_EXPAND_ALL;
            }

            isScrollToPosition = true;
            updateCatalogList();

            CatalogViewConfigStorage.saveExpandStatus(mContext, mBookId, mCurrentExpandStatus);
        }
    }

    private void addExpandWaClick() {
        // 目录展开状态切换打点，btn_st 为切换前的目录展开状态
        Map<String, String> params = new HashMap<>();
        params.put("btn_st", String.valueOf(mCurrentExpandStatus));
        WaRecordApi.record("382", "30", params);
    }

    private void clickDownloadButton() {
        // Does nothing until a download state has been received.
        if (mDownloadInfo != null && mCatalogViewClickListener != null) {
            mCatalogViewClickListener.downloadBook(mDownloadInfo);
        }
    }

    public void setComponentSkin() {
        // 设置阅读主题
        setThemeUI();
    }

    @Override
    public void setDownloadButton(CatalogViewDownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            Message message = new Message();
            message.what = MSG_DOWNLOAD_BUTTON;
            message.obj = downloadInfo;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void updateDownloadView(CatalogViewDownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            int uiState = downloadInfo.uiState;

            if (CatalogViewDownloadInfo.UI_STATE_FINISHED == uiState) {
                // 隐藏整个下载布局
                mDownloadRL.setVisibility(View.GONE);
            } else {
                mDownloadRL.setVisibility(View.VISIBLE);

                mDownloadInfo = downloadInfo;
                mDownloadTV.setText(downloadInfo.buttonText);
                boolean canClick = downloadInfo.canClick;
                mDownloadTV.setClickable(canClick);
                mDownloadTV.setEnabled(!downloadInfo.disable);
            }
        }
    }

    /**
     * Only stores the mode; the header icon and expansion change on the next render, and nothing
     * is saved.
     */
    public void setCatalogExpandStatus(int currentExpandStatus) {
        mCurrentExpandStatus = currentExpandStatus;
    }

    @Override
    public void onResume() {
        // The drawer has opened: the reload that updateCatalogList waits for.
        notifyCatalogListChanged();
    }

    @Override
    public void onPause() {

    }

    @Override
    public View onCreateView(Context container) {
        // The view itself is the drawer page's content; the context argument is not used.
        return this;
    }

    public void setTitleRegionVisibility(boolean visibility) {
        mCatalogHeaderLL.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setDownloadRegionVisibility(boolean visibility) {
        mDownloadRL.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Also forwarded to the adapter, which keeps its own copy.
     */
    public void setSelectedCurrentItem(boolean selectedCurrentItem) {
        mSelectedCurrentItem = selectedCurrentItem;
        if (mCatalogAdapter != null) {
            mCatalogAdapter.setSelectedCurrentItem(selectedCurrentItem);
        }
    }

    /**
     * Forwarded to the adapter and applied at once through setThemeUI, which repaints only when
     * the theme type changes.
     */
    public void setDefaultTheme(boolean needDefaultTheme) {
        mNeedDefaultTheme = needDefaultTheme;
        if (mCatalogAdapter != null) {
            mCatalogAdapter.setNeedDefaultTheme(needDefaultTheme);
        }
        // 设置阅读主题
        setThemeUI();
    }

    public void setNetBook(boolean isNetBook) {
        mIsNetBook = isNetBook;
    }

    public void addCatalogViewClickListener(CatalogViewClickListener catalogViewClickListener) {
        mCatalogViewClickListener = catalogViewClickListener;
    }

    /**
     * Bound to the main looper so that messages posted from worker threads are handled on the UI
     * thread; every message is forwarded to mCallback.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            mCallback.handleMessage(msg);
        }
    };
}
