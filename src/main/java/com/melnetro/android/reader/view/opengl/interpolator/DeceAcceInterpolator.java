/*
 * Maps animation progress through the cubic ease-out 1 - (1 - input)^3, so the page moves fast at
 * first and slows to rest; for example, input 0.5 gives 0.875.
 */
package com.melnetro.android.reader.view.opengl.interpolator;

import android.view.animation.Interpolator;

/**
 * Desription: 翻页时使用的减速插值曲线: 1 - (1 - input)^3.
 */
public class DeceAcceInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        float result;
            result = (float) (1.0f - Math.pow((1.0f - input), 3));
        return result;
    }
}
