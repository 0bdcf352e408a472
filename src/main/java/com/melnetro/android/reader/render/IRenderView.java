/*
 * Drawing contract for render views, given the shared paint, target canvas and page data.
 */
package com.melnetro.android.reader.render;

import android.graphics.Canvas;

import com.melnetro.android.reader.paint.ReaderPaint;

public interface IRenderView {
    void draw(ReaderPaint paint, Canvas canvas, RenderData renderData);
}
