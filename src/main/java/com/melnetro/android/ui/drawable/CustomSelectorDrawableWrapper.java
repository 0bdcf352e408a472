/*
 * Turns drawables into press-feedback selectors. A BitmapDrawable is rebuilt as a
 * CustomSelectorDrawable from the same bitmap, with extra entries for the pressed, selected and
 * focused states. A StateListDrawable is reduced to its enabled-state drawable, which is then
 * wrapped in turn. Two parallel families exist: the wrapColor* methods register a colour through
 * addColorState, and the wrap* methods register an alpha through addState. Each family funnels
 * resource ids, bare drawables, TextView compound drawables, view backgrounds and ImageView images
 * into one three-argument dispatcher, and the view helpers write back only when that dispatcher
 * returns a different object.
 */
package com.melnetro.android.ui.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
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
import com.melnetro.android.utils.ArrayUtils;

public class CustomSelectorDrawableWrapper {

	/**
	 * Read once when the class initialises; every resource-id overload and ensureResources depend
	 * on it.
	 */
	private static Context sAppContext = BaseApplication.getAppContext();

	/**
	 * Static and shared by both families. Once the helper call in getStateDrawable throws
	 * NoSuchMethodError this is set false and never reset, so every later lookup returns null and
	 * state lists pass through unwrapped.
	 */
	private static boolean mCanAccessGetStateDrawableMethod = true;

	/**
	 * Lets callers pass null for Resources, in which case the application's Resources are used
	 * instead.
	 */
	private static Resources ensureResources(Resources res) {
		if (res == null) {
			res = sAppContext.getResources();
		}

		return res;
	}

	private static final int DEFAULT_PRESSED_COLOR = Color.parseColor("#3f000000");

	public static Drawable wrapColor(int resId) {
		return wrapColor(resId, DEFAULT_PRESSED_COLOR);
	}

	public static Drawable wrapColor(int resId, int pressedColor) {
		// Loads the resource through the application context before wrapping it; if loading yields
		// null, the dispatcher hands that null straight back.
		return wrapColor(null, ContextCompat.getDrawable(sAppContext, resId), pressedColor);
	}

	public static Drawable wrapColor(Drawable drawable) {
		return wrapColor(drawable, DEFAULT_PRESSED_COLOR);
	}

	public static Drawable wrapColor(Drawable drawable, int pressedColor) {
		return wrapColor(null, drawable, pressedColor);
	}

	/**
	 * Dispatches on runtime type, checking BitmapDrawable first. Any other type, and null
	 * (isInstance is false for null), comes back as the very same object, which is how callers
	 * detect that nothing was wrapped.
	 */
	public static Drawable wrapColor(Resources res, Drawable drawable, int pressedColor) {
		if (BitmapDrawable.class.isInstance(drawable)) {
			drawable = wrapColorBitmapDrawable(res, (BitmapDrawable) drawable, pressedColor);
	    } else if (StateListDrawable.class.isInstance(drawable)) {
			drawable = wrapColorStateListDrawable(res, (StateListDrawable) drawable, pressedColor);
	    }
		return drawable;
	}


	/**
	 * Returns null for a null input, and otherwise a new CustomSelectorDrawable built from the
	 * source bitmap rather than the source drawable itself.
	 */
	public static Drawable wrapColorBitmapDrawable(Resources res, BitmapDrawable drawable, int pressedColor) {
		CustomSelectorDrawable wrappedDrawable = null;

		if (drawable != null) {
			res = ensureResources(res);

			wrappedDrawable = new CustomSelectorDrawable(res, drawable.getBitmap());

			// Each feedback entry's state set also requires state_enabled; the catch-all
			// StateSet.WILD_CARD entry is registered last with FULL_ALPHA.
			wrappedDrawable.addColorState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedColor);
			wrappedDrawable.addColorState(new int[] {android.R.attr.state_selected, android.R.attr.state_enabled}, pressedColor);
			wrappedDrawable.addColorState(new int[] {android.R.attr.state_focused, android.R.attr.state_enabled}, pressedColor);
			wrappedDrawable.addState(StateSet.WILD_CARD, CustomSelectorDrawable.FULL_ALPHA);
		}

		return wrappedDrawable;
	}

	public static Drawable wrapColorStateListDrawable(Resources res, StateListDrawable drawable, int pressedColor) {
		Drawable result = drawable;
		if (drawable != null) {
			res = ensureResources(res);

			// Only the drawable the list picks for the enabled state is used, so the entries for
			// other states are not part of the returned result.
			Drawable stateDrawable = getStateDrawable(drawable, new int[]{android.R.attr.state_enabled});
			if (stateDrawable != null) {
				// Recursing through the dispatcher means a nested StateListDrawable is unwrapped
				// again, while an enabled drawable of any other type leaves the original list as
				// the result.
				Drawable wrapped = wrapColor(res, stateDrawable, pressedColor);
				if (wrapped != stateDrawable) {
					result = wrapped;
				}
			}
	    }
		return result;
	}

	/**
	 * Returns null when the flag is off, on NoSuchMethodError, or on any other Throwable; only
	 * NoSuchMethodError turns off later attempts.
	 */
	private static Drawable getStateDrawable(StateListDrawable drawable, int[] stateSet) {
		Drawable resultDrawable = null;
		if (mCanAccessGetStateDrawableMethod) {
			try {
				resultDrawable = StateListDrawableUtils.getStateDrawable(drawable, stateSet);
			} catch (NoSuchMethodError e) {
				mCanAccessGetStateDrawableMethod = false;
			} catch (Throwable tr) {
				// do nothing
			}
		}
		return resultDrawable;
	}

	public static void wrapColorCompoundDrawablesWithIntrinsicBounds(TextView textView) {
		wrapColorCompoundDrawablesWithIntrinsicBounds(textView, DEFAULT_PRESSED_COLOR);
	}

	/**
	 * Slots are left, top, right and bottom, and null slots pass through the dispatcher unchanged.
	 * The setter runs once after the loop, and only if some slot was replaced; when it runs, all
	 * four drawables get their intrinsic sizes as bounds.
	 */
	public static void wrapColorCompoundDrawablesWithIntrinsicBounds(TextView textView, int pressedColor) {
		if (textView != null) {
			Drawable[] drawables = textView.getCompoundDrawables();
			int length = ArrayUtils.length(drawables);
			// 如果不是四个值那么就直接不进行修改，避免报错
			if (length != 4) {
				return;
			}

			boolean changed = false;
			for (int i = 0; i < length; ++i) {
				final Drawable r = drawables[i];
				Drawable d = wrapColor(r, pressedColor);
				if (d != r) {
					changed = true;
					drawables[i] = d;
				}
			}
			// 处理完所有的drawables后统一设置
			if (changed) {
				textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
			}
		}
	}

	public static void wrapColorBackground(View view) {
		wrapColorBackground(view, DEFAULT_PRESSED_COLOR);
	}

	/**
	 * The background is replaced only when the dispatcher built a new drawable; a null view or
	 * background is left alone.
	 */
	public static void wrapColorBackground(View view, int pressedColor) {
		if (view != null) {
			final Drawable drawable = view.getBackground();
			if (drawable != null) {
				final Drawable d = wrapColor(drawable, pressedColor);
				if (d != drawable) {
					view.setBackgroundDrawable(d);
				}
			}
		}
	}

	public static void wrapColorImageDrawable(ImageView imageView) {
		wrapColorImageDrawable(imageView, DEFAULT_PRESSED_COLOR);
	}

	/**
	 * Same rule as the background helper: the image is swapped only when wrapping produced a
	 * different object.
	 */
	public static void wrapColorImageDrawable(ImageView imageView, int pressedColor) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				final Drawable d = wrapColor(drawable, pressedColor);
				if (d != drawable) {
					imageView.setImageDrawable(d);
				}
			}
		}
	}

	/**
	 * Alpha given to the pressed, selected and focused entries by the wrap* family (0x7F is 127).
	 */
	private static final int DEFAULT_PRESSED_ALPHA = 0x7F;

	public static Drawable wrap(int resId) {
		return wrap(resId, DEFAULT_PRESSED_ALPHA);
	}

	public static Drawable wrap(int resId, int pressedAlpha) {
		return wrap( null, ContextCompat.getDrawable(sAppContext, resId), pressedAlpha);
	}

	public static Drawable wrap(Drawable drawable) {
		return wrap(drawable, DEFAULT_PRESSED_ALPHA);
	}

	public static Drawable wrap(Drawable drawable, int pressedAlpha) {
		return wrap(null, drawable, pressedAlpha);
	}

	/**
	 * Same dispatch as the colour variant, but it ends in wrapBitmapDrawable or
	 * wrapStateListDrawable, so any recursion stays within the alpha family.
	 */
	public static Drawable wrap(Resources res, Drawable drawable, int pressedAlpha) {
		if (BitmapDrawable.class.isInstance(drawable)) {
			drawable = wrapBitmapDrawable(res, (BitmapDrawable) drawable, pressedAlpha);
		} else if (StateListDrawable.class.isInstance(drawable)) {
			drawable = wrapStateListDrawable(res, (StateListDrawable) drawable, pressedAlpha);
		}
		return drawable;
	}

	/**
	 * Mirrors wrapColorBitmapDrawable but uses addState with pressedAlpha for all three feedback
	 * states; null input gives null.
	 */
	public static Drawable wrapBitmapDrawable(Resources res, BitmapDrawable drawable, int pressedAlpha) {
		CustomSelectorDrawable wrappedDrawable = null;
		if (drawable != null) {
			res = ensureResources(res);

			wrappedDrawable = new CustomSelectorDrawable(res, drawable.getBitmap());

			wrappedDrawable.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedAlpha);
			wrappedDrawable.addState(new int[] {android.R.attr.state_selected, android.R.attr.state_enabled}, pressedAlpha);
			wrappedDrawable.addState(new int[] {android.R.attr.state_focused, android.R.attr.state_enabled}, pressedAlpha);
			wrappedDrawable.addState(StateSet.WILD_CARD, CustomSelectorDrawable.FULL_ALPHA);

		}

		return wrappedDrawable;
	}

	public static Drawable wrapStateListDrawable(Resources res, StateListDrawable stateListDrawable, int pressedAlpha) {
		Drawable result = stateListDrawable;
		if (stateListDrawable != null) {
			res = ensureResources(res);

			// As in the colour variant, only the enabled-state drawable is kept; if it cannot be
			// found or wrapped, the original list is returned.
			Drawable stateDrawable = getStateDrawable(stateListDrawable, new int[]{android.R.attr.state_enabled});
			if (stateDrawable != null) {
				Drawable wrapped = wrap(res, stateDrawable, pressedAlpha);
				if (wrapped != stateDrawable) {
					result = wrapped;
				}
			}
		}
		return result;
	}

	public static void wrapCompoundDrawablesWithIntrinsicBounds(TextView textView) {
		wrapCompoundDrawablesWithIntrinsicBounds(textView, DEFAULT_PRESSED_ALPHA);
	}

	/**
	 * Same four-slot rule as the colour variant: any other length returns early, and the TextView
	 * is updated once after the loop.
	 */
	public static void wrapCompoundDrawablesWithIntrinsicBounds(TextView textView, int pressedAlpha) {
		if (textView != null) {
			Drawable[] drawables = textView.getCompoundDrawables();
			int length = ArrayUtils.length(drawables);
			if (length != 4) {
				return;
			}

			boolean changed = false;
			for (int i = 0; i < length; i++) {
				final Drawable r = drawables[i];
				Drawable d = wrap(r, pressedAlpha);
				if (d != r) {
					changed = true;
					drawables[i] = d;
				}
			}
			if (changed) {
				textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
			}
		}
	}

	public static void wrapBackground(View view) {
		wrapBackground(view, DEFAULT_PRESSED_ALPHA);
	}

	public static void wrapBackground(View view, int pressedAlpha) {
		if (view != null) {
			Drawable drawable = view.getBackground();
			if (drawable != null) {
				Drawable d = wrap(drawable, pressedAlpha);
				if (d != drawable) {
					view.setBackgroundDrawable(d);
				}
			}
		}
	}

	public static void wrapImageDrawable(ImageView imageView) {
		wrapImageDrawable(imageView, DEFAULT_PRESSED_ALPHA);
	}

	public static void wrapImageDrawable(ImageView imageView, int pressedAlpha) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				Drawable d = wrap(drawable, pressedAlpha);
				if (d != drawable) {
					imageView.setImageDrawable(d);
				}
			}
		}
	}
}
