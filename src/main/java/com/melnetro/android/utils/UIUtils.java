/*
 * Null-tolerant helpers that change a view's visibility, size, padding, parent, tint and drawable
 * animation. Size and padding accept KEEP for any dimension or side that should stay unchanged,
 * and the colour helper blends two ARGB colours channel by channel.
 */
package com.melnetro.android.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 视图工具
 */
public final class UIUtils {
    /**
     * updateSize / updatePadding 中表示“保持原值”的取值
     */
    public static final int KEEP = -99999;

    private UIUtils() {
    }

    public static void setViewVisibility(View view, int visibility) {
        // setVisibility is called only when the value differs, so repeating the same visibility
        // does nothing.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void updateSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Without LayoutParams there is nothing to edit, so the call returns and the view is left
        // unchanged.
        if (params == null) {
            return;
        }
        if (width != KEEP) {
            params.width = width;
        }
        if (height != KEEP) {
            params.height = height;
        }
        // Setting the edited params back makes the view request a new layout; changing the fields
        // alone would not.
        view.setLayoutParams(params);
    }

    public static void updatePadding(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }
        // Each side given as KEEP is replaced by the current padding, so updatePadding(v, 10,
        // KEEP, KEEP, 0) changes only left and bottom.
        view.setPadding(left != KEEP ? left : view.getPaddingLeft(),
                top != KEEP ? top : view.getPaddingTop(),
                right != KEEP ? right : view.getPaddingRight(),
                bottom != KEEP ? bottom : view.getPaddingBottom());
    }

    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * 返回着成单一颜色的图片
     */
    public static Drawable getSingleColorDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        // mutate gives this drawable its own state, so the colour filter does not spread to other
        // drawables loaded from the same resource.
        Drawable result = drawable.mutate();
        // SRC_IN keeps the image's alpha shape and paints every visible pixel in the given colour.
        result.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return result;
    }

    /**
     * 按比例 radio（0~1）在两种颜色之间取渐变色
     */
    public static int getGradientColorByRadio(int startColor, int endColor, float radio) {
        // radio is clamped to 0..1 first. Example: start 0xFF000000, end 0xFFFFFFFF and radio 0.5
        // give red 0 + 255 * 0.5 = 127.5, truncated to 127, so the result is 0xFF7F7F7F.
        radio = Math.max(0F, Math.min(1F, radio));
        int a = (int) (Color.alpha(startColor) + (Color.alpha(endColor) - Color.alpha(startColor)) * radio);
        int r = (int) (Color.red(startColor) + (Color.red(endColor) - Color.red(startColor)) * radio);
        int g = (int) (Color.green(startColor) + (Color.green(endColor) - Color.green(startColor)) * radio);
        int b = (int) (Color.blue(startColor) + (Color.blue(endColor) - Color.blue(startColor)) * radio);
        return Color.argb(a, r, g, b);
    }

    public static void startAnimatable(View view) {
        if (view == null) {
            return;
        }
        // For an ImageView the image drawable is animated; for any other view, its background.
        Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }
}
