/*
 * A placeholder whose picture, text and button all come from one setParams call. The constructor
 * inflates the layout, finds the three views and applies empty params, so it starts with the
 * default picture and text and no button. Params holds the values; Builder and Builder2 only add
 * setter names that keep their own type in a chain.
 */
package com.melnetro.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetro.android.lib.R;

/**
 * 没有数据时候显示的视图: 一张图, 一行字, 可选一个按钮. 内容由 {@link Params} 设定;
 * {@link Builder} 与 {@link Builder2} 是同一组参数的另两套写法.
 */
public class EmptyView extends FrameLayout {
    private ImageView mImageView;
    private TextView mTextView;
    private TextView mButton;

    public EmptyView(Context context) {
        super(context);
        init(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Passing this as root lets the XML root's layout attributes be read as FrameLayout
        // params, which addView then keeps.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_empty_layout, this, false);
        addView(rootView);
        mImageView = (ImageView) findViewById(R.id.empty_image);
        mTextView = (TextView) findViewById(R.id.empty_text);
        mButton = (TextView) findViewById(R.id.empty_button);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setParams(null);
    }

    /**
     * Null params show the default picture and text without a button.
     */
    public void setParams(Params params) {
        if (params == null) {
            params = new Params();
        }
        // Zero means unset, so the default picture or text is shown; a resource id of 0 cannot
        // blank them.
        mImageView.setImageResource(params.imageResId != 0 ? params.imageResId : R.drawable.img_empty_default);
        mTextView.setText(params.textResId != 0 ? params.textResId : R.string.empty_view_default_text);
        mButton.setVisibility(params.buttonVisible ? View.VISIBLE : View.GONE);
        // Without a button text id the button keeps its earlier text, from the layout or a
        // previous call.
        if (params.buttonTextResId != 0) {
            mButton.setText(params.buttonTextResId);
        }
        // Always replaced, so params without a listener leave the button with none.
        mButton.setOnClickListener(params.buttonClickListener);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    /**
     * Like NetworkErrorView, only this view's own visibility counts.
     */
    @Override
    public boolean isShown() {
        // View.isShown also needs every ancestor visible; this checks only its own flag, so it can
        // be true inside a hidden parent.
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Fields are package-private so setParams reads them directly; zero ids and false mean the
     * defaults and no button.
     */
    public static class Params {
        int imageResId;
        int textResId;
        int buttonTextResId;
        boolean buttonVisible;
        OnClickListener buttonClickListener;

        public Params setImageResId(int resId) {
            imageResId = resId;
            return this;
        }

        /**
         * setIconResId and setEmptyIcon are other names for setImageResId, as setEmptyText is for
         * setTextResId.
         */
        public Params setIconResId(int resId) {
            return setImageResId(resId);
        }

        public Params setEmptyIcon(int resId) {
            return setImageResId(resId);
        }

        public Params setTextResId(int resId) {
            textResId = resId;
            return this;
        }

        public Params setEmptyText(int resId) {
            return setTextResId(resId);
        }

        public Params setButtonVisible(boolean visible) {
            buttonVisible = visible;
            return this;
        }

        public Params setButtonTextResId(int resId) {
            buttonTextResId = resId;
            return this;
        }

        public Params setButtonClickListener(OnClickListener listener) {
            buttonClickListener = listener;
            return this;
        }
    }

    /**
     * Setters return Builder so chains keep its names; setButtonText here does not show the
     * button, so setShowButton(true) is needed as well.
     */
    public static class Builder extends Params {
        public Builder setMessage(int resId) {
            setTextResId(resId);
            return this;
        }

        public Builder setTextRes(int resId) {
            setTextResId(resId);
            return this;
        }

        public Builder setImageRes(int resId) {
            setImageResId(resId);
            return this;
        }

        public Builder setShowButton(boolean show) {
            setButtonVisible(show);
            return this;
        }

        public Builder setButtonText(int resId) {
            setButtonTextResId(resId);
            return this;
        }

        public Builder setOnButtonClickListener(OnClickListener listener) {
            setButtonClickListener(listener);
            return this;
        }
    }

    /**
     * Setting a button text shows the button.
     */
    public static class Builder2 extends Params {
        /**
         * The override narrows the return type so chains stay on Builder2 even through the
         * inherited name.
         */
        @Override
        public Builder2 setEmptyText(int resId) {
            setTextResId(resId);
            return this;
        }

        public Builder2 setEmptyTextRes(int resId) {
            return setEmptyText(resId);
        }

        public Builder2 setEmptyImage(int resId) {
            setImageResId(resId);
            return this;
        }

        public Builder2 setEmptyImageRes(int resId) {
            return setEmptyImage(resId);
        }

        public Builder2 setButtonText(int resId) {
            setButtonTextResId(resId);
            setButtonVisible(true);
            return this;
        }

        public Builder2 setButtonTextRes(int resId) {
            return setButtonText(resId);
        }

        /**
         * Narrowed like setEmptyText so a chain can end on Builder2.
         */
        @Override
        public Builder2 setButtonClickListener(OnClickListener listener) {
            super.setButtonClickListener(listener);
            return this;
        }
    }
}
