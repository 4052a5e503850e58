package com.evmeto.comment.adapter;

/**
 * The base of the comment module's list adapters; item holders report their events through
 * OnItemEventListener.
 */
public class BaseAdapter {

    public interface OnItemEventListener {
    }
}
