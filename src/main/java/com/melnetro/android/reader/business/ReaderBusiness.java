/*
 * Handles the reader page's user actions and reader callbacks by passing them to the reader
 * service, the activity's setting service, BuyManager or a toast. A purchase is built from the
 * service's book info and the BookContentInfo given at construction. Both the success callback and
 * the no-need-to-buy callback mark every catalog entry paid and reload the book, unless the
 * activity is finishing or the service was destroyed. The setting service is looked up from the
 * activity on each call, so menu and screen actions do nothing when the activity is not an
 * IReadActivityNotifyListener.
 */
package com.melnetro.android.reader.business;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.melnetro.android.bookcontent.bean.PayBookInfo;
import com.melnetro.android.core.buy.api.BuyBookInfo;
import com.melnetro.android.core.buy.api.BuyCallback;
import com.melnetro.android.core.buy.api.BuyManager;
import com.melnetro.android.core.buy.api.OrderInfo;
import com.melnetro.android.reader.activity.ReaderRecomActivity;
import com.melnetro.android.reader.api.IReaderBusiness;
import com.melnetro.android.reader.api.IReaderService;
import com.melnetro.android.reader.business.parser.BookContentInfo;
import com.melnetro.android.reader.business.view.ISettingService;
import com.melnetro.android.reader.model.BookInfo;
import com.melnetro.android.reader.model.EpubOnlineInfo;
import com.melnetro.android.reader.ui.ReaderToast;
import com.melnetro.android.readerlib.R;
import com.melnetro.android.utils.NetworkUtils;

/**
 * 阅读页上的操作：购买、重试、菜单、翻到首末页或首末章的提示、复制、看图与横竖屏切换。
 *
 * 购买按书籍的计费方式交给 BuyManager（从余额扣款），成功后重新加载当前章节。
 */
public class ReaderBusiness implements IReaderBusiness {

    /**
     * Host activity, used for the clipboard, the image dialog, the buy flow and to reach the
     * setting service.
     */
    private final Activity mActivity;

    /**
     * Supplies the book id, name and source sent with a purchase.
     */
    private final BookContentInfo mBookContentInfo;

    /**
     * Receives reloads and catalog refreshes, and supplies the book's pay info.
     */
    private final IReaderService mReaderService;

    public ReaderBusiness(Activity activity, BookContentInfo bookContentInfo, IReaderService readerService) {
        mActivity = activity;
        mBookContentInfo = bookContentInfo;
        mReaderService = readerService;
    }

    /**
     * Returns null when the activity is not an IReadActivityNotifyListener; callers check for null
     * and then skip the action.
     */
    private ISettingService getSettingService() {
        return mActivity instanceof IReadActivityNotifyListener
                ? ((IReadActivityNotifyListener) mActivity).getSettingService() : null;
    }

    @Override
    public void onNotifyChapterIndexChanged() {
        // Only the catalog view is refreshed here; the pages themselves are not touched.
        mReaderService.refreshCatalogView();
    }

    @Override
    public void onFirstPage() {
        ReaderToast.show(R.string.reader_first_page);
    }

    @Override
    public void onLastPage() {
        ReaderToast.show(R.string.reader_last_page);
    }

    @Override
    public void onFirstChapter() {
        ReaderToast.show(R.string.reader_first_chapter);
    }

    @Override
    public void onLastChapter() {
        ReaderToast.show(R.string.reader_last_chapter);
    }

    @Override
    public void onCopyCompleted(String text) {
        // A null or empty selection leaves the clipboard unchanged and shows no toast.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // getSystemService can return null; in that case nothing is copied and no toast is shown.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
            ReaderToast.show(R.string.reader_copied);
        }
    }

    @Override
    public void changeScreen(boolean isPortraitVertical) {
        // Without a setting service the orientation request is dropped without a message.
        ISettingService settingService = getSettingService();
        if (settingService != null) {
            settingService.changeScreen(isPortraitVertical);
        }
    }

    /**
     * 按书籍的计费方式购买，成功后重新加载当前章节；没有网络或没有书籍信息时提示。
     */
    @Override
    public void onBuyButtonClick() {
        // Checked first, so no book info lookup and no order is attempted while offline.
        if (!NetworkUtils.isNetworkConnected()) {
            ReaderToast.show(R.string.no_net);
            return;
        }
        BookInfo bookInfo = mReaderService.getBookInfo();
        // A missing book and missing pay info both end in the same error toast.
        PayBookInfo payBookInfo = bookInfo != null ? bookInfo.getPayBookInfo() : null;
        if (payBookInfo == null) {
            ReaderToast.show(R.string.bookinfo_error);
            return;
        }
        // Pay mode and price come from the book's pay info; id, name and source come from the
        // BookContentInfo.
        BuyBookInfo buyBookInfo = new BuyBookInfo();
        buyBookInfo.setBookId(mBookContentInfo.getBookId());
        buyBookInfo.setBookName(mBookContentInfo.getBookName());
        buyBookInfo.setPayMode(payBookInfo.getPayMode());
        buyBookInfo.setPrice(payBookInfo.getPrice());
        buyBookInfo.setSource(mBookContentInfo.getBookSource());
        // A new BuyManager is created per click, and the outcome arrives through the callback
        // below.
        new BuyManager(mActivity).buy(buyBookInfo, new BuyCallback() {
            @Override
            public void onBuyFail() {
                // Failure only shows a toast; the current page is left as it is.
                ReaderToast.show(R.string.reader_buy_fail);
            }

            @Override
            public void onNoNeedBuy(String code) {
                // The code is not inspected; the book is reloaded just as after a purchase.
                reloadAfterPurchase();
            }

            @Override
            public void onBuySuccess(OrderInfo orderInfo) {
                reloadAfterPurchase();
            }
        });
    }

    private void reloadAfterPurchase() {
        // The callback can come after the page has closed; in that case the reload is skipped.
        if (mActivity.isFinishing() || mReaderService.hasDestroy()) {
            return;
        }
        // Every catalog entry is marked paid first, so the paid flags are in place before the
        // reload runs.
        mReaderService.updateAllCatalogToPaid();
        mReaderService.reloadBook();
    }

    @Override
    public void onRetryButtonClick() {
        // Retry has the same network check as buying and otherwise just reloads the book.
        if (!NetworkUtils.isNetworkConnected()) {
            ReaderToast.show(R.string.no_net);
            return;
        }
        mReaderService.reloadBook();
    }

    @Override
    public void onMenuClick() {
        ISettingService settingService = getSettingService();
        // The setting panel is toggled only when the setting service exists and allows menu
        // clicks.
        if (settingService != null && settingService.canClickMenu()) {
            settingService.switchSettingView();
        }
    }

    /**
     * 全屏显示章节中的图片（本地文件），点按关闭。
     */
    @Override
    public void browseImage(EpubOnlineInfo imgInfo) {
        // Nothing happens without image info or a local path; only local files are shown.
        if (imgInfo == null || TextUtils.isEmpty(imgInfo.getLocalPath())) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imgInfo.getLocalPath());
        // decodeFile returns null for a missing or unreadable file, and then no dialog is opened.
        if (bitmap == null) {
            return;
        }
        final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(mActivity);
        // FIT_CENTER scales the whole image into the screen and keeps its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        // Any tap on the image closes the dialog.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        dialog.show();
    }

    /**
     * 读到全书末尾：打开推荐页。
     */
    @Override
    public void onJumpToRecommendPage(BookInfo info) {
        ReaderRecomActivity.BookData bookData = new ReaderRecomActivity.BookData();
        bookData.bookId = info.getBookId();
        bookData.bookTitle = info.getBookName();
        bookData.imageUrl = info.getImageUrl();
        bookData.authorName = info.getAuthor();
        // finishState stays null when the book has no pay info.
        bookData.finishState = info.getPayBookInfo() == null ? null : info.getPayBookInfo().getState();
        // The chapter index passed on is the book's catalog index.
        bookData.chapterIndex = info.getCatalogIndex();
        ReaderRecomActivity.start(mActivity, bookData);
    }
}
