/*
 * Wraps the activity's root view in a DrawerLayout and adds a start-side drawer built from the
 * subclass's createDrawerContent. The back key closes the drawer when it is open.
 * DrawerContent.onResume runs when the drawer opens and when the activity resumes with it open,
 * and onPause runs when it closes.
 */
package com.melnetro.android.app;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.melnetro.android.utils.DensityUtils;

public abstract class DrawerBaseActivity extends ActionBarActivity
        implements DrawerLayout.DrawerListener {

    /**
     * Supplied by subclasses: createView builds the drawer view, and the two callbacks follow the
     * drawer's visibility.
     */
    public interface DrawerContent{
        View createView(Context context);
        void onResume();
        void onPause();
    }

    private DrawerLayout drawerLayout;
    private DrawerContent drawerContent;

    @Override
    public View onPreHandleRootView(View view) {
        // The content view is added first and the drawer second, so the drawer lies above the
        // content.
        drawerLayout = new DrawerLayout(this);
        drawerLayout.addDrawerListener(this);
        drawerLayout.addView(view);
        setupDrawerView();
        return drawerLayout;
    }

    /**
     * 关闭抽屉列表
     */
    public void closeDrawer(){
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * 判断抽屉列表是否已经打开
     */
    public boolean isDrawerOpen(){
        return drawerLayout != null ? drawerLayout.isDrawerOpen(Gravity.START) : false;
    }

    /**
     * 返回创建的抽屉列表的内容
     */
    protected abstract DrawerContent createDrawerContent();

    /**
     * 设置抽屉列表的宽度
     */
    protected int getDrawerWidth(){
        int width = DensityUtils.getDisplayWidth(this);
        // Example: a 1080 px display gives a 918 px drawer (85%); if the width is not positive,
        // 250 dp converted to pixels is used.
        return width > 0 ? (int)(width * 0.85f) : DensityUtils.dip2px(this,250);
    }


    private void setupDrawerView() {
        drawerContent = createDrawerContent();
        // When there is no content or no view, no drawer is added and the layout holds only the
        // content.
        if(drawerContent != null){
            final View drawerView = drawerContent.createView(this);
            if(drawerView != null) {
                // The top padding grows by the status bar height so the drawer's content starts
                // below the status bar.
                drawerView.setPadding(drawerView.getPaddingLeft(), drawerView.getPaddingTop() + SystemBarUtils.getStatusBarHeight(),
                        drawerView.getPaddingRight(), drawerView.getPaddingBottom());
                int drawerWidth = getDrawerWidth();
                DrawerLayout.LayoutParams drawerParam = new DrawerLayout.LayoutParams(drawerWidth, DrawerLayout.LayoutParams.MATCH_PARENT);
                drawerParam.gravity = Gravity.START;
                drawerLayout.addView(drawerView, drawerParam);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the drawer open only closes it and consumes the key; otherwise the superclass
        // handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && isDrawerOpen()) {
            closeDrawer();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if(drawerContent != null){
            drawerContent.onResume();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if(drawerContent != null){
            drawerContent.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming with the drawer still open calls the drawer content's onResume again.
        if(drawerLayout.isDrawerOpen(Gravity.START)){
            if(drawerContent != null){
                drawerContent.onResume();
            }
        }
    }
}
