/*
 * Wraps any content view set by a subclass in a DrawerLayout built in code, and adds a start-edge
 * drawer taken from getDrawerPage when that page produces a view. The drawer starts locked closed,
 * so only openDrawer can show it. Once it is open it is unlocked so the user can drag it shut, and
 * closing locks it again. The listener callbacks resume the drawer page when the drawer opens and
 * pause it when it closes, and the back key closes an open drawer before normal handling.
 */
package com.melnetro.android.reader.activity;

import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnetro.android.app.BaseActivity;
import com.melnetro.android.reader.business.view.IDrawerPage;
import com.melnetro.android.reader.util.ReaderUtils;
import com.melnetro.android.utils.DensityUtils;

/**
 * 滑动左侧边栏的基类activity<br>
 *
 */
public abstract class DrawerActivity extends BaseActivity implements DrawerLayout.DrawerListener {

    /**
     * Null until setContentView runs; onResume uses it without a null check, so a subclass must
     * set its content before the activity resumes.
     */
    private DrawerLayout drawerLayout;

    /**
     * 这是个供子类获取到侧边栏或其中的View的抽象方法
     * @return 如果侧边栏并不在IDrawerPage中，而是直接写到xml中，则获取该view，否则返回null即可
     */
    protected abstract View getDrawerView();

    /**
     * 供子类继承，若子类没有侧边栏，则可以返回null
     * @return 侧边栏
     */
    protected abstract IDrawerPage getDrawerPage();

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the layout's root params are not applied; it is then routed
        // through the View overload so both paths get wrapped.
        final View contentView = LayoutInflater.from(this).inflate(layoutResID, null);
        setContentView(contentView);
    }

    @Override
    public void setContentView(View contentView) {

        // Every call builds a fresh DrawerLayout and calls getDrawerPage again, replacing any
        // earlier drawer.
        drawerLayout = new DrawerLayout(this);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setDrawerListener(this);
        // Black with alpha 0x66 (102 of 255, about 40%) dims the content behind the open drawer.
        drawerLayout.setScrimColor(Color.parseColor("#66000000"));
        // Added first and with no gravity, so DrawerLayout treats it as the main content; the
        // drawer is added after it with START gravity.
        drawerLayout.addView(contentView);
        attachDrawerPage();
        super.setContentView(drawerLayout);
    }

    /**
     * 关联 DrawPage 到布局
     */
    private void attachDrawerPage() {
        // 创建抽屉内侧边栏
        mDrawerPage = getDrawerPage();
        if (mDrawerPage != null) {
            View drawerPage = mDrawerPage.onCreateView(this);
            if (drawerPage != null) {
                // 清除侧边栏的内边距
                drawerPage.setPadding(0, 0, 0, 0);
                // Width is computed once here; updateDrawerPageWidth recomputes it later.
                int width = getDrawerWidth();
                DrawerLayout.LayoutParams layoutParams = new DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);

                // gravity方向为起始边
                layoutParams.gravity = Gravity.START;
                drawerLayout.addView(drawerPage, layoutParams);
            }
        }
    }

    /**
     * 更新侧边栏的宽度
     */
    public void updateDrawerPageWidth() {
        // Works only on the view returned by getDrawerView, so a drawer built through IDrawerPage
        // alone is left unchanged when that returns null.
        View view = getDrawerView();
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params != null) {
                    // Changes the existing params in place, and the requestLayout below makes the
                    // new width take effect.
                    params.width = getDrawerWidth();
                }
            }
            view.requestLayout();
        }
    }

    /**
     * 开启侧边栏
     */
    public void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * 关闭侧边栏
     */
    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * 侧边栏是否开启
     * @return 是否开启
     */
    public boolean isDrawerOpen() {
        if (drawerLayout != null) {
            return drawerLayout.isDrawerOpen(Gravity.START);
        } else {
            return false;
        }
    }

    /**
     * 获取侧边栏的宽度
     * @return 宽度
     */
    protected int getDrawerWidth() {

        int width = -1;

        int screenWidth = ReaderUtils.getScreenWidth(this);

        // Example: a 1080 px screen gives (int)(1080 * 0.918f) = 991 px; a non-positive screen
        // width falls back to 250 dp in pixels.
        if (screenWidth > 0) {
            // 屏占比设为91.8%
            width = (int) (screenWidth * 0.918f);
        } else {
            // 以250dp为初始值
            width = DensityUtils.dip2px(this, 250f);
        }

        return width;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 处理返回键, 抽屉展开时, 返回键关闭抽屉
        if (keyCode == KeyEvent.KEYCODE_BACK && isDrawerOpen()) {
            closeDrawer();
            // Returning true stops the key from reaching super.onKeyDown, so back does not also
            // leave the activity.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDrawerSlide(View view, float slideOffset) {}

    @Override
    public void onDrawerOpened(View view) {
        if (mDrawerPage != null) {
            mDrawerPage.onResume();
        }
        // Unlocked only while open, so the user can swipe or tap the scrim to close it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onDrawerClosed(View view) {

        if (mDrawerPage != null) {
            mDrawerPage.onPause();
        }
        // Relocked so an edge swipe cannot open it again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onDrawerStateChanged(int newState) {}

    @Override
    protected void onResume() {
        super.onResume();
        // Matches onDrawerOpened: a page whose drawer is still open is resumed again when the
        // activity returns.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            if (mDrawerPage != null) {
                mDrawerPage.onResume();
            }
        }
    }

    /**
     * 获取最外层 DrawerLayout
     * @return 最外层 DrawerLayout
     */
    protected ViewGroup getDrawerLayout() {
        return drawerLayout;
    }

    /**
     * Set in attachDrawerPage; null when the subclass has no drawer, and every use checks for
     * that.
     */
    private IDrawerPage mDrawerPage;
}
