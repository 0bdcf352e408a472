/*
 * Wraps a subclass's content view in a layout with a hidden bottom action button and adds an edit
 * mode driven by a context action bar. The edit menu item opens or closes that bar through
 * beginEdit and endEdit, while the back key and the cancel item only close it. mIsEditable changes
 * only when onContextActionBarVisibleChanged reports the new visibility; that step shows or hides
 * the bottom layout, resets the select-all zone and calls onEditableChanged. Clicks on the bottom
 * button, the select-all zone and cancel are passed to an optional EditActionListener set with
 * setEditableInterface.
 */
package com.melnetro.android.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnetro.android.main.R;
import com.melnetro.android.ui.menu.MenuItem;

public abstract class EditableBaseState extends ActionBarState implements EditActionListener {

    /**
     * Bottom bar holding the action button; it starts GONE and is shown only while editing, unless
     * mShowCustomActionButton is true.
     */
    private View mActionLayout = null;
    /* 删除按钮 */
    private TextView mActionButton = null;
    /**
     * Optional delegate; while it is null, every forwarding callback below does nothing.
     */
    private EditActionListener mEditableInterface = null;

    private View mRootView = null;
    private ActionBar mEditActionBar = null;
    /**
     * Set only by handleEditModeChanged, so it lags behind beginEdit and endEdit until the context
     * bar reports its visibility.
     */
    private boolean mIsEditable = false;
    /**
     * Chooses whether the context bar's left zone toggles select-all (true) or acts as a back
     * button that ends editing (false); read on each click and by refreshSelectAll.
     */
    private boolean mIsShowSelectAll = true;
    /**
     * Desired state of the edit menu item, kept even while no action bar exists yet.
     */
    private boolean mEditButtonVisible = false;
    /**
     * 判断底部是否显示actionbutton
     */
    private boolean mShowCustomActionButton = false;

    private MenuItem mEditMenuItem = null;

    /**
     * Identifies the edit item in onOptionsMenuItemSelected; it differs from the cancel item's id
     * 0 on the context bar.
     */
    private final static int mEditMenuItemID = 1000;

    public void setEditableInterface(EditActionListener editableInterface) {
        mEditableInterface = editableInterface;
    }

    @Override
    public View createView(ViewGroup container, Bundle savedInstanceState) {
        // super builds the subclass content first, which is then placed inside the editable frame;
        // the frame's root is what this method returns.
        final View contentView = super.createView(container, savedInstanceState);
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.activity_editable_base_layout, null);
        final FrameLayout containerLayout = (FrameLayout) mRootView.findViewById(R.id.editable_content_container);
        containerLayout.addView(contentView);

        // Must follow the inflate, since initViews looks up its views on mRootView.
        initViews();
        return mRootView;
    }

    private void initViews() {

        mActionLayout = mRootView.findViewById(R.id.editable_delete_layout);
        mActionLayout.setVisibility(View.GONE);

        mActionButton = (TextView) mRootView.findViewById(R.id.editable_btn_first);
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onActionButtonClicked(v);
            }
        });
    }

    @Override
    public void onCreateOptionsMenuItems(final ActionBar actionBar) {
        super.onCreateOptionsMenuItems(actionBar);
        // Re-applies the stored visibility so the edit item is added once the action bar exists.
        // setEditButtonVisible returns early when the value is unchanged, so a value set before
        // the bar existed is added here directly.
        if (mEditButtonVisible) {
            addEditMenuItem(actionBar);
        }
    }

    private void addEditMenuItem(ActionBar actionBar) {
        // A new item is created on every call, so after removeAllMenus a later
        // setEditButtonVisible(true) adds a fresh one.
        mEditMenuItem = new MenuItem(getContext(), mEditMenuItemID,
                getString(R.string.editable_meun_text_edit));
        mEditMenuItem.setAlwaysShow(true);
        mEditMenuItem.setDayTextColor(SystemBarUtils.TEXT_DARK_COLOR);
        actionBar.addMenuItem(mEditMenuItem);
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        super.onOptionsMenuItemSelected(item);

        if (item.getItemId() == mEditMenuItemID) {
            // The same item toggles: while editing it closes the context bar, otherwise it opens
            // it.
            if (mIsEditable) {
                endEdit();
            } else {
                beginEdit();
            }
        }
    }

    @Override
    public View onCreateContextActionBar() {
        // mEditActionBar is assigned here and refreshSelectAll reads it, so the assignment must
        // come first; setAllSelectedBtnState and refreshSelectAll need this method to have run.
        mEditActionBar = getDefaultContextActionBar();
        mEditActionBar.setBackgroundColor(SystemBarUtils.WHITE_COLOR);
        refreshSelectAll();
        mEditActionBar.setLeftZoneOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mIsShowSelectAll) {
                    // 全选按钮的点击
                    if (mEditActionBar.isLeftZoneImageSelected()) {
                        mEditActionBar.setLeftTitle(getString(R.string.editable_meun_text_selectall));
                        mEditActionBar.setLeftZoneImageSelected(false);
                        onSelectedAllClicked(false);
                    } else {
                        mEditActionBar.setLeftTitle(getString(R.string.editable_meun_text_cancel_selectall));
                        mEditActionBar.setLeftZoneImageSelected(true);
                        onSelectedAllClicked(true);
                    }
                } else {
                    // With select-all hidden, the left zone acts as a back button that leaves edit
                    // mode.
                    endEdit();
                }
            }
        });

        MenuItem cancelMenuItem = new MenuItem(getContext(), 0,
                getString(R.string.editable_meun_text_cancel));
        cancelMenuItem.setDayTextColor(SystemBarUtils.TEXT_DARK_COLOR);
        cancelMenuItem.setAlwaysShow(true);
        mEditActionBar.addMenuItem(cancelMenuItem);
        mEditActionBar.setOnMenuItemClickListener(new MenuItem.OnItemClickListener() {
            @Override
            public void onClick(final MenuItem item) {
                int id = item.getItemId();
                // Only the cancel item, id 0, is added to this bar, so other ids are ignored.
                if (id == 0) {
                    onCancelEditClick();
                }
            }
        });

        return mEditActionBar;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean processed = false;
        // While editing, back closes the context bar and consumes the key; in every other case the
        // parent decides.
        if (keyCode == KeyEvent.KEYCODE_BACK && isEditable()) {
            endEdit();
            processed = true;
        } else {
            processed = super.onKeyUp(keyCode, event);
        }

        return processed;
    }

    @Override
    public void onContextActionBarVisibleChanged(final boolean visible) {
        if (mEditActionBar != null) {
            // Clears the select-all image on both open and close, so each edit session starts
            // unselected.
            mEditActionBar.setLeftZoneImageSelected(false);
        }
        // Equivalent to handleEditModeChanged(visible); a repeated report of the same visibility
        // changes nothing.
        if (visible) {
            handleEditModeChanged(true);
        } else {
            handleEditModeChanged(false);
        }
        super.onContextActionBarVisibleChanged(visible);
    }

    @Override
    public void onCancelEditClick() {
        // Edit mode is closed before the delegate is told, so the delegate hears of the cancel
        // after the close request.
        endEdit();
        if (mEditableInterface != null) {
            mEditableInterface.onCancelEditClick();
        }
    }

    public void setEditActionBarTitle(final String title) {
        // Ignored until onCreateContextActionBar has built the bar.
        if (mEditActionBar != null) {
            mEditActionBar.setTitle(title);
        }
    }

    public void beginEdit() {
        // Each session starts with the bottom button disabled; it stays that way until
        // setActionButtonEnabled(true) is called.
        setActionButtonEnabled(false);
        openContextActionBar(false);
    }

    /**
     * 外部调用
     */
    public void endEdit() {
        closeContextActionBar(false);
    }

    public void setAllSelectedBtnState(final boolean isReset) {
        // Updates only the left zone's look and calls no listener: true shows select-all
        // unselected, false shows cancel-select-all selected.
        if (isReset) {

            mEditActionBar.setLeftTitle(getString(R.string.editable_meun_text_selectall));

            mEditActionBar.setLeftZoneImageSelected(false);
        } else {

            mEditActionBar.setLeftTitle(getString(R.string.editable_meun_text_cancel_selectall));

            mEditActionBar.setLeftZoneImageSelected(true);
        }
    }

    /**
     * 设置是否显示底部按钮
     */
    public void setShowCustomActionButton(final boolean showCustomBottomButton) {
        // Read only in handleEditModeChanged, so a new value applies from the next edit mode
        // change.
        mShowCustomActionButton = showCustomBottomButton;
    }

    /**
     * 设置ContextActionBar左侧是否显示全选按钮
     */
    public void setShowSelectAll(final boolean isShow) {
        mIsShowSelectAll = isShow;
    }

    /**
     * 外部调用
     */
    public void setActionButtonText(final String text) {
        // Does nothing before createView has found the button.
        if (mActionButton != null) {
            mActionButton.setText(text);
        }
    }

    /**
     * 设置底部按钮是否可用
     */
    public void setActionButtonEnabled(final boolean enabled) {
        if (mActionButton != null) {
            mActionButton.setEnabled(enabled);
        }
    }

    /**
     * 设置编辑按钮的可见性
     */
    public void setEditButtonVisible(final boolean visible) {
        // Unchanged values return early, so repeated calls neither add duplicate items nor clear
        // the bar.
        if (mEditButtonVisible != visible) {
            mEditButtonVisible = visible;

            ActionBar actionBar = getBdActionBar();
            if (actionBar != null) {
                if (visible) {
                    addEditMenuItem(actionBar);
                } else {
                    // Removes every menu item on the action bar, not only the edit item.
                    actionBar.removeAllMenus();
                }
            }
        }
    }

    public boolean isEditButtonVisible() {
        return mEditButtonVisible;
    }

    @Override
    public void onActionButtonClicked(final View view) {
        if (mEditableInterface != null) {
            mEditableInterface.onActionButtonClicked(view);
        }
    }

    @Override
    public void onSelectedAllClicked(final boolean isReset) {
        if (mEditableInterface != null) {
            mEditableInterface.onSelectedAllClicked(isReset);
        }
    }

    public boolean isEditable() {
        return mIsEditable;
    }

    /**
     * 只在内部调用, 切换编辑状态, 返回状态是否发生了改变
     */
    private boolean handleEditModeChanged(final boolean editable) {
        boolean changed = false;
        // Returns true only on a real change; for example, editable=true while already editing
        // returns false and triggers no view update or callback.
        if (mIsEditable != editable) {
            mIsEditable = editable;

            // With a custom action button, the bottom layout stays as it is in both modes.
            if (!mShowCustomActionButton && mActionLayout != null) {
                mActionLayout.setVisibility(editable ? View.VISIBLE : View.GONE);
            }
            // The select-all zone is reset before the subclass callback, so onEditableChanged sees
            // it in its default state.
            refreshSelectAll();

            onEditableChanged(editable);
            changed = true;
        }

        return changed;
    }

    /**
     * 刷新全选按钮
     */
    private void refreshSelectAll() {
        // Select-all mode shows the select-all title with the back arrow hidden; otherwise the
        // title is cleared and the back arrow image is shown.
        if (mIsShowSelectAll) {
            mEditActionBar.setLeftTitle(getString(R.string.editable_meun_text_selectall));

            mEditActionBar.setLeftZoneImageSrc(0);
            mEditActionBar.setTitleColor(SystemBarUtils.TEXT_DARK_COLOR);
            mEditActionBar.setBackImageViewVisible(false);
        } else {
            mEditActionBar.setLeftTitle(null);

            mEditActionBar.setBackImageViewVisible(true);
            mEditActionBar.setLeftSecondViewVisibility(View.GONE);

            mEditActionBar.setLeftZoneImageSrc(R.drawable.actionbar_back_selector);
        }
    }

    /**
     * 编辑状态改变时的回调，由子类实现
     *
     * @param editable 当前是否可编辑
     */
    protected abstract void onEditableChanged(boolean editable);
}
