/*
 * Callback for page-level item events, carrying a position, a type code and a payload.
 */
package com.evmeto.comment.listener;

/**
 * @Description page级别的事件监听
 */
public interface BaseItemMultiClickListener {

    void onItemMultiClick(int index, int type, Object data);
}
