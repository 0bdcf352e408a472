/*
 * Keeps a cursor over a linked list and reads the element before, at or after it. Indices wrap
 * into the range 0 to count-1 through getIndex, so stepping past the end returns to the start.
 */
package com.melnetro.android.reader.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CycleLinkedList<E> extends LinkedList<E> {
    /**
     * Cursor position; next() keeps it wrapped into 0..count-1.
     */
    private int currentIndex;
    private int count;

    public CycleLinkedList(int count) {
        super();
        currentIndex = 0;
        this.count = count;
    }

    public void next() {
        currentIndex++;
        currentIndex = getIndex(currentIndex);
    }

    public E getNext() {
        int nextIndex = getIndex(currentIndex+1);
        return getIndexData(nextIndex);
    }

    public E getPrev() {
        int prevIndex = getIndex(currentIndex-1);
        return getIndexData(prevIndex);
    }

    private E getIndexData(int index) {
        return (index >= 0 && index < size()) ? get(index) : null;
    }

    public E getCurrent() {
        int currentIndex = getIndex(this.currentIndex);
        return getIndexData(currentIndex);
    }

    public List<E> nextBitmaps() {
        List<E> nextDataList = new ArrayList<E>();
        int size = this.size();
        for (int i = 1; i < size; i++) {
            int index = getIndex(currentIndex + i);
            E e = this.get(index);
            nextDataList.add(e);
        }
        return nextDataList;
    }

    /**
     * A negative index is shifted up by size() before the modulo by count. With size 3 and count
     * 3, -1 becomes 2 and 3 becomes 0; any result at or past size() makes getIndexData return
     * null.
     */
    private int getIndex(int index) {
        if (index < 0) {
            index += size();
        }
        return index % count;
    }
}
