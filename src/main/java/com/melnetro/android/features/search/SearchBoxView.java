/*
 * Search input bar holding an edit field, a clear button and a back button. IME submit actions,
 * text changes, focus changes, clear and back are each forwarded to a single SearchBoxCallback,
 * and each forward is skipped while no callback is set. The stored status mStatus sets the clear
 * button's visibility in updateViews: hidden at 2, and at 1 or 3 shown only when there is text.
 * setStatus also moves focus for 1 and 2.
 */
package com.melnetro.android.features.search;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetro.android.AppConfig;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.OnSingleClickListener;

public class SearchBoxView extends RelativeLayout {
    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final String TAG = "SearchBoxView";

    private SearchBoxCallback callback;
    /**
     * Starts at 2, so the clear button stays hidden until setStatus changes it; values other than
     * 1, 2 and 3 leave its visibility untouched.
     */
    private int mStatus = 2;

    private EditText inputView;
    private View clearView;

    public SearchBoxView(Context context) {
        super(context);
        init(context);
    }

    public SearchBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(getResources().getColor(R.color.common_white));

        // inflate
        LayoutInflater.from(context).inflate(R.layout.view_searchbox_layout, this, true);

        inputView = (EditText) findViewById(R.id.search_box_input);
        clearView = findViewById(R.id.search_box_clear);
        View backButtonView = findViewById(R.id.search_box_back_button);

        // set input box listener
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (DEBUG) Log.d(TAG, "onEditorAction: " + actionId + " event: " + event);
                // GO, SEARCH, SEND and DONE all count as a submit and are consumed even with no
                // callback set; any other action returns false and gets default handling.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_GO:
                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_ACTION_SEND:
                    case EditorInfo.IME_ACTION_DONE:
                        if (null != callback) {
                            callback.onSearchSubmitted(inputView.getText());
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (null != callback) {
                    callback.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (null != callback) {
                    callback.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // ignoreInputView is true because the field already holds s; passing false would
                // call setText and fire this watcher again.
                updateViews(s, true);
                if (null != callback) {
                    callback.afterTextChanged(s);
                }
            }
        });

        inputView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (null != callback) {
                    callback.onFocusChanged(hasFocus);
                }
            }
        });

        // set clear button click listener
        clearView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Setting the field to empty fires afterTextChanged, so the callback sees the text
                // change before onClearClicked.
                updateViews("", false);
                if (null != callback) {
                    callback.onClearClicked();
                }
            }
        });

        // set back button click listener
        backButtonView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (null != callback) {
                    callback.onCancel();
                }
            }
        });

        // Clears the field at startup; with mStatus at 2 this hides the clear button.
        updateViews("", false);
    }

    public void setCallback(SearchBoxCallback callback) {
        this.callback = callback;
    }

    /**
     * Focus moves before mStatus is stored, so focus callbacks fired by this call still see the
     * old status. Clear-button visibility is not refreshed here but on the next updateViews.
     */
    public void setStatus(int status) {
        switch (status) {
            case 1:
                inputView.requestFocus();
                break;
            case 2:
                inputView.clearFocus();
                break;
        }
        mStatus = status;
    }

    public CharSequence getText() {
        return inputView.getText();
    }

    void updateViews(CharSequence text, boolean ignoreInputView) {
        if (DEBUG) Log.d(TAG, new StringBuilder().append("updateViews text: ")
                .append(text).append(" ignoreInputView: ")
                .append(ignoreInputView).toString());

        if (!ignoreInputView) {
            inputView.setText(text);
            // Places the cursor at the end of the new text.
            inputView.setSelection(inputView.length());
        }

        // Visibility follows the text passed in, not the field's content, though the two match
        // once the field has been updated.
        switch (mStatus) {
            case 2:
                clearView.setVisibility(INVISIBLE);
                break;
            case 1:
            case 3:
                if (TextUtils.isEmpty(text)) {
                    clearView.setVisibility(INVISIBLE);
                } else {
                    clearView.setVisibility(VISIBLE);
                }
                break;
        }
    }

    public void setText(CharSequence text) {
        // Equal content is skipped, which avoids an extra round of text-watcher callbacks and a
        // cursor reset.
        if (!TextUtils.equals(inputView.getText(), text)) {
            updateViews(text, false);
        }
    }

    public void setInputMaxLength(int maxLen) {
        // Replaces any filters already on the field with this single length limit.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
    }

    public void setSeachTextHint(String hint) {
        inputView.setHint(hint);
    }

    /**
     * Adds the box's own events to the plain TextWatcher calls, which the box forwards as they
     * arrive.
     */
    public interface SearchBoxCallback extends TextWatcher {
        void onFocusChanged(boolean hasFocus);

        void onSearchSubmitted(CharSequence text);

        void onClearClicked();

        void onCancel();
    }
}
