/*
 * Holds a page as a square grid of vertices and rewrites one interleaved vertex buffer, either
 * flat or wrapped around a cylinder, then draws it with a fixed triangle index list. The setters
 * store the rectangle, texture flip, landscape rotation and margins, then call updateGrid.
 * updateGrid recomputes each grid point's flat position and texture coordinate and calls reset to
 * write the flat page; curl rewrites the same buffer from those grid points. onDrawFrame runs on
 * the GL thread: it creates and uploads the two page textures when needed and binds the buffer,
 * textures and colors to the given program. Every method that writes the buffer, and the draw
 * method, is synchronized on the mesh, so a rewrite and a draw never interleave.
 */
package com.melnetro.android.reader.view.opengl;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * 仿真翻页的页面网格（OpenGL ES 2.0）。
 *
 * 页面矩形被分成网格，curl() 把网格点卷到一个圆柱上：卷曲线（curlPos，沿 curlDir 的法线）之前的
 * 部分保持平整，之后 π·radius 长度内的部分绕在半径为 radius 的圆柱上，再往后的部分翻到背面并叠在
 * 页面上方。正面或背面由法线的 z 分量决定，片段着色器据此选用正面或背面纹理。
 */
public class CurlMesh {

    /** 每个顶点：位置 3 + 法线 3 + 纹理 2 */
    private static final int FLOATS_PER_VERTEX = 8;

    /**
     * Bytes per vertex: eight 4-byte floats, so 32; used both to size the buffer and as the
     * attribute stride.
     */
    private static final int STRIDE = FLOATS_PER_VERTEX * 4;

    /**
     * Cells along each side of the grid, raised to at least 1 by the constructor.
     */
    private final int mSplits;

    /** 网格每行（每列）的顶点数 */
    private final int mGridSize;

    /** 平整状态下的网格点 */
    private final Vertex[] mGrid;

    /**
     * Native-order vertex records, one 8-float record per grid point in row-major order; reset and
     * curl rewrite it whole and leave its position at 0.
     */
    private final FloatBuffer mBuffer;

    /**
     * Six indices per cell (two triangles), e.g. 10 splits gives 600.
     */
    private final int mIndexCount;

    /**
     * Built once in the constructor because the grid topology never changes; only vertex contents
     * do.
     */
    private final ShortBuffer mIndices;

    /**
     * Page rectangle in GL units; top is greater than bottom, so rows run downward.
     */
    private final RectF mRect = new RectF();

    /**
     * Supplies the front and back bitmaps and tint colors that onDrawFrame uploads and binds.
     */
    private final CurlPage mPage = new CurlPage();

    /**
     * When true, texture columns run right to left, mirroring the image horizontally.
     */
    private boolean mFlipTexture = false;

    private boolean mLandSpace = false;

    /** 纹理底部不可用部分占页面的比例 */
    private float mBottomMargin = 0f;

    /** 横屏时纹理右边不可用部分占页面的比例 */
    private float mRightMargin = 0f;

    /**
     * GL names of the front (index 0) and back (index 1) textures; null means they are generated
     * on the next draw.
     */
    private int[] mTextureIds = null;

    /**
     * Builds a (splits+1) by (splits+1) grid, e.g. maxSplits 0 or below becomes 1, giving 4
     * vertices and 6 indices; the points stay at zero until a setter calls updateGrid.
     */
    public CurlMesh(int maxSplits) {
        mSplits = maxSplits < 1 ? 1 : maxSplits;
        mGridSize = mSplits + 1;
        mGrid = new Vertex[mGridSize * mGridSize];
        for (int i = 0; i < mGrid.length; i++) {
            mGrid[i] = new Vertex();
        }
        mBuffer = ByteBuffer.allocateDirect(mGrid.length * STRIDE).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mIndexCount = mSplits * mSplits * 6;
        mIndices = ByteBuffer.allocateDirect(mIndexCount * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int row = 0; row < mSplits; row++) {
            for (int col = 0; col < mSplits; col++) {
                // For cell (row, col), topLeft is its upper-left vertex and bottomLeft the one a
                // row below; the triangles (TL, BL, TR) and (BL, BR, TR) share the BL–TR diagonal.
                short topLeft = (short) (row * mGridSize + col);
                short bottomLeft = (short) (topLeft + mGridSize);
                mIndices.put(topLeft).put(bottomLeft).put((short) (topLeft + 1));
                mIndices.put(bottomLeft).put((short) (bottomLeft + 1)).put((short) (topLeft + 1));
            }
        }
        // The puts left the position at the end; rewinding lets GL read from the first index.
        mIndices.position(0);
    }

    public CurlPage getPage() {
        return mPage;
    }

    public void setFlipTexture(boolean flipTexture) {
        mFlipTexture = flipTexture;
        updateGrid();
    }

    public void setLandSpace(boolean landSpace) {
        mLandSpace = landSpace;
        updateGrid();
    }

    /**
     * Margins are fractions of the texture, e.g. bottomMargin 0.1 makes rows sample texture Y only
     * up to 0.9.
     */
    public void setBottomMargins(float bottomMargin, float rightMargin) {
        mBottomMargin = bottomMargin;
        mRightMargin = rightMargin;
        updateGrid();
    }

    /**
     * 页面在 GL 坐标中的位置（top 大于 bottom）。
     */
    public synchronized void setRect(RectF rect) {
        mRect.set(rect);
        updateGrid();
    }

    /**
     * 页面恢复平整。
     */
    public synchronized void reset() {
        // Every point is written at z 0 with normal (0, 0, 1), the front facing the viewer;
        // rewinding before and after makes writes and draws start at vertex 0.
        mBuffer.position(0);
        for (Vertex v : mGrid) {
            putVertex(v.mPosX, v.mPosY, 0f, 0f, 0f, 1f, v.mTexX, v.mTexY);
        }
        mBuffer.position(0);
    }

    /**
     * GL 上下文重建后纹理 id 失效，下次绘制时重新生成并上传。
     */
    public synchronized void resetTextures() {
        mTextureIds = null;
    }

    /**
     * 以 curlPos 为卷曲线上一点、curlDir（单位向量）为卷曲方向、radius 为圆柱半径卷起页面。
     */
    public synchronized void curl(PointF curlPos, PointF curlDir, double radius) {
        mBuffer.position(0);
        double halfCircle = Math.PI * radius;
        for (Vertex v : mGrid) {
            // Signed distance of the point past the curl line along curlDir; points at or before
            // the line stay flat with the front normal.
            double distance = (v.mPosX - curlPos.x) * curlDir.x + (v.mPosY - curlPos.y) * curlDir.y;
            float x = v.mPosX;
            float y = v.mPosY;
            float z = 0f;
            float normalX = 0f;
            float normalY = 0f;
            float normalZ = 1f;
            // A radius of 0 leaves the whole page flat, which also keeps distance / radius below
            // from dividing by zero.
            if (distance > 0 && radius > 0) {
                double newDistance;
                if (distance < halfCircle) {
                    // Arc length maps to an angle, e.g. radius 0.2 and distance π·0.1 give angle
                    // π/2: the point moves back to 0.2 past the line, rises to z 0.2 and its
                    // normal points along -curlDir.
                    double angle = distance / radius;
                    newDistance = radius * Math.sin(angle);
                    z = (float) (radius * (1 - Math.cos(angle)));
                    normalX = (float) (-Math.sin(angle) * curlDir.x);
                    normalY = (float) (-Math.sin(angle) * curlDir.y);
                    normalZ = (float) Math.cos(angle);
                } else {
                    // Past the half circle the sheet lies flipped over: the point is mirrored back
                    // before the curl line by the excess length, lifted to 2·radius and faces away
                    // with normal z -1.
                    newDistance = -(distance - halfCircle);
                    z = (float) (2 * radius);
                    normalZ = -1f;
                }
                // Only the component along curlDir changes, by newDistance - distance; the
                // component across it is kept.
                x += (float) ((newDistance - distance) * curlDir.x);
                y += (float) ((newDistance - distance) * curlDir.y);
            }
            putVertex(x, y, z, normalX, normalY, normalZ, v.mTexX, v.mTexY);
        }
        mBuffer.position(0);
    }

    private void putVertex(float x, float y, float z, float normalX, float normalY, float normalZ, float texX,
                           float texY) {
        // Record layout matches the attribute offsets in onDrawFrame: position at float 0, normal
        // at 3 and texture at 6.
        mBuffer.put(x).put(y).put(z).put(normalX).put(normalY).put(normalZ).put(texX).put(texY);
    }

    /**
     * 由页面矩形、翻转、横屏与边距重新计算平整网格（位置与纹理坐标），并把页面放平。
     */
    private synchronized void updateGrid() {
        // Usable texture height; rows map onto 0..bottom instead of 0..1.
        float bottom = 1f - mBottomMargin;
        for (int row = 0; row < mGridSize; row++) {
            float rowRatio = row / (float) mSplits;
            for (int col = 0; col < mGridSize; col++) {
                float colRatio = col / (float) mSplits;
                Vertex v = mGrid[row * mGridSize + col];
                // Columns run from rect.left to rect.right and rows from rect.top to rect.bottom;
                // e.g. with 2 splits the middle vertex sits at the rectangle's center.
                v.mPosX = mRect.left + (mRect.right - mRect.left) * colRatio;
                v.mPosY = mRect.top + (mRect.bottom - mRect.top) * rowRatio;
                float texColumn = mFlipTexture ? 1f - colRatio : colRatio;
                if (mLandSpace) {
                    // 横屏时纹理旋转 90 度：屏幕的横向对应纹理的纵向，屏幕的纵向对应纹理的横向（从右往左）。
                    v.mTexX = 1f - (1f - mRightMargin) * rowRatio;
                    v.mTexY = bottom * texColumn;
                } else {
                    v.mTexX = texColumn;
                    v.mTexY = bottom * rowRatio;
                }
            }
        }
        // Recomputing the grid discards any curl because the buffer is rewritten flat.
        reset();
    }

    /**
     * 在 GL 线程绘制；program 为 CurlRenderer 的纹理着色器。
     */
    synchronized void onDrawFrame(int program) {
        // Runs on the first draw after construction or resetTextures: generate both names, set
        // filtering and wrapping on each, then upload.
        if (mTextureIds == null) {
            mTextureIds = new int[2];
            GLES20.glGenTextures(2, mTextureIds, 0);
            for (int textureId : mTextureIds) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                CurlRenderer.setTextureParameters();
            }
            uploadTextures();
        } else if (mPage.getBitmapsChanged()) {
            uploadTextures();
        }

        // Front on unit 0 and back on unit 1, matching the sampler uniforms set just after.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureIds[0]);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTextureFront"), 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureIds[1]);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTextureBack"), 1);
        setColorUniform(program, "uColorFront", mPage.getColor(CurlPage.SIDE_FRONT));
        setColorUniform(program, "uColorBack", mPage.getColor(CurlPage.SIDE_BACK));

        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int normal = GLES20.glGetAttribLocation(program, "aNormal");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        // Each attribute pointer reads from the buffer's current position, so the position moves
        // to floats 0, 3 and 6 before each call and is rewound at the end for the next rewrite.
        mBuffer.position(0);
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, STRIDE, mBuffer);
        GLES20.glEnableVertexAttribArray(position);
        mBuffer.position(3);
        GLES20.glVertexAttribPointer(normal, 3, GLES20.GL_FLOAT, false, STRIDE, mBuffer);
        GLES20.glEnableVertexAttribArray(normal);
        mBuffer.position(6);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, STRIDE, mBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        mBuffer.position(0);

        mIndices.position(0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndexCount, GLES20.GL_UNSIGNED_SHORT, mIndices);

        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(normal);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    private void uploadTextures() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureIds[0]);
        Y4GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mPage.getBitmap(CurlPage.SIDE_FRONT), 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureIds[1]);
        Y4GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mPage.getBitmap(CurlPage.SIDE_BACK), 0);
        // Clearing the flag after both uploads stops onDrawFrame from uploading again until the
        // page changes.
        mPage.resetChangedFlag();
    }

    private static void setColorUniform(int program, String name, int color) {
        // Channels are scaled to 0..1, e.g. 0x80FF0000 becomes (1, 0, 0, about 0.5).
        GLES20.glUniform4f(GLES20.glGetUniformLocation(program, name), Color.red(color) / 255f,
                Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
    }

    /**
     * 网格点：位置与纹理坐标。
     */
    public static class Vertex {
        /**
         * Flat position in GL units plus texture coordinate; set by updateGrid and read by reset
         * and curl.
         */
        public float mPosX;
        public float mPosY;
        public float mTexX;
        public float mTexY;
    }
}
