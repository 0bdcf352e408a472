/*
 * Provides a message input bar with an emoji panel that swaps places with the soft keyboard. A
 * TextWatcher measures the trimmed text, either in characters or in UTF-8 bytes, to enable the
 * send button and report when the maximum is reached. The host must forward keyboard changes
 * through onKeyboardPopup, which records the keyboard height and sets the toggle icon. It must
 * also forward back presses through onBackPressed. onMeasure reads mEmojiShow, the cached
 * input-row height and the keyboard height to fix this view's own height. That lets the emoji
 * panel take the keyboard's place at the same size.
 */
package com.melnetro.android.ui.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetro.android.lib.R;
import com.melnetro.android.utils.OnSingleTapUtils;
import com.melnetro.android.utils.Utility;

import java.nio.charset.Charset;

/**
 * 带表情面板的消息输入框，可在表情面板和软键盘之间切换
 */
public class EmojiMessageInputView extends FrameLayout {

    private static final int MIN_CONTENT_LENGTH = 2;

    private static final int MAX_CONTENT_LENGTH = 200;

    /**
     * 根布局顶部的输入区域。
     */
    private View mInputTopView;

    /**
     * 输入的编辑框
     */
    private EmojiconEditText mMessageEdit;

    /**
     * 切换表情和软键盘的按钮
     */
    private ImageView mEmojiKeyboardView;

    /**
     * 发送按钮
     */
    private TextView mSendView;

    /**
     * 显示表情的页面
     */
    private EmojiSlidePageView mEmojiSlidePageView;

    // 最大内容长度
    private int mMaxContentCount = MAX_CONTENT_LENGTH;

    // 最小内容长度
    private int mMinContentCount = MIN_CONTENT_LENGTH;

    /**
     * When true, lengths are counted as UTF-8 bytes instead of characters, so "你好" counts as 6
     * rather than 2.
     */
    private boolean mIsChineseByteLengthMode;

    /**
     * Tells the toggle button what its next tap does: true switches from keyboard to emoji panel,
     * false from emoji panel to keyboard.
     */
    private boolean mIsEmojiStatus = false;

    private int mInitRootBottom = -1;

    /**
     * Set only by onKeyboardPopup; hideEmojiOrKeyboard trusts it to decide whether the keyboard is
     * up.
     */
    private boolean mKeyboardShown;

    /**
     * Read by onMeasure: when true, the view grows to hold the panel below the input row.
     */
    private boolean mEmojiShow = false;

    /**
     * Last positive measured height of the input row; -1 until it has been measured.
     */
    private int mInputViewHeight = -1;

    /**
     * Taken from the keyboard height in onKeyboardPopup so the panel matches it; -1 until then.
     */
    private int mEmojiLayoutHeight = -1;

    private OnInputViewClickListener mOnClickListener;

    private OnInputTextChangedListener mTextChangedListener;

    public static interface OnInputViewClickListener {
        /**
         * 当点击发送按钮的时候
         *
         * @param message
         */
        public void onSendClicked(String message);
    }

    public static interface OnInputTextChangedListener {
        public void onInputTextFull();
    }

    private enum ActionState {
        UNKNOWN, SHOW_EMOJI, SHOW_KEYBOARD
    }

    private TextWatcher mContentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Leading and trailing spaces are trimmed before counting, so "  a  " has length 1 and
            // leaves send disabled with the default minimum of 2.
            String content = charSequence.toString().trim();
            int length;
            if (mIsChineseByteLengthMode) {
                length = getStringByteLength(content);
            } else {
                length = content.length();
            }
            // Send is enabled only inside the inclusive range; with defaults, 2 to 200 enables it,
            // while 1 or 201 disables it.
            if (length >= mMinContentCount && length <= mMaxContentCount) {
                mSendView.setEnabled(true);
            } else {
                mSendView.setEnabled(false);
            }
            // Fires again on every change while the length stays at or above the maximum, not just
            // once when it is first reached.
            if (mTextChangedListener != null && length >= mMaxContentCount) {
                mTextChangedListener.onInputTextFull();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    public EmojiMessageInputView(Context context) {
        super(context);
        init(context);
    }

    public EmojiMessageInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmojiMessageInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_text_emoji_input_view, this);
        mInputTopView = findViewById(R.id.rl_input);
        mMessageEdit = (EmojiconEditText) findViewById(R.id.et_send_message);
        mEmojiKeyboardView = (ImageView) findViewById(R.id.btn_face);
        mEmojiSlidePageView = (EmojiSlidePageView) findViewById(R.id.book_comment_face_pager);
        // Data is loaded before setEmojiconEditText links the pager to the edit text further down.
        mEmojiSlidePageView.loadData();

        mSendView = (TextView) findViewById(R.id.btn_send);

        mSendView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 使用OnSingleTapUtils单击工具类，防止连续两次点击一个按钮动作。
                if (OnSingleTapUtils.isSingleTap()) {
                    if (mOnClickListener != null) {
                        // Passes the trimmed text; clearing the field afterwards is left to the
                        // listener via clearEditTextMessage.
                        mOnClickListener.onSendClicked(getSendMessage());
                    }
                }
            }
        });

        mEmojiKeyboardView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (OnSingleTapUtils.isSingleTap()) {
                    changeEmojiOrKeyboardStatus();
                }
            }
        });

        mEmojiSlidePageView.setEmojiconEditText(mMessageEdit);

        mMessageEdit.setEmojiconSize(Utility.dip2px(context, 20));

        mMessageEdit.addTextChangedListener(mContentTextWatcher);

        mMessageEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEmojiShow) {
                    changeEmojiOrKeyboardStatus();
                }
            }
        });

        updateDefaultEditHintText();

    }

    /**
     * Only sets the mEmojiShow flag and shows or hides the keyboard. The panel appears through the
     * next measure pass, and the icon and mIsEmojiStatus are updated later by onKeyboardPopup.
     */
    private void changeEmojiOrKeyboardStatus() {
        final Context context = getContext();
        if (mIsEmojiStatus) {
            //变成表情状态
            Utility.hideInputMethod(context, mMessageEdit);
            mEmojiShow = true;
        } else {
            //变成键盘状态
            mMessageEdit.requestFocus();
            Utility.showInputMethod(context, mMessageEdit);
            mEmojiShow = false;
        }
    }

    private String getSendMessage() {
        return mMessageEdit.getText().toString().trim();
    }

    private void showEmojiLayout(boolean isShow) {
        if (isShow) {
            mEmojiShow = true;
            mEmojiSlidePageView.show();
            requestLayout();
        } else {
            mEmojiShow = false;
            requestLayout();
        }
    }

    public boolean isEmojiLayoutShown() {
        return mEmojiShow;
    }

    /**
     * Returns true when something was hidden, so the host should consume the back press; false
     * means nothing was open.
     */
    public boolean onBackPressed() {
        return hideEmojiOrKeyboard();
    }

    public boolean hideEmojiOrKeyboard() {
        boolean result = true;
        // 如果键盘处在显示状态就隐藏它
        if (mKeyboardShown) {
            Utility.hideInputMethod(getContext(), mMessageEdit);
            mEmojiKeyboardView.setImageResource(R.drawable.input_emoji_icon_selector);
            mIsEmojiStatus = true;
        } else if (isEmojiLayoutShown()) {
            // After the panel closes the icon shows the keyboard and mIsEmojiStatus is false, so
            // the next toggle tap opens the keyboard.
            showEmojiLayout(false);
            mEmojiKeyboardView.setImageResource(R.drawable.input_keyboard_icon_selector);
            mIsEmojiStatus = false;
        } else {
            result = false;
        }

        return result;
    }

    public void showKeyboard() {
        mMessageEdit.requestFocus();
        Utility.showInputMethod(getContext(), mMessageEdit);
    }

    /**
     * 当键盘的状态改变的时候会调用这个接口，供本类调整属于键盘的布局。
     *
     * @param isShown 键盘当前的状态
     * @param keyboardHeight 键盘高度，用作表情面板的高度
     */
    public void onKeyboardPopup(boolean isShown, int keyboardHeight) {
        // The height is stored even when hidden, so a later panel opening reuses the most recent
        // value passed in.
        mKeyboardShown = isShown;
        mEmojiLayoutHeight = keyboardHeight;

        if (isShown) {
            mEmojiKeyboardView.setImageResource(R.drawable.input_emoji_icon_selector);
            mIsEmojiStatus = true;
        } else {
            mEmojiKeyboardView.setImageResource(R.drawable.input_keyboard_icon_selector);
            mIsEmojiStatus = false;
        }
        // The keyboard appearing closes the panel so the two never show together.
        if (isShown) {
            showEmojiLayout(false);
        }
    }

    public void setEmojiconEditTextHint(String hint) {
        mMessageEdit.setHint(hint);
    }

    /**
     * setMaxContentCount later replaces these filters with a single LengthFilter.
     */
    public void setEmojiEditTextFilter(InputFilter[] inputFilter) {
        mMessageEdit.setFilters(inputFilter);
    }

    public void clearEditTextMessage() {
        mMessageEdit.setText("");
    }

    public void setOnInputViewClickListener(OnInputViewClickListener listener) {
        mOnClickListener = listener;
    }

    public void setTextChangedListener(OnInputTextChangedListener textChangedListener) {
        this.mTextChangedListener = textChangedListener;
    }

    public void setIsChineseByteLengthMode(boolean isChineseByteLengthMode) {
        this.mIsChineseByteLengthMode = isChineseByteLengthMode;
    }

    /**
     * 设置最大的输入内容的长度
     */
    public void setMaxContentCount(int maxContentCount) {
        // Unchanged values are ignored, so setting the default 200 installs no LengthFilter. The
        // filter counts characters even in byte mode, so in byte mode the watcher's limit can be
        // reached before the filter's.
        if (maxContentCount != mMaxContentCount) {
            this.mMaxContentCount = maxContentCount;
            if (mMessageEdit != null) {
                mMessageEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxContentCount)});
            }
            updateDefaultEditHintText();
        }
    }

    /**
     * 设置最小的输入内容的长度
     */
    public void setMinContentCount(int minContentCount) {
        if (minContentCount != mMinContentCount) {
            this.mMinContentCount = minContentCount;
            // No filter is installed for the minimum; it only affects send enabling and the hint.
            updateDefaultEditHintText();
        }
    }

    /**
     * 设置输入框的最大行数
     */
    public void setMaxLines(int maxLines) {
        mMessageEdit.setMaxLines(maxLines);
    }

    /**
     * 是否打开单行模式，当打开单行模式的时候，文本输入是不能允许换行的
     */
    public void setSingleLine(boolean singleLine) {
        mMessageEdit.setSingleLine(singleLine);
    }

    /**
     * 设置发送按钮的内容
     */
    public void setSendButtonText(String text) {
        mSendView.setText(text);
    }

    /**
     * 根据最小和最大字数限制更新hintText
     */
    public void updateDefaultEditHintText() {
        // The string resource receives the minimum and maximum as format arguments. Calling this
        // replaces any hint set through setEmojiconEditTextHint, and it runs whenever either limit
        // changes.
        String hintString = getResources().getString(R.string.input_hint_text, mMinContentCount, mMaxContentCount);
        mMessageEdit.setHint(hintString);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before the first layout the row's measured height is 0, so this is skipped.
        // super.onMeasure then measures it, and later passes pick up its height.
        if (mInputTopView.getMeasuredHeight() > 0) {
            mInputTopView.measure(widthMeasureSpec, heightMeasureSpec);
            int inputTopViewHeight = mInputTopView.getMeasuredHeight();
            if (inputTopViewHeight > 0) {
                mInputViewHeight = inputTopViewHeight;
            }
        }

        if (mEmojiShow) {
            // Example: a 300 px keyboard and a 120 px input row give an exact height of 420 px. If
            // either is still unknown, the incoming spec is kept.
            if (mEmojiLayoutHeight > 0 && mInputViewHeight > 0) {
                int emojiLayoutHeight = mEmojiLayoutHeight + mInputViewHeight;
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(emojiLayoutHeight, MeasureSpec.EXACTLY);
            }
        } else {
            // With the panel hidden, the view shrinks to exactly the input row, which clips the
            // panel out of view.
            if (mInputViewHeight > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mInputViewHeight, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 按UTF-8编码计算字符串的字节长度
     *
     * @param str object
     * @return int string's length
     */
    private static int getStringByteLength(String str) {
        int result;
        // Null or empty input counts as 0. Otherwise ASCII counts 1 byte and common CJK characters
        // 3, so "a你" counts 4.
        if (TextUtils.isEmpty(str)) {
            result = 0;
        } else {
            result = str.getBytes(Charset.forName("UTF-8")).length;
        }
        return result;
    }
}
