/*
 * Eases fade progress with the same cubic ease-out curve; for example, input 0.2 gives 1 - 0.8^3 =
 * 1 - 0.512 = 0.488.
 */
package com.melnetro.android.reader.view.opengl.interpolator;

import android.view.animation.Interpolator;

/**
 * Desription: 翻页渐隐渐显时使用的减速插值曲线: 1 - (1 - input)^3.
 */
public class FadeInDeceAcceInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return (float) (1.0f - Math.pow((1.0f - input), 3));
    }
}
