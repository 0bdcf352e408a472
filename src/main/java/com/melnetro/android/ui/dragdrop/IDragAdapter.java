package com.melnetro.android.ui.dragdrop;

/**
 * Adapter of a {@link com.melnetro.android.ui.dragdrop.ui.DragGridView}: it moves an item to a new
 * position, and marks the item being dragged (-1 for none) so its cell can be drawn empty.
 */
public interface IDragAdapter {
    void swap(int startPos, int endPos);

    void setDraggedPositioin(int position);

    void update();
}
