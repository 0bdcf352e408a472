/*
 * Row view for the exchange history. bind copies an ExchangeRecord into four text views and shows
 * the fill-address button only while the record's status is 0. The record from the last non-null
 * bind is kept, so a click on the button can hand it, along with this view, to the
 * OnFillAddressListener. refresh redraws the row from that same object after the caller changes
 * it.
 */
package com.mivatec.feature.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivatec.feature.mall.a.ExchangeRecord;
import com.melnetro.android.main.R;

/**
 兑换历史item的view，提供了用户填写领取地址的回调接口。
 */
public class ExchangeHistoryItemView extends RelativeLayout {

    private TextView dateView;
    private TextView nameView;
    private TextView scoreView;
    private TextView descView;
    private TextView fillAddressView;

    /**
     * Null until bind receives a non-null record; a click before that reports null to the
     * listener.
     */
    private ExchangeRecord record;

    private OnFillAddressListener listener;

    public interface OnFillAddressListener{
        void onFillAddressClick(ExchangeHistoryItemView view, ExchangeRecord record);
    }

    public ExchangeHistoryItemView(Context context) {
        this(context, null);
    }

    public ExchangeHistoryItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExchangeHistoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_item_exchanged_history, this);

        dateView = findViewById(R.id.exchange_item_date);
        nameView = findViewById(R.id.exchange_item_name);
        scoreView = findViewById(R.id.exchange_item_score);
        descView = findViewById(R.id.exchange_item_desc);
        fillAddressView = findViewById(R.id.exchange_item_fill_address);

        // The handler reads listener and record at click time, so setListener and bind may be
        // called in either order after construction.
        fillAddressView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFillAddressClick(ExchangeHistoryItemView.this, record);
                }
            }
        });
    }

    public void setListener(OnFillAddressListener listener) {
        this.listener = listener;
    }

    /**
     * Re-reads the kept record, so a status changed on that same object to a non-zero value now
     * hides the button. With no record bound it does nothing.
     */
    public void refresh(){
        bind(record);
    }

    public void bind(ExchangeRecord record) {
        if (record != null) {
            this.record = record;

            dateView.setText(record.getData());
            nameView.setText(record.getName());
            scoreView.setText(getResources().getString(R.string.spend_score, record.getScore()));
            descView.setText(record.getDescription());

            if (record.getStatus() == 0){
                fillAddressView.setVisibility(VISIBLE);
            } else {
                fillAddressView.setVisibility(GONE);
            }
        }
    }

}
