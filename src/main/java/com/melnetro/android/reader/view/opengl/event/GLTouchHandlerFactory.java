/*
 * Picks the touch handler that matches the page-turning mode: smooth sliding, simulation, fade, or
 * no effect.
 */
package com.melnetro.android.reader.view.opengl.event;

import android.content.Context;
import android.support.annotation.NonNull;

import com.melnetro.android.reader.PageTurningMode;

public class GLTouchHandlerFactory {
    /**
     * Each call builds a new handler bound to the given context and listener.
     */
    public static BaseGLTouchHandler createGLTouchHandler(@NonNull Context context, @NonNull GLReadViewTouchListener readViewTouchListener, @NonNull PageTurningMode pageTurningMode) {
        BaseGLTouchHandler touchHandler = null;
        switch (pageTurningMode) {
            case SMOOTH: // 平移
                touchHandler = new GLSmoothTouchHandler(context, readViewTouchListener);
                break;
            case SIMULATION: // 仿真
                touchHandler = new GLSimulateTouchHandler(context, readViewTouchListener);
                break;
            case FADEIN: // 淡入出
                touchHandler = new GLFadeOutTouchHandler(context, readViewTouchListener);
                break;
            case NOEFFECT: // 无效果
                touchHandler = new GLNoEffectTouchHandler(context, readViewTouchListener);
                break;
        }
        // A mode with no matching case leaves the result null.
        return touchHandler;
    }
}
