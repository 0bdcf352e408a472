/*
 * Shows one image as a full-size overlay on top of a given ViewGroup and removes itself on a tap
 * or the back key. show builds the view, sets the URI, and adds it with MATCH_PARENT. init has
 * already run by then, so it posts the image load to run later, when mImageUri is set. While the
 * overlay is attached to a BaseActivity, it installs key callbacks on that activity so key-up
 * events reach onKeyUp. close detaches the view and clears those callbacks again.
 */
package com.melnetro.android.ui.image.browser.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.melnetro.android.app.ActivityKeyEventCallbacks;
import com.melnetro.android.app.BaseActivity;
import com.melnetro.android.ui.OnSingleClickListener;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

@SuppressWarnings("all")
public class ImagePreviewView extends FrameLayout implements ZoomImageView.OnSetImageBitmapListener {

    public static ImagePreviewView show(final ViewGroup viewGroup, String imageUri, Rect rect){
        // Returns null without adding anything when there is no parent or the URI is null or
        // empty, so callers must check the result.
        if(viewGroup == null || TextUtils.isEmpty(imageUri)){
            return null;
        }

        ImagePreviewView imagePreviewView = new ImagePreviewView(viewGroup.getContext());
        // These fields are assigned after the constructor and init have already returned.
        imagePreviewView.mImageUri = imageUri;
        imagePreviewView.mAnimRect = rect;

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewGroup.addView(imagePreviewView, layoutParams);

        return imagePreviewView;
    }

    /**
     * The only child, created in init; it does the loading, zooming and tap handling.
     */
    private ImageBrowseView mImageBrowseView;
    private String mImageUri;
    private Rect mAnimRect;

    public ImagePreviewView(Context context) {
        super(context);
        init(context);
    }

    public ImagePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImagePreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){

        mImageBrowseView = new ImageBrowseView(context);
        // Uses the shared loader instance, unlike the pager adapter, which takes its loader from
        // outside.
        mImageBrowseView.setImageLoader(ImageLoader.getInstance());
        mImageBrowseView.setOnSetImageBitmapListener(this);
        mImageBrowseView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                close();
            }
        });
        mImageBrowseView.setOnLayoutChangeListener(new ImageViewTouchBase.OnLayoutChangeListener() {
            @Override
            public void onLayoutChanged(boolean changed, int left, int top, int right, int bottom) {
                // A zero delay defers the reads until the current layout pass ends, so the bitmap
                // rect, matrix and bounds reflect the new layout; the result is only logged.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RectF rectF = mImageBrowseView.mZoomImageView.getBitmapRect();
                        Matrix matrix = mImageBrowseView.mZoomImageView.getImageMatrix();
                        Drawable drawable = mImageBrowseView.mZoomImageView.getDrawable();
                        Rect rect = null;
                        if(drawable != null) {
                            rect = drawable.getBounds();
                        }
                        Log.i("ImagePreview", "onSetImageDrawable   rect = " + rectF);
                        Log.i("ImagePreview", "onSetImageDrawable   rect2 = " + rect);
                        Log.i("ImagePreview", "onSetImageDrawable   matrix3 = " + matrix);
                    }
                }, 0);
            }
        });
        addView(mImageBrowseView);
        // Load the image once the view has been posted to the message queue
        mImageBrowseView.post(new Runnable() {
            @Override
            public void run() {
                // This runs after show has set mImageUri. For a view built from XML the field
                // stays null.
                mImageBrowseView.setData(mImageUri, null);
            }
        });

        // Back handling only works inside a BaseActivity; in any other context no key callbacks
        // are installed.
        if(context instanceof BaseActivity) {
            ((BaseActivity)context).setActivityKeyEventCallbacks(new ActivityKeyEventCallbacks() {
                @Override
                public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
                    // Returning false leaves key-down events to the activity's normal handling.
                    return false;
                }

                @Override
                public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
                    return ImagePreviewView.this.onKeyUp(keyCode, keyEvent);
                }
            });
        }
    }

    /**
     * Returns false and does nothing when the view is already detached, so a second close is a
     * no-op.
     */
    public boolean close(){
        boolean result = false;
        ViewParent viewParent = getParent();
        if(viewParent != null){
            ((ViewGroup)viewParent).removeView(this);
            if(getContext() instanceof BaseActivity) {
                ((BaseActivity)getContext()).setActivityKeyEventCallbacks(null);
            }
            result = true;
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While attached, every key-up is consumed: back closes the overlay and returns true, and
        // other keys fall through with result still true. Only once detached does the event go to
        // the default FrameLayout handling.
        boolean result = true;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(close()){
                return result;
            }
        }

        ViewParent viewParent = getParent();
        if(viewParent == null) {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    public void onSetImageDrawable(Drawable drawable) {

    }
}
