/*
 * A Builder collects title, message, buttons, content view, flags and colours; create makes the
 * dialog through onCreateDialog, links the two and applies the cancel settings, while the views
 * are filled in only when the framework calls onCreate. onCreate reads the view settings from the
 * builder at that moment, so those changed after create but before the first show still count;
 * only setContentView reaches views that already exist. A dialog made without a builder shows the
 * bare layout.
 */
package com.melnetro.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnetro.android.lib.R;

/**
 * The app's own alert dialog: a title, a message or a custom content view, and up to two buttons,
 * all set up through {@link Builder}. Subclasses ({@link SingleChoiceDialog},
 * {@link ActionSheetDialog}) build their content in onCreate and hand it to the builder.
 */
public class AlertDialog extends Dialog {

    /**
     * Colour of the positive button's text.
     */
    public enum ButtonColorStyle {
        /**
         * NORMAL keeps the colour given to both buttons; BROWN replaces the positive one
         * afterwards, in day and night mode alike.
         */
        NORMAL, BROWN
    }

    /**
     * Set by Builder.create; null when the dialog was constructed directly, in which case onCreate
     * leaves the layout as inflated and buttons always dismiss.
     */
    private Builder mBuilder;
    private View mRootView;
    /**
     * Assigned in onCreate before the builder check, so setupContentView works from then on even
     * without a builder.
     */
    private FrameLayout mContentContainer;

    public AlertDialog(Context context) {
        this(context, R.style.NoTitleDialog);
    }

    public AlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public AlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public Builder getBuilder() {
        return mBuilder;
    }

    /**
     * False without a builder, so such a dialog uses day colours.
     */
    protected boolean isNightMode() {
        return mBuilder != null && mBuilder.mNightMode;
    }

    /**
     * The custom content view set on the builder, or null.
     */
    public View getContentView() {
        return mBuilder != null ? mBuilder.mContentView : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootView = getLayoutInflater().inflate(R.layout.dialog_alert_layout, null);
        setContentView(mRootView);
        mContentContainer = (FrameLayout) mRootView.findViewById(R.id.dialog_content);
        Builder builder = mBuilder;
        if (builder == null) {
            return;
        }
        boolean night = builder.mNightMode;
        mRootView.setBackgroundResource(night ? R.drawable.dialog_bg_night : R.drawable.dialog_bg);

        TextView titleView = (TextView) mRootView.findViewById(R.id.dialog_title);
        titleView.setText(builder.mTitle);
        titleView.setTextColor(getContext().getResources().getColor(night ? R.color.dialog_title_night : R.color.dialog_title));
        // The title shows only when showing titles is on and the text is non-empty; null or an
        // empty title hides it.
        titleView.setVisibility(builder.mShowTitle && !TextUtils.isEmpty(builder.mTitle) ? View.VISIBLE : View.GONE);

        TextView messageView = (TextView) mRootView.findViewById(R.id.dialog_message);
        messageView.setText(builder.mMessage);
        messageView.setTextColor(getContext().getResources().getColor(night ? R.color.dialog_message_night : R.color.dialog_message));
        // The message hides when null or empty; a content view does not hide it.
        messageView.setVisibility(TextUtils.isEmpty(builder.mMessage) ? View.GONE : View.VISIBLE);

        View closeView = mRootView.findViewById(R.id.dialog_close);
        View bottomCloseView = mRootView.findViewById(R.id.dialog_bottom_close);
        // One listener for both close views; cancel rather than dismiss, so any cancel listener
        // also runs.
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        };
        closeView.setOnClickListener(closeListener);
        bottomCloseView.setOnClickListener(closeListener);
        // With the close icon on, exactly one of the two shows, chosen by the bottom style; with
        // it off both are gone.
        closeView.setVisibility(builder.mShowCloseIcon && !builder.mBottomCloseStyle ? View.VISIBLE : View.GONE);
        bottomCloseView.setVisibility(builder.mShowCloseIcon && builder.mBottomCloseStyle ? View.VISIBLE : View.GONE);

        TextView positive = (TextView) mRootView.findViewById(R.id.dialog_positive_button);
        TextView negative = (TextView) mRootView.findViewById(R.id.dialog_negative_button);
        // Each button shows only if its text is non-null; an empty string still shows an empty
        // button.
        setupButton(positive, builder.mPositiveText, builder.mPositiveListener, DialogInterface.BUTTON_POSITIVE);
        setupButton(negative, builder.mNegativeText, builder.mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
        boolean hasPositive = builder.hasPositiveButton();
        boolean hasNegative = builder.mNegativeText != null;
        // The divider shows only between two visible buttons, the panel hides when neither has
        // text, and the line between content and buttons needs its flag and at least one button.
        mRootView.findViewById(R.id.dialog_button_divider).setVisibility(hasPositive && hasNegative ? View.VISIBLE : View.GONE);
        mRootView.findViewById(R.id.dialog_button_panel).setVisibility(hasPositive || hasNegative ? View.VISIBLE : View.GONE);
        mRootView.findViewById(R.id.dialog_content_btn_line).setVisibility(
                builder.mShowContentBtnLine && (hasPositive || hasNegative) ? View.VISIBLE : View.GONE);
        // Must follow setupButton, because that call sets the day or night colour this replaces.
        if (builder.mPositiveColorStyle == ButtonColorStyle.BROWN) {
            positive.setTextColor(getContext().getResources().getColor(R.color.dialog_button_brown));
        }
        // Any value other than BUTTON_NEGATIVE stresses the positive button, even when it is
        // hidden.
        TextView defaultButton = builder.mDefaultButton == DialogInterface.BUTTON_NEGATIVE ? negative : positive;
        defaultButton.setTypeface(Typeface.DEFAULT_BOLD);

        // Runs after mContentContainer is set; otherwise setupContentView would return at once.
        setupContentView(builder.mContentView);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(builder.mGravity);
            // Bottom gravity also stretches the window to full width with wrapped height; other
            // gravities keep the theme's size.
            if (builder.mGravity == Gravity.BOTTOM) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * which is passed through so one listener can tell the two buttons apart.
     */
    private void setupButton(TextView button, CharSequence text, final DialogInterface.OnClickListener listener,
            final int which) {
        button.setVisibility(text != null ? View.VISIBLE : View.GONE);
        button.setText(text);
        button.setTextColor(getContext().getResources().getColor(
                isNightMode() ? R.color.dialog_button_night : R.color.dialog_button));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dismiss check, so it still sees the dialog and can
                // change the builder's autoDismiss flag before it is read.
                if (listener != null) {
                    listener.onClick(AlertDialog.this, which);
                }
                // Without a builder every click dismisses; with one, autoDismiss false keeps the
                // dialog open and leaves closing to the listener.
                if (mBuilder == null || mBuilder.mAutoDismiss) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Puts the custom view in place of the message; does nothing before onCreate.
     */
    void setupContentView(View contentView) {
        if (mContentContainer == null) {
            return;
        }
        // Old content is always removed first, so passing null clears it and hides the container.
        mContentContainer.removeAllViews();
        if (contentView != null) {
            // A view can have only one parent and addView would throw otherwise, for example when
            // the view still sits in an earlier dialog made by the same builder.
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            mContentContainer.addView(contentView);
            mContentContainer.setVisibility(View.VISIBLE);
        } else {
            mContentContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Holds every setting the dialog reads and remembers the last dialog it made; subclasses
     * override onCreateDialog for their own dialog type and onInitDialog for extra setup.
     */
    public static class Builder {
        private final Context mContext;
        /**
         * The last dialog from create; each create replaces it, so dismiss and setContentView
         * reach only the newest.
         */
        private AlertDialog mDialog;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;
        private View mContentView;
        /**
         * Defaults: title shown, centred, cancelable and closable by an outside touch, buttons
         * dismiss, line shown, day mode, no close icon, positive button stressed in normal colour.
         */
        private boolean mShowTitle = true;
        private int mGravity = Gravity.CENTER;
        private boolean mCancelable = true;
        private boolean mCanceledOnTouchOutside = true;
        private boolean mAutoDismiss = true;
        private boolean mShowContentBtnLine = true;
        private boolean mNightMode;
        private boolean mShowCloseIcon;
        private boolean mBottomCloseStyle;
        private int mDefaultButton = DialogInterface.BUTTON_POSITIVE;
        private ButtonColorStyle mPositiveColorStyle = ButtonColorStyle.NORMAL;
        private DialogInterface.OnShowListener mOnShowListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Context getContext() {
            return mContext;
        }

        public Builder setTitle(int titleId) {
            // getText keeps any styling in the resource text.
            return setTitle(mContext.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setShowTitle(boolean showTitle) {
            mShowTitle = showTitle;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        /**
         * Null text hides the button; a null listener still leaves a button that dismisses while
         * autoDismiss is on.
         */
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public boolean hasPositiveButton() {
            // Only non-null text counts; onCreate checks the negative text the same way inline.
            return mPositiveText != null;
        }

        /**
         * Which button ({@link DialogInterface#BUTTON_POSITIVE} or BUTTON_NEGATIVE) is stressed.
         */
        public Builder setDefaultButton(int which) {
            mDefaultButton = which;
            return this;
        }

        public Builder setPositiveButtonColorStyle(ButtonColorStyle style) {
            mPositiveColorStyle = style;
            return this;
        }

        /**
         * Custom content shown in place of the message; once the dialog exists it is put in at once.
         */
        public Builder setContentView(View view) {
            mContentView = view;
            // Before create there is no dialog; the view is kept and put in during onCreate.
            if (mDialog != null) {
                mDialog.setupContentView(view);
            }
            return this;
        }

        public Builder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        public Builder setOnShowListener(DialogInterface.OnShowListener listener) {
            mOnShowListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            return this;
        }

        /**
         * Whether a button click closes the dialog.
         */
        public Builder setAutoDismiss(boolean autoDismiss) {
            mAutoDismiss = autoDismiss;
            return this;
        }

        public Builder setShowContentBtnLine(boolean show) {
            mShowContentBtnLine = show;
            return this;
        }

        public Builder setNightMode(boolean nightMode) {
            mNightMode = nightMode;
            return this;
        }

        public Builder setShowCloseIcon(boolean show) {
            mShowCloseIcon = show;
            return this;
        }

        /**
         * With the close icon shown, puts it under the dialog instead of its top corner.
         */
        public Builder setBottomCloseStyle(boolean bottom) {
            mBottomCloseStyle = bottom;
            return this;
        }

        /**
         * Closes the dialog this builder created, if it is showing.
         */
        public void dismiss() {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

        protected AlertDialog onCreateDialog(Context context) {
            return new AlertDialog(context, R.style.NoTitleDialog);
        }

        protected void onInitDialog(AlertDialog rawDialog) {
        }

        public AlertDialog create() {
            AlertDialog dialog = onCreateDialog(mContext);
            // The link is set before onInitDialog so the hook and the later onCreate can reach the
            // builder.
            dialog.mBuilder = this;
            mDialog = dialog;
            onInitDialog(dialog);
            // Cancel settings and the show listener are applied only here, so changing them after
            // create does not reach that dialog.
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            dialog.setOnShowListener(mOnShowListener);
            return dialog;
        }

        /**
         * Each call creates a new dialog rather than showing the previous one.
         */
        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
