/*
 * Wraps drawables so they fade when pressed, selected or focused, by rebuilding bitmap drawables
 * as AlphaSelectorDrawable with a fixed state table. The wrap overloads funnel into
 * wrap(Resources, Drawable, int), which handles BitmapDrawable directly. Below Lollipop it also
 * unpacks a StateListDrawable to its enabled-state drawable and wraps that; other drawables come
 * back unchanged. The view helpers read a TextView's compound drawables, a view's background or an
 * ImageView's drawable, and write back only when wrapping returned a different object. A missing
 * Resources falls back to the application context held in a static field.
 */
package com.melnetro.android.ui.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.android.ui.drawable.StateListDrawableUtils;
import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.utils.APIUtils;
import com.melnetro.android.utils.ArrayUtils;

/**
 * 不规则图片选择效果设置透明度的封装
 */
public class AlphaSelectorDrawableWrapper {
    /**
     * Taken from BaseApplication when the class is initialised, and used both for loading resource
     * ids and as the Resources fallback.
     */
    private static Context sAppContext = BaseApplication.getAppContext();
    /**
     * 127 of 255, roughly half opacity, applied to pressed, selected and focused states.
     */
    private static final int DEFAULT_PRESSED_ALPHA = 127;
    /**
     * Cleared the first time the state lookup throws NoSuchMethodError; after that
     * getStateDrawable returns null without trying.
     */
    private static boolean mCanAccessGetStateDrawableMethod = true;

    private static Resources ensureResources(Resources res) {
        return res == null ? sAppContext.getResources() : res;
    }

    /**
     * 把资源id转换为Drawable，并设置相应透明度
     * @param resId 需要封装以实现透明效果的drawable的的资源id
     * @return Drawable 封装后的Drawable
     */
    public static Drawable wrap(int resId) {
        return wrap(resId, DEFAULT_PRESSED_ALPHA);
    }

    /**
     * 把资源id转换后为Drawable，并设置透明度
     * @param resId 需要封装以实现透明效果的drawable的的资源id
     * @param alpha Alpha
     * @return Drawable 封装后的Drawable
     */
    public static Drawable wrap(int resId, int alpha) {
        // 默认尝试使用ApplicationContext的资源来获取Drawable
        Drawable drawable = ContextCompat.getDrawable(sAppContext, resId);
        // Null resources lets wrapBitmapDrawable fall back to the application resources.
        return wrap(null, drawable, alpha);
    }

    /**
     * 封装为透明样式
     * @param drawable 需要封装以实现透明效果的drawable
     * @return Drawable 封装后的Drawable
     */
    public static Drawable wrap(Drawable drawable) {
        return wrap(drawable, DEFAULT_PRESSED_ALPHA);
    }

    /**
     * 封装为透明样式
     * @param drawable 需要封装以实现透明效果的drawable
     * @param alpha Alpha
     * @return Drawable 封装后的Drawable
     */
    public static Drawable wrap(Drawable drawable, int alpha) {
        return wrap(null, drawable, alpha);
    }

    /**
     * 封装为透明样式
     * @param res 资源
     * @param drawable 需要封装以实现透明效果的drawable
     * @param alpha Alpha
     * @return Drawable 封装后的Drawable
     */
    public static Drawable wrap(Resources res, Drawable drawable, int alpha) {
        // Null matches neither isInstance check and comes back as null. Callers detect wrapping by
        // comparing the returned reference with the input.
        if (BitmapDrawable.class.isInstance(drawable)) {
            // 封装为不规则图片选择效果的透明化Drawable
            drawable = wrapBitmapDrawable(res, (BitmapDrawable) drawable, alpha);
        } else if (StateListDrawable.class.isInstance(drawable)) {
            // May recurse through wrap when the state list's enabled drawable is itself a bitmap
            // or a state list.
            drawable = wrapStateListDrawable(res, (StateListDrawable) drawable, alpha);
        }
        return drawable;
    }

    /**
     * 封装BitmapDrawable
     * @param res 资源
     * @param bitmapDrawable BitmapDrawable
     * @param pressedAlpha 选择态的透明度，[0, 255]。
     * @return Drawable
     */
    public static Drawable wrapBitmapDrawable(Resources res, BitmapDrawable bitmapDrawable, int pressedAlpha) {
        Drawable drawable = bitmapDrawable;

        if (bitmapDrawable == null) {
            return null;
        }

        res = ensureResources(res);

        // Only the source's bitmap is carried over. Entries go in priority order because lookup
        // takes the first match: pressed, selected and focused (each with enabled) get
        // pressedAlpha, and the wildcard comes last to catch every other state at full alpha. A
        // pressedAlpha outside [0, 255] is dropped by addState, so those states fall to the
        // wildcard's 255.
        AlphaSelectorDrawable alphaSelectorDrawable = new AlphaSelectorDrawable(res, bitmapDrawable.getBitmap());

        // 可用、选择态
        alphaSelectorDrawable.addState(new int[] {android.R.attr.state_pressed,
                android.R.attr.state_enabled}, pressedAlpha);
        alphaSelectorDrawable.addState(new int[] {android.R.attr.state_selected,
                android.R.attr.state_enabled}, pressedAlpha);

        // 可用、获取焦点
        alphaSelectorDrawable.addState(new int[] {android.R.attr.state_focused,
                android.R.attr.state_enabled}, pressedAlpha);

        // 其余情况默认透明度
        alphaSelectorDrawable.addState(StateSet.WILD_CARD, AlphaSelectorDrawable.FULL_ALPHA);

        drawable = alphaSelectorDrawable;

        return drawable;
    }

    /**
     * 封装StateListDrawable
     * @param res 资源
     * @param stateListDrawable StateListDrawable
     * @param pressedAlpha 选择态的透明度，[0, 255]。
     * @return Drawable
     */
    public static Drawable wrapStateListDrawable(Resources res, StateListDrawable stateListDrawable,
                                                 int pressedAlpha) {
        Drawable drawable = stateListDrawable;
        if (stateListDrawable == null) {
            return null;
        }

        // 仅在5.0以下才对StateListDrawable做封装
        if (!APIUtils.hasLollipop()) {
            // The result shows only the enabled-state drawable and fades it, so the state list's
            // other per-state images are no longer used. On Lollipop and later the state list is
            // returned unchanged.
            res = ensureResources(res);

            // 在StateListDrawable中找到可用态，而不是当前状态
            Drawable baseDrawable = getStateDrawable(stateListDrawable, new int[]{android.R.attr.state_enabled});
            // When nothing is found, or the lookup failed, the original state list is returned.
            if (baseDrawable != null) {
                drawable = wrap(res, baseDrawable, pressedAlpha);
            }
        }
        return drawable;
    }

    /**
     * 获取选择器对应状态的Drawable实例
     * @param drawable 选择器Drawable
     * @param state 状态
     * @return Drawable
     */
    private static Drawable getStateDrawable(StateListDrawable drawable, final int[] state){
        // Returns null on any failure. A NoSuchMethodError also disables further attempts for as
        // long as this class stays loaded.
        Drawable drawableForState = null;
        // 根据记录的访问权限是否可用来判断是否使用正常逻辑
        if (mCanAccessGetStateDrawableMethod) {
            try {
                drawableForState = StateListDrawableUtils.getStateDrawable(drawable, state);
            } catch (NoSuchMethodError e) {
                // 方法不存在，记录下来，之后不再尝试
                mCanAccessGetStateDrawableMethod = false;
            } catch (Throwable t) {
                // 忽略其他错误，返回null
            }
        }
        return drawableForState;
    }

    /**
     * 封装TextView的CompoundDrawables，其alpha值可能会变化
     * @param textView TextView
     */
    public static void wrapCompoundDrawablesWithIntrinsicBounds(TextView textView) {
        wrapCompoundDrawablesWithIntrinsicBounds(textView, DEFAULT_PRESSED_ALPHA);
    }

    /**
     * 封装TextView的CompoundDrawables
     * @param textView TextView
     * @param pressedAlpha 选择态的透明度，[0, 255]。
     */
    public static void wrapCompoundDrawablesWithIntrinsicBounds(TextView textView, int pressedAlpha) {
        if (textView == null) {
            return;
        }

        // TextView gives left, top, right and bottom; any other length leaves the view untouched.
        Drawable[] drawables = textView.getCompoundDrawables();
        final int length = ArrayUtils.length(drawables);
        if (length != 4) {
            return;
        }

        boolean needUpdate = false;
        for (int i = 0; i < length; i++) {
            Drawable drawable = drawables[i];
            // Null slots pass through wrap as null and count as unchanged.
            Drawable wrappedDrawable = AlphaSelectorDrawableWrapper.wrap(drawable, pressedAlpha);
            if (drawable != wrappedDrawable) {
                needUpdate = true;
                drawables[i] = wrappedDrawable;
            }
        }

        if (needUpdate) {
            // Re-sets all four drawables at once, each bounded to its intrinsic size.
            textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }

    /**
     * 封装View的Background，其alpha值可能会变化
     * @param view View
     */
    public static void wrapBackground(View view) {
        wrapBackground(view, DEFAULT_PRESSED_ALPHA);
    }

    /**
     * 封装View的Background
     * @param view View
     * @param pressedAlpha 选择态的透明度，[0, 255]。
     */
    public static void wrapBackground(View view, int pressedAlpha) {
        if (view == null) {
            return;
        }

        Drawable background = view.getBackground();
        if (background == null) {
            return;
        }

        // Only a bitmap background, or a state list below Lollipop, comes back as a new object;
        // other backgrounds stay in place.
        Drawable wrappedDrawable = wrap(background, pressedAlpha);
        if (wrappedDrawable != background) {
            view.setBackgroundDrawable(wrappedDrawable);
        }
    }

    /**
     * 封装ImageView的ImageDrawable，其alpha值可能会变化
     * @param imageView ImageView
     */
    public static void wrapImageDrawable(ImageView imageView) {
        wrapImageDrawable(imageView, DEFAULT_PRESSED_ALPHA);
    }

    /**
     * 封装ImageView的ImageDrawable
     * @param imageView ImageView
     * @param pressedAlpha 选择态的透明度，[0, 255]。
     */
    public static void wrapImageDrawable(ImageView imageView, int pressedAlpha) {
        if (imageView == null) {
            return;
        }

        Drawable imageDrawable = imageView.getDrawable();
        if (imageDrawable == null) {
            return;
        }

        // The same reference check leaves non-bitmap images on the ImageView untouched.
        Drawable wrappedDrawable = wrap(imageDrawable, pressedAlpha);
        if (wrappedDrawable != imageDrawable) {
            imageView.setImageDrawable(wrappedDrawable);
        }
    }
}
