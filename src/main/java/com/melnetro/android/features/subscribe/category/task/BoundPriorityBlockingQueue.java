/*
 * A priority blocking queue with a fixed size limit. Its comparator or natural order decides which
 * element comes out first, and an offer that would go past the limit returns false instead of
 * growing the queue.
 */
package com.melnetro.android.features.subscribe.category.task;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 有界的PriorityBlockingQueue
 */

public class BoundPriorityBlockingQueue<E> extends PriorityBlockingQueue<E> {
    /**
     * The limit is the initial capacity passed to the constructor, so a queue built with 8 accepts
     * at most 8 elements at a time.
     */
    private int mMaxCapacity;

    public BoundPriorityBlockingQueue(int initialCapacity) {
        super(initialCapacity);
        mMaxCapacity = initialCapacity;
    }

    public BoundPriorityBlockingQueue(int initialCapacity,
                                      Comparator<? super E> comparator) {
        super(initialCapacity, comparator);
        mMaxCapacity = initialCapacity;
    }

    // Rejects the element once the queue has reached its maximum capacity
    @Override
    public boolean offer(E e) {
        return size() < mMaxCapacity && super.offer(e);
    }
}
