/*
 * Reader screen on top of ReaderBaseActivity. It flags the reader as open in ReaderState for its
 * lifetime and applies system UI flags whenever the window regains focus. After the entry loads it
 * adds a guide overlay that is shown once, and it routes hardware keys. Back and menu first
 * dismiss the guide, then go to readerLayout. Volume keys turn pages when volume turning is
 * enabled, and volumeKeyConsumed keeps a held key to one page until key-up. On destroy it
 * refreshes the book's bookshelf record.
 */
package com.melnetro.android.reader.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetro.android.app.ReaderState;
import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.features.bookshelf.data.BookshelfDataManager;
import com.melnetro.android.main.R;
import com.melnetro.android.reader.util.ReaderStorage;
import com.melnetro.android.reader.util.ReaderUtils;

/**
 * 阅读器的主 Activity，主要是控制菜单控件的显示以及整体的业务逻辑<br>
 *
 */
public class ReaderActivity extends ReaderBaseActivity implements View.OnClickListener {
    /**
     * Created lazily in onEntryLoaded and set back to null in dismissGuide once it has been
     * removed from readerContainer.
     */
    ImageView guideView;

    /**
     * Set when a volume key-down turns a page and cleared on the matching key-up, so repeated
     * key-down events while the key is held turn no further pages.
     */
    private boolean volumeKeyConsumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Set before super.onCreate so the value is already in place while the base class runs its
    	// creation.
    	setSlideable(false);
        super.onCreate(savedInstanceState);
        // Paired with setReaderOpen(false) in onDestroy.
        ReaderState.setReaderOpen(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Flags are reapplied on each focus gain, but only while readerLayout reports its setting
        // view hidden; otherwise the bars are left as they are.
        if (hasFocus && !readerLayout.getSettingViewShown()) {
            int status = ReaderUtils.getDeviceStatus(this);
            // Any other status leaves the bars unchanged.
            if (ReaderUtils.FULL_SCREEN_HIDE_NAV == status) {
                setNavigationHidden();
            } else if (ReaderUtils.FULL_SCREEN_LOW_PROFILE == status) {
                setFullscreenImmersive();
            }
        }

    }

    private void setNavigationHidden() {

        // Hiding navigation alone is undone by the next user touch.
        final int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    private void setFullscreenImmersive() {
        // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again, and
        // LAYOUT_STABLE keeps the content layout from shifting when they do.
        final int flags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    
    private ImageView createGuideView(){
    	ImageView iv=new ImageView(this);
    	RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    	iv.setLayoutParams(params);
    	iv.setScaleType(ImageView.ScaleType.CENTER);
    	iv.setBackgroundColor(getResources().getColor(R.color.reader_guide_bg));
    	int resId=R.drawable.img_reader_guide;

        iv.setImageResource(resId);
        return iv;
    }

    @Override
    protected void onEntryLoaded() {
    	// 引导图尚未显示过时才添加
    	if(ReaderStorage.GUIDE_NOT_SHOW == ReaderStorage.getFirstGuideShow(ReaderActivity.this)){
	        if(guideView==null){guideView=createGuideView();}
	        guideView.setOnClickListener(this);
	        // A view that already has a parent cannot be added again, so it is detached from any
	        // earlier parent first.
	        ViewGroup parent=(ViewGroup)guideView.getParent();
	        if(parent!=null){
	        	parent.removeView(guideView);
	        }
	        // With no container the guide is built but not added; because back and menu check
	        // isShown, they then skip it.
	        if (null != readerContainer) {
                readerContainer.addView(guideView);
			}
    	}
    }
    
    

	private void dismissGuide(){
		if(guideView==null){
			return;
		}
		guideView.setVisibility(View.GONE);
		// Recording GUIDE_SHOW stops onEntryLoaded from adding the guide on later loads.
		ReaderStorage.setFirstGuideShow(ReaderActivity.this, ReaderStorage.GUIDE_SHOW);
		if(readerContainer!=null){
			readerContainer.removeView(guideView);
			guideView=null;
		}
	}
    
    @Override
    public void onClick(View v) {
		if(v==guideView){
			dismissGuide();
		}
	}

    @Override
    protected void onPause() {
        super.onPause();
        ReaderState.onReaderPause();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();


        ReaderState.setReaderOpen(false);
        // Skipped when mBookContentInfo is null; this runs after super.onDestroy.
        if (null != mBookContentInfo) {
            BookshelfDataManager.getInstance().updateBook(mBookContentInfo.getBookId(), mBookContentInfo.getBookSource(), true, true);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Back first dismisses a visible guide, then lets readerLayout consume it, and only
        	// otherwise records the event and falls through to super.
        	if(guideView!=null&&guideView.isShown()){
        		dismissGuide();
        		return true;
        	}else if (readerLayout.handleKeyEvent(keyCode, event)) {
                return true;
            }else{
		        WaRecordApi.record("382", "19");
            }
        } else if(keyCode==KeyEvent.KEYCODE_MENU){ 
			if(guideView!=null&&guideView.isShown()){
        		dismissGuide();
        		return true;
        	}
			// Menu is always consumed, whatever handleKeyEvent returns.
			readerLayout.handleKeyEvent(keyCode, event);
        	return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            final boolean up = keyCode == KeyEvent.KEYCODE_VOLUME_UP;
            return handleVolumeTurnPage(up);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-ups with a non-zero repeat count are swallowed here.
        if(event.getRepeatCount() ==0) {
            switch (keyCode) {
                // With no break, volume-up falls into the volume-down case when turning is off;
                // the check there fails again and breaks to super.
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (isVolumeTurnPageOpen()) {
                        volumeKeyConsumed = false;
                        return true;
                    }
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (isVolumeTurnPageOpen()) {
                        volumeKeyConsumed = false;
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    /**
     * Returns whether volume turning is on, so when it is off onKeyDown returns false and this
     * activity leaves the key unconsumed. Example: holding volume-down turns one page on the first
     * key-down, later repeats return true without turning, and key-up clears the flag.
     */
    protected boolean handleVolumeTurnPage(boolean isUp) {
        final boolean isVolumeTurnPage = isVolumeTurnPageOpen();
        if (isVolumeTurnPage) {
            if (!volumeKeyConsumed) {
                turnPage(isUp);
                volumeKeyConsumed = true;
            }
        }
        return isVolumeTurnPage;
    }
}
