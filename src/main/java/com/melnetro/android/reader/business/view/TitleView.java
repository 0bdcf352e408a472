/*
 * Builds the reader's title bar on ActionBar. Tapping the left back zone asks the ISettingView
 * listener to close the current activity. A single right menu item passes the stored BookInfo to
 * the listener's toggerMenu. Colours, the back icon and the night flag follow ReaderSettings each
 * time setComponentSkin runs. Until a listener is set, both clicks are ignored, and the menu
 * passes null if setTitleMenuData has not yet run.
 */
package com.melnetro.android.reader.business.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.melnetro.android.app.ActionBar;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.model.BookInfo;
import com.melnetro.android.readerlib.R;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.ui.drawable.AlphaSelectorDrawableWrapper;
import com.melnetro.android.ui.menu.MenuItem;

public class TitleView extends ActionBar implements MenuItem.OnItemClickListener {

    private ISettingView mSettingViewListener;
    private Context mContext;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be set before initData, because setComponentSkin reads mContext.
        mContext = context;
        initData(context);
    }

    public void setSettingViewListener(ISettingView settingView) {
        mSettingViewListener = settingView;
    }

    private void initData(Context context) {
        initActionBar();
        setComponentSkin();

        // Makes the bar clickable, so it consumes taps that land on it.
        setClickable(true);
        setLeftZoneOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                closeReaderActivity();
            }
        });
        addRightMenu(context);
        setOnMenuItemClickListener(this);
    }

    private void initActionBar() {
        setMenuZonesItemBackground(0);
        setLeftTitle(null);
        setBackImageViewVisible(true);
        setImgZoneBackgroundResource(0);
    }

    private void addRightMenu(Context context) {
        // The item id is MENU_ID_MENU, which onClick matches. It has an empty title and gets
        // separate day and night selector drawables.
        MenuItem menuItemMenu = new MenuItem(context, MENU_ID_MENU, "",
                AlphaSelectorDrawableWrapper.wrap(R.drawable.reader_title_menu_selector_day),
                AlphaSelectorDrawableWrapper.wrap(R.drawable.reader_title_menu_selector_night));
        menuItemMenu.setAlwaysShow(true);
        addMenuItem(menuItemMenu);
    }

    private static final int MENU_ID_MENU = 1;

    @Override
    public void onClick(final MenuItem item) {
        // Only MENU_ID_MENU is handled, and clicks on any other item id are ignored.
        switch (item.getItemId()) {
            case MENU_ID_MENU:
                if (mSettingViewListener != null) {
                    mSettingViewListener.toggerMenu(mBookInfo);
                }
                break;
        }
    }

    private void closeReaderActivity() {
        if (mSettingViewListener != null) {
            mSettingViewListener.closeCurrentActivity();
        }
    }

    public void setComponentSkin() {
        // Night mode is read fresh on each call. SettingView.updateView calls this after a theme
        // change so the text colour and back icon match.
        boolean nightMode = ReaderSettings.getInstance(mContext).isNightMode();
        setTitleColor(nightMode ?
                mContext.getResources().getColor(R.color.reader_textcolor_n_night) :
                mContext.getResources().getColor(R.color.reader_textcolor_n_day));
        setLeftZoneImageDrawable(AlphaSelectorDrawableWrapper.wrap(nightMode ?
                R.drawable.reader_back_selector_night :
                R.drawable.reader_back_selector_day));
        setNightMode(nightMode);
    }

    /**
     * Stays null until setTitleMenuData stores the book. The menu click passes it on to
     * toggerMenu.
     */
    private BookInfo mBookInfo;

    public void setTitleMenuData(@NonNull BookInfo bookInfo) {
        mBookInfo = bookInfo;
    }
}
