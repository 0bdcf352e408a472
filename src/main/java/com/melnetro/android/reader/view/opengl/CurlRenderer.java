/*
 * Renders the page-turn view with OpenGL ES 2.0 and picks what to draw each frame from the
 * observer's page-turning mode. In simulation mode it draws every registered CurlMesh with depth
 * testing and an orthographic projection. In smooth, fade-in and no-effect modes it draws
 * triangles supplied by the observer, using two shared textures filled from the observer's bitmaps
 * according to turn direction; smooth mode also blends a shadow on top. onSurfaceCreated compiles
 * the five programs and drops the shared texture names. onSurfaceChanged derives the view and page
 * rectangles in GL units, which translate and getPageRect expose, and onDrawFrame first lets the
 * observer update its geometry.
 */
package com.melnetro.android.reader.view.opengl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.melnetro.android.reader.PageTurningMode;
import com.melnetro.android.reader.view.opengl.event.BaseGLTouchHandler;
import com.melnetro.android.reader.view.opengl.model.GLFadeInOutModel;
import com.melnetro.android.reader.view.opengl.model.GLNoEffectModel;
import com.melnetro.android.reader.view.opengl.model.GLSmoothModel;
import com.melnetro.android.utils.LogUtils;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 翻页的 OpenGL ES 2.0 渲染器。
 *
 * 仿真翻页绘制已加入的 CurlMesh；平滑、渐显与无效果翻页绘制 Observer 提供的顶点数据，纹理为
 * 当前页与翻向的一页。GL 坐标系中视图为 (-宽高比, 1) 到 (宽高比, -1)。
 */
public class CurlRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "CurlRenderer";

    /** 左页 */
    public static final int PAGE_LEFT = 1;

    /** 右页 */
    public static final int PAGE_RIGHT = 2;

    /**
     * Supplies bitmaps, mode, direction and vertex buffers, and receives the surface and frame
     * callbacks on the GL thread.
     */
    private final Observer mObserver;

    /**
     * Drawn in list order in simulation mode; changed and iterated only under the renderer's
     * monitor.
     */
    private final List<CurlMesh> mCurlMeshes = new ArrayList<CurlMesh>();

    /**
     * Visible area in GL units, (-aspect, 1) to (aspect, -1), set in onSurfaceChanged.
     */
    private final RectF mViewRect = new RectF();

    private final RectF mPageRectLeft = new RectF();

    private final RectF mPageRectRight = new RectF();

    private final float[] mProjectionMatrix = new float[16];

    /**
     * Stays zero until onSurfaceChanged, and translate does nothing while it is zero.
     */
    private int mViewWidth;

    private int mViewHeight;

    private int mBackgroundColor = Color.WHITE;

    private int mCurlProgram;

    private int mSmoothProgram;

    private int mFadeProgram;

    private int mNoEffectProgram;

    private int mShadowProgram;

    /** 平滑、渐显与无效果翻页的两张纹理：0 正面，1 背面 */
    private int[] mPageTextures;

    public CurlRenderer(Observer observer) {
        mObserver = observer;
    }

    /**
     * Removing first means an already added mesh moves to the end and is drawn after the others.
     */
    public synchronized void addCurlMesh(CurlMesh mesh) {
        removeCurlMesh(mesh);
        mCurlMeshes.add(mesh);
    }

    public synchronized void removeCurlMesh(CurlMesh mesh) {
        // List.remove returns true while it finds a copy, so the loop strips every occurrence.
        while (mCurlMeshes.remove(mesh)) {
            // 同一网格只保留一份
        }
    }

    /**
     * @param page {@link #PAGE_LEFT} 或 {@link #PAGE_RIGHT}
     */
    public RectF getPageRect(int page) {
        // Any value other than the two constants yields null.
        if (page == PAGE_LEFT) {
            return mPageRectLeft;
        } else if (page == PAGE_RIGHT) {
            return mPageRectRight;
        }
        return null;
    }

    /**
     * 把视图坐标（像素）就地换算成 GL 坐标。
     */
    public void translate(PointF pt) {
        if (mViewWidth <= 0 || mViewHeight <= 0) {
            return;
        }
        // Linear map, e.g. on a 1000x2000 view (ratio 0.5) the pixel (500, 500) becomes x = -0.5 +
        // 1.0·500/1000 = 0 and y = 1 - 2·500/2000 = 0.5.
        pt.x = mViewRect.left + (mViewRect.right - mViewRect.left) * pt.x / mViewWidth;
        pt.y = mViewRect.top - (mViewRect.top - mViewRect.bottom) * pt.y / mViewHeight;
    }

    /**
     * Only red, green and blue are used; onDrawFrame clears with alpha 1.
     */
    public void setBackgroundColorValue(int color) {
        mBackgroundColor = color;
    }

    /**
     * 在 GL 线程调用：把 Observer 当前的页面图片上传为平滑、渐显与无效果翻页的纹理。
     */
    public void getTextures() {
        if (mPageTextures == null) {
            mPageTextures = new int[2];
            GLES20.glGenTextures(2, mPageTextures, 0);
            for (int textureId : mPageTextures) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                setTextureParameters();
            }
        }
        // Turning back (DIRECTION_LAST) puts the previous page in front and the current page
        // behind; otherwise the current page is in front and the next page behind.
        boolean previous = mObserver.getDirection() == BaseGLTouchHandler.DIRECTION_LAST;
        Bitmap front = previous ? mObserver.getPreBitmap() : mObserver.getCurrentBitmap();
        Bitmap back = previous ? mObserver.getCurrentBitmap() : mObserver.getNextBitmap();
        // No-effect mode always shows the current page as the front, whatever the direction.
        if (mObserver.getPageTurningMode() == PageTurningMode.NOEFFECT) {
            front = mObserver.getCurrentBitmap();
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mPageTextures[0]);
        Y4GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, front, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mPageTextures[1]);
        Y4GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, back, 0);
        // onDrawFrame uploads again only once the observer sets this flag back to true.
        mObserver.setTextureChange(false);
    }

    /**
     * Applies linear filtering and edge clamping to whichever texture is bound, so callers bind
     * first; CurlMesh uses it too.
     */
    static void setTextureParameters() {
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mCurlProgram = createProgram(GLShaderStatic.SHADER_TEXTURE_VERTEX, GLShaderStatic.SHADER_TEXTURE_FRAGMENT);
        // Fade and no-effect reuse the smooth vertex shader and differ only in fragment shader.
        mSmoothProgram = createProgram(GLShaderStatic.SHADER_SMOOTH_TEXTURE_VERTEX,
                GLShaderStatic.SHADER_SMOOTH_TEXTURE_FRAGMENT);
        mFadeProgram = createProgram(GLShaderStatic.SHADER_SMOOTH_TEXTURE_VERTEX,
                GLShaderStatic.SHADER_FADEIN_TEXTURE_FRAGMENT);
        mNoEffectProgram = createProgram(GLShaderStatic.SHADER_SMOOTH_TEXTURE_VERTEX,
                GLShaderStatic.SHADER_NO_EFFECT_TEXTURE_FRAGMENT);
        mShadowProgram = createProgram(GLShaderStatic.SHADER_COPY_VERTEX, GLShaderStatic.SHADER_COPY_FRAGMENT);
        // 新的上下文中旧的纹理 id 已失效
        mPageTextures = null;
        // Marking textures as changed makes the next non-simulation frame upload into the freshly
        // generated names.
        mObserver.setTextureChange(true);
        mObserver.onSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        mViewWidth = width;
        mViewHeight = height;
        // Height 0 falls back to ratio 1; e.g. 1080x1920 gives 0.5625 and a view from (-0.5625, 1)
        // to (0.5625, -1).
        float ratio = height > 0 ? (float) width / height : 1f;
        mViewRect.set(-ratio, 1f, ratio, -1f);
        mPageRectRight.set(mViewRect);
        float pageWidth = mViewRect.right - mViewRect.left;
        // The left page is the view shifted one full width left, so it sits just off screen.
        mPageRectLeft.set(mViewRect.left - pageWidth, mViewRect.top, mViewRect.left, mViewRect.bottom);
        // The orthographic bounds equal the view rectangle, so mesh coordinates in GL units map
        // straight to the screen.
        Matrix.orthoM(mProjectionMatrix, 0, -ratio, ratio, -1f, 1f, -10f, 10f);
        mObserver.onPageSizeChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The observer updates its geometry before anything is cleared or drawn, so the buffers
        // read below belong to this frame.
        mObserver.onDrawFrame();

        GLES20.glClearColor(Color.red(mBackgroundColor) / 255f, Color.green(mBackgroundColor) / 255f,
                Color.blue(mBackgroundColor) / 255f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        PageTurningMode mode = mObserver.getPageTurningMode();
        // Meshes manage their own textures, so simulation mode returns without touching the shared
        // page textures.
        if (mode == PageTurningMode.SIMULATION) {
            drawCurlMeshes();
            return;
        }
        if (mPageTextures == null || mObserver.isTextureChange()) {
            getTextures();
        }
        if (mode == PageTurningMode.SMOOTH) {
            drawSmooth();
        } else if (mode == PageTurningMode.FADEIN) {
            GLFadeInOutModel model = mObserver.getGLFadeInOutModel();
            // Pixels become a fraction of the width, e.g. middle 540 on a 1080 view gives 0.5;
            // without a model or a width the value is 1.
            float middle = mViewWidth > 0 && model != null ? model.getMiddleX() / mViewWidth : 1f;
            drawTexturedStrip(mFadeProgram, mObserver.getFadeInOutBuffer(), mObserver.getBufLength(), "uMiddle", middle);
        } else if (mode == PageTurningMode.NOEFFECT) {
            drawTexturedStrip(mNoEffectProgram, mObserver.getNoEffectBuffer(), mObserver.getBufLength(), null, 0f);
        }
    }

    private synchronized void drawCurlMeshes() {
        // LEQUAL lets a later mesh win at equal depth; the test is switched off afterwards so the
        // other modes draw without it.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        GLES20.glUseProgram(mCurlProgram);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mCurlProgram, "uProjectionM"), 1, false,
                mProjectionMatrix, 0);
        // Runs under the same lock as addCurlMesh and removeCurlMesh, so the list cannot change
        // mid-iteration.
        for (CurlMesh mesh : mCurlMeshes) {
            mesh.onDrawFrame(mCurlProgram);
        }
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }

    private void drawSmooth() {
        GLSmoothModel model = mObserver.getGLSmoothModel();
        FloatBuffer vertices = model != null ? model.getSmoothVertexBuffer() : null;
        if (vertices == null) {
            return;
        }
        // The ratio 0..1 is scaled to -1..1, e.g. 270 on a 1080 view gives 0.25, then -0.5; vertex
        // count times four is the float count of 4-float records.
        float ratio = mViewWidth > 0 ? model.getMiddleX() / mViewWidth : 0f;
        drawTexturedStrip(mSmoothProgram, vertices, model.getVertexCount() * 4, "uTextureMiddle", 2 * ratio - 1f);

        FloatBuffer shadow = mObserver.getShadowBuffer();
        int shadowLength = mObserver.getShadowLength();
        if (shadow == null || shadowLength <= 0) {
            return;
        }
        // Standard alpha blending lays the shadow over the page already drawn.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUseProgram(mShadowProgram);
        int position = GLES20.glGetAttribLocation(mShadowProgram, "aCopyPosition");
        int color = GLES20.glGetAttribLocation(mShadowProgram, "aCopyColor");
        shadow.position(0);
        // Shadow records hold 6 floats, 2 for position and 4 for color, giving a 24-byte stride,
        // color starting at float 2, and shadowLength / 6 vertices.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 6 * 4, shadow);
        GLES20.glEnableVertexAttribArray(position);
        shadow.position(2);
        GLES20.glVertexAttribPointer(color, 4, GLES20.GL_FLOAT, false, 6 * 4, shadow);
        GLES20.glEnableVertexAttribArray(color);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, shadowLength / 6);
        shadow.position(0);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(color);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * 绘制 (x, y, texX, texY) 排列的三角形，floatCount 为浮点数个数。
     */
    private void drawTexturedStrip(int program, FloatBuffer vertices, int floatCount, String uniform, float value) {
        // Draws nothing without data or before any textures were uploaded.
        if (vertices == null || floatCount <= 0 || mPageTextures == null) {
            return;
        }
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mPageTextures[0]);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTextureFront"), 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mPageTextures[1]);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTextureBack"), 1);
        if (uniform != null) {
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, uniform), value);
        }
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        vertices.position(0);
        // Records are (x, y, texX, texY) with a 16-byte stride; e.g. floatCount 24 gives 6
        // vertices, two triangles.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 4 * 4, vertices);
        GLES20.glEnableVertexAttribArray(position);
        vertices.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 4 * 4, vertices);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, floatCount / 4);
        vertices.position(0);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    /**
     * Link failures are only logged, and the handle is returned either way.
     */
    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            LogUtils.e(TAG, "link program failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A zero status means compilation failed; the log is written and the shader handle is
        // still returned.
        if (status[0] == 0) {
            LogUtils.e(TAG, "compile shader failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /**
     * 渲染器向阅读视图取数据与回调的接口（GLES20ReadView 实现）。
     */
    public interface Observer {

        /** 每帧绘制前在 GL 线程调用，用于更新当前翻页方式的几何数据 */
        void onDrawFrame();

        void onPageSizeChanged(int width, int height);

        void onSurfaceCreated();

        GLSmoothModel getGLSmoothModel();

        GLFadeInOutModel getGLFadeInOutModel();

        GLNoEffectModel getGLNoEffectModel();

        FloatBuffer getFadeInOutBuffer();

        FloatBuffer getNoEffectBuffer();

        /**
         * Float count used both for the fade-in and for the no-effect buffer.
         */
        int getBufLength();

        /**
         * Float count of the shadow buffer, six per vertex.
         */
        int getShadowLength();

        FloatBuffer getShadowBuffer();

        int getGLShadowColor();

        /**
         * Set to true by the renderer on surface creation and to false after getTextures uploads.
         */
        void setTextureChange(boolean textureChange);

        boolean isTextureChange();

        PageTurningMode getPageTurningMode();

        /**
         * Compared with BaseGLTouchHandler.DIRECTION_LAST to choose the front and back bitmaps.
         */
        int getDirection();

        Bitmap getPreBitmap();

        Bitmap getCurrentBitmap();

        Bitmap getNextBitmap();
    }
}
