/*
 * Shows a horizontal row of platform items above a cancel button and turns taps into selections or
 * cancellation. Callers first set the listeners, the owning dialog, the night and big-icon flags
 * and the platform list, then call readyView once. readyView inflates the layout, fills in a
 * default list if none was given, builds the ShareAdapter from that list and colors the root,
 * divider and button for day or night. A tapped item's position indexes the same list the adapter
 * shows. The platform is checked for availability and reported to the listener, and the dialog
 * closes only if the platform is available.
 */
package com.bravadex.android.service.share.ui;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.service.PlatformConfig;
import com.bravadex.android.service.R;
import com.bravadex.android.service.share.ShareUtil;
import com.melnetro.android.ui.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ShareDialogView extends RelativeLayout {

    private ShareAdapter mShareAdapter;

    /**
     * Starts empty rather than null; readyView replaces an empty list with its defaults.
     */
    private List<PlatformConfig.PLATFORM> mPLATFORMList = new ArrayList<>();

    private RelativeLayout mRootView;

    private RecyclerView mShareView;

    private TextView mButtonView;

    private Context mContext;

    private ShareDialog.OnShareSelectListener mOnShareSelectListener;

    private OnCancelListener mOnCancelListener;

    private ShareDialog mDialog;

    private boolean mIsNight;

    private boolean mIsBigIcon;

    public ShareDialogView(Context context) {
        this(context, null);
    }

    public ShareDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

    public void setDialog(ShareDialog dialog) {
        mDialog = dialog;
    }

    public void setNightMode(boolean isNight) {
        mIsNight = isNight;
    }

    public void setBigIcon(boolean isBigIcon) {
        mIsBigIcon = isBigIcon;
    }

    public void setOnShareSelectListener(ShareDialog.OnShareSelectListener listener) {
        mOnShareSelectListener = listener;
    }


    /**
     * Must run after all setters, since the adapter and the colors are built from their current
     * values.
     */
    public void readyView() {
        LayoutInflater.from(mContext).inflate(R.layout.umeng_socialize_shareboard_page, this);
        mRootView = (RelativeLayout) findViewById(R.id.root_view);
        mShareView = (RecyclerView) findViewById(R.id.share_mode_adapter);
        mButtonView = (TextView) findViewById(R.id.share_mode_cancel);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false);

        mShareView.setLayoutManager(linearLayoutManager);
        // An empty or null list becomes WEIXIN, WEIXIN_CIRCLE, SINA, DINGDING and MORE; a fresh
        // list is created, so an empty list passed in by the caller is left unchanged.
        if (mPLATFORMList == null || mPLATFORMList.isEmpty()) {
            mPLATFORMList = new ArrayList<>();
            mPLATFORMList.add(PlatformConfig.PLATFORM.WEIXIN);
            mPLATFORMList.add(PlatformConfig.PLATFORM.WEIXIN_CIRCLE);
            mPLATFORMList.add(PlatformConfig.PLATFORM.SINA);
            mPLATFORMList.add(PlatformConfig.PLATFORM.DINGDING);
            mPLATFORMList.add(PlatformConfig.PLATFORM.MORE);
        }

        mShareAdapter = new ShareAdapter(getContext(), mPLATFORMList);
        mShareAdapter.setNightMode(mIsNight);
        mShareAdapter.setBigIcon(mIsBigIcon);
        mShareView.setAdapter(mShareAdapter);

        mShareAdapter.setOnItemClickListener(new OnItemClickListener<RecyclerView.ViewHolder>() {
            @Override
            public boolean onItemClick(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, RecyclerView.ViewHolder viewHolder, int position) {
                // Indexes mPLATFORMList, the same list handed to the adapter, so the position and
                // the item agree.
                PlatformConfig.PLATFORM selPlatform = mPLATFORMList.get(position);
                selectShareMode(selPlatform);
                return true;
            }
        });

        // Taps on the root view and on the cancel button both go through onCancel.
        mRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });

        mButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });


        // 根据夜间模式的状态，更新对应UI
        final Resources res = getContext().getResources();
        int rootViewColor = mIsNight? R.color.share_dialog_bg_night: R.color.share_dialog_bg_day;
        mRootView.setBackgroundColor(res.getColor(rootViewColor));

        int lineColor = mIsNight? R.color.line_color_night: R.color.line_color_day;
        findViewById(R.id.share_mode_line)
                .setBackgroundColor(res.getColor(lineColor));

        int buttonTextColor = mIsNight? R.color.share_dialog_text_color_night: R.color.share_dialog_text_color_day;
        mButtonView.setTextColor(res.getColor(buttonTextColor));

    }

    /**
     * Example: tapping SINA when checkPlatformAvailable returns false calls onSelect(SINA, false)
     * and leaves the dialog open; when it returns true, the dialog is dismissed after the listener
     * runs.
     */
    private void selectShareMode(PlatformConfig.PLATFORM mode) {
        boolean isSupport = ShareUtil.checkPlatformAvailable(getContext(), mode);
        if (mOnShareSelectListener != null) {
            mOnShareSelectListener.onSelect(mode, isSupport);
        }
        if (isSupport && mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * The listener runs before the dialog is cancelled; using cancel() rather than dismiss() also
     * lets the dialog's own cancel handling run.
     */
    private void onCancel() {
        if (mOnCancelListener != null) {
            mOnCancelListener.onClickCancel();
        }
        if (mDialog != null) {
            mDialog.cancel();
        }
    }

    public void setSupportPlatform(List<PlatformConfig.PLATFORM> list) {
        // A null list is ignored; a non-null one is kept by reference, not copied, and is read
        // again on every click.
        if (list != null) {
            mPLATFORMList = list;
        }
    }

    /**
     * Fills the list only while it is still empty, giving six entries: the readyView defaults plus
     * SAVE_IMAGE. It has an effect only when called before readyView.
     */
    public void setImageSupportPlatform() {
        if (mPLATFORMList == null || mPLATFORMList.isEmpty()) {
            mPLATFORMList = new ArrayList<>();
            mPLATFORMList.add(PlatformConfig.PLATFORM.WEIXIN);
            mPLATFORMList.add(PlatformConfig.PLATFORM.WEIXIN_CIRCLE);
            mPLATFORMList.add(PlatformConfig.PLATFORM.SINA);
            mPLATFORMList.add(PlatformConfig.PLATFORM.DINGDING);
            mPLATFORMList.add(PlatformConfig.PLATFORM.SAVE_IMAGE);
            mPLATFORMList.add(PlatformConfig.PLATFORM.MORE);
        }
    }

    public interface OnCancelListener {
        void onClickCancel();
    }

}
