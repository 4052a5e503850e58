package com.evmeto.module.rn.data;

import java.util.LinkedList;

/**
 * A list that keeps at most limit items: adding past the limit drops the oldest.
 */
public class LimitLinkedList<E> extends LinkedList<E> {
    private final int limit;

    public LimitLinkedList(int limit) {
        this.limit = limit;
    }

    @Override
    public boolean add(E e) {
        boolean added = super.add(e);
        while (size() > limit) {
            removeFirst();
        }
        return added;
    }
}
