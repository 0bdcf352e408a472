/*
 * Builds a shareable book card from a book id. parseData reads the id from the Intent and requests
 * the book detail; onDataLoaded checks the ResultInfo and either binds the book or reports an
 * error code to prepareListener. bindBook fills the cover, name, author, summary, description,
 * numbered label and keyword lists, and a QR code for the book's share link. Only bindBook sets
 * bookData, so getShareContent returns an empty string until a book has been bound.
 */
package com.mivatec.feature.share.view;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.mivatec.feature.FeatureHelper;
import com.mivatec.feature.bean.BookDetailData;
import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.book.BookDataRequest;
import com.mivatec.feature.share.QrCodeFactory;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.SingleLineZoomTextView;
import com.melnetro.android.utils.CustomTypefaceSpan;
import com.melnetro.android.utils.StringUtils;
import com.melnetro.android.utils.TextViewUtils;
import com.melnetro.android.utils.Utility;

import java.util.List;

public class ShareBookView extends ShareBaseView {

    private Context mContext;
    private int mId;
    private BookDetailData bookData;
    private NetImageView coverView;
    private TextView nameView;
    private TextView authorView;
    private SingleLineZoomTextView introView;
    private TextView detailView;
    private TextView knowledgeView;
    private TextView populationView;
    private ImageView qrCodeView;

    public ShareBookView(Context context) {
        this(context, null);
    }

    public ShareBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    @Override
    protected Object parseData(Intent data) {
        BookDataRequest dataRequest = new BookDataRequest();
        // A missing extra gives -1, which is still sent to requestBookDetail.
        mId = data.getIntExtra("id", -1);
        return dataRequest.requestBookDetail(mId);
    }

    @Override
    protected void onDataLoaded(Object Data) {
        ResultInfo info = (ResultInfo) Data;
        // There are three outcomes. No result reports error 0. A finished result with a body is
        // bound and reports finish. Otherwise codes 30005 and 30003 report error 1, and every
        // other code reports 0.
        if (info == null) {
            prepareListener.onLoadError(0);
        } else if (info.isFinished() && info.getResult() != null) {
            bindBook((BookDetailData) info.getResult());
            prepareListener.onLoadFinish();
        } else {
            if (TextUtils.equals(info.getErrCode(), "30005") ||
                    TextUtils.equals(info.getErrCode(), "30003")) {
                prepareListener.onLoadError(1);
            } else {
                prepareListener.onLoadError(0);
            }
        }
    }

    @Override
    public View getShareView() {
        return getContentView();
    }

    @Override
    public String getShareContent() {
        String content = "";
        // The text is built from the book name and introduction only; the author and description
        // are not included.
        if (bookData != null && bookData.getBookInfo() != null) {
            String name = bookData.getBookInfo().getBookName();
            String info = bookData.getBookInfo().getIntroduction();
            content = FeatureHelper.getShareBookText(
                    getContext(), name, info);
        }
        return content;
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.md_share_book, this);

        coverView = (NetImageView) findViewById(R.id.book_cover);
        RelativeLayout.LayoutParams coverLayoutParams = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
        // Scales the cover height to the screen width at a 189:375 ratio. On a 1080 px wide
        // screen, 1080 * 189 / 375 = 544.32, which integer division truncates to 544 px.
        coverLayoutParams.height = Utility.getScreenWidth(getContext()) * 189 / 375;
        coverView.setLayoutParams(coverLayoutParams);

        nameView = (TextView) findViewById(R.id.book_name);
        TextViewUtils.applyYanSJWFont(nameView);
        authorView = (TextView) findViewById(R.id.book_author);
        introView = (SingleLineZoomTextView) findViewById(R.id.book_introduction);
        detailView = (TextView) findViewById(R.id.book_detail);
        knowledgeView = (TextView) findViewById(R.id.book_knowledge_content);
        populationView = (TextView) findViewById(R.id.book_population_content);
        qrCodeView = (ImageView) findViewById(R.id.share_bottom_code);

        // The intro, section titles and QR hint use one font; the book name and list numbers use
        // the other.
        TextViewUtils.applyYouHJWFont(introView);
        TextViewUtils.applyYouHJWFont((TextView) findViewById(R.id.book_knowledge_title));
        TextViewUtils.applyYouHJWFont((TextView) findViewById(R.id.book_population_title));
        TextViewUtils.applyYouHJWFont((TextView) findViewById(R.id.share_parse_qrcode));
    }

    public void bindBook(BookDetailData data) {
        bookData = data;
        BookInfo info = data.getBookInfo();
        coverView.setImageUrl(info.getCoverUrl());
        nameView.setText(info.getBookName());
        authorView.setText(getResources().getString(R.string.author_name, info.getAuthorName()));

        String advantage = StringUtils.optVal(info.getAdvantage(), "");
        String intro = StringUtils.optVal(info.getIntroduction(), "");
        String summary;
        int lineCount;
        // When both an advantage and an introduction exist, they are joined by the br string and
        // shown on two lines: "Short" and "Long" become "Short" + br + "Long" with lineCount 2.
        // With either one missing, the non-empty one (or an empty string) uses one line.
        if (!TextUtils.isEmpty(advantage) && !TextUtils.isEmpty(intro)) {
            lineCount = 2;
            summary = advantage + getContext().getString(R.string.br) + intro;
        } else {
            lineCount = 1;
            summary = advantage + intro;
        }

        introView.setTextOffset(Utility.dip2px(mContext, 2), lineCount);
        introView.setText(summary);
        detailView.setText(info.getDescription());

        appendList(knowledgeView, data.getLabels());
        appendList(populationView, data.getKeywords());

        // The QR bitmap encodes the book's share URL in the share_color_qr_code color and is
        // regenerated on every bind.
        qrCodeView.setImageBitmap(QrCodeFactory.createQrBitmap(info.getShareUrl(), getResources().getColor(R.color.share_color_qr_code)));
    }

    /**
     * Appends rather than replaces, so anything already in the label stays in front; a null or
     * empty list leaves the label untouched.
     */
    private void appendList(TextView label, List<String> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        int size = list.size();
        String lineBreak = getContext().getString(R.string.br);
        for (int i = 0; i < size; i++) {
            // The last item gets no trailing break, so ["a", "b"] yields "1.a" + br + "2.b".
            if (i == size - 1) {
                lineBreak = "";
            }
            String number = (i + 1) + ".";
            String line = number + list.get(i) + lineBreak;

            SpannableString spString = new SpannableString(line);
            CustomTypefaceSpan numberSpan = new CustomTypefaceSpan(TextViewUtils.getYanSJWFontName(),
                    TextViewUtils.getYanSJWTypeface());
            // Only the number and its dot, such as "1." for the first item, get the YanSJW
            // typeface span.
            spString.setSpan(numberSpan, 0, number.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            label.append(spString);
        }
    }

    public View getContentView() {
        return findViewById(R.id.share_book_scroll_content_view);
    }
}
