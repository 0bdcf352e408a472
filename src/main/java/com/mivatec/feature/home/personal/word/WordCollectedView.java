/*
 * Renders one collected text entry as a padded card that shows its book name and content, and
 * reports taps to a single listener. The card, the share label and the cancel label all use one
 * click listener, which tells them apart by view identity and passes the current item with an
 * action code. A click does nothing until both an item and a listener have been set.
 */
package com.mivatec.feature.home.personal.word;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetro.android.main.R;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.utils.Utility;

/**
 * Description: 收藏的正文列表子view
 */
public class WordCollectedView extends RelativeLayout{

    /**
     * Holds the item currently bound; it stays null until setData, and while it is null every
     * click is dropped.
     */
    private WordCollectItem data;
    private TextView nameText;
    private TextView contentText;
    private TextView shareView;
    private TextView cancelView;

    private OnActionListener actionListener;

    /**
     * The same listener instance is registered on the card and on both labels, which is why the
     * identity checks against shareView and cancelView work. Any other view, such as the card
     * itself, falls through to the item-click branch.
     */
    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if(data == null || actionListener == null) return;
            // action: 2 分享, 1 取消收藏, 0 点击条目
            if(v == shareView){
                actionListener.onAction(v, data, 2);
            }else if(v == cancelView){
                actionListener.onAction(v, data, 1);
            }else{
                actionListener.onAction(v, data, 0);
            }
        }
    };

    public interface OnActionListener{
        void onAction(View actionView, WordCollectItem item, int action);
    }

    public WordCollectedView(Context context) {
        this(context, null);
    }

    public WordCollectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates the layout into this view, so the id lookups below find children of this card.
        LayoutInflater.from(context).inflate(R.layout.md_view_word_collected_item, this);

        cancelView = findViewById(R.id.word_collected_cancel);
        nameText = findViewById(R.id.word_collected_name);
        contentText = findViewById(R.id.word_collected_content);
        shareView = findViewById(R.id.word_collected_share);

        setOnClickListener(clickListener);
        shareView.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);
        setBackgroundResource(R.drawable.bg_card_shadow);

        // These params are built but never applied to the view.
        ViewGroup.MarginLayoutParams param = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        int leftMargin = Utility.dip2px(context, 16);
        int topMargin = Utility.dip2px(context, 6);
        int bottomMargin = Utility.dip2px(context, 12);
        // Applies 16dp of padding on the left and right, 6dp on top and 12dp on the bottom, each
        // converted to pixels for the device density.
        setPadding(leftMargin, topMargin, leftMargin, bottomMargin);

    }

    /**
     * item must not be null, because bindData reads from it straight away.
     */
    public void setData(WordCollectItem item){
        this.data = item;
        bindData();
    }

    private void bindData() {
        nameText.setText(getResources().getString(R.string.card_book_name, data.getBookName()));
        contentText.setText(data.getContent());
    }

    public void setActionListener(OnActionListener listener){
        this.actionListener = listener;
    }

}
