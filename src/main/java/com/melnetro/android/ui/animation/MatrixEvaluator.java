/*
 * Interpolates two Matrix values entry by entry for an animator, writing into preallocated arrays
 * and one reused Matrix so that evaluate allocates nothing.
 */
package com.melnetro.android.ui.animation;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

/** 
     * This evaluator can be used to perform type interpolation between <code>Matrix</code>values. 
     */  
    public class MatrixEvaluator implements TypeEvaluator<Matrix> {  
        private float[] mStartEntries = new float[9];  
        private float[] mEndEntries = new float[9];  
        private float[] mCurrentEntries = new float[9];  
        private Matrix mReuseMatrix = new Matrix();  
      
        @Override  
        public Matrix evaluate(float t, Matrix startValue, Matrix endValue) {  
            startValue.getValues(mStartEntries);  
            endValue.getValues(mEndEntries);  
            for (int i = 0; i < 9; i++) {  
                // Each of the nine entries is start*(1-t)+end*t; with t=0.25, start 0 and end 8
                // give 2.
                mCurrentEntries[i] = mStartEntries[i] * (1.0f - t) + mEndEntries[i]  
                        * t;  
            }  
            // The same Matrix object comes back every call and the next call overwrites it, so a
            // caller that keeps a value must copy it.
            mReuseMatrix.setValues(mCurrentEntries);  
            return mReuseMatrix;  
        }  
    }
