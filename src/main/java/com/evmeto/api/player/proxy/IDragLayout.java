/*
 * One-method contract for turning dragging on or off.
 */
package com.evmeto.api.player.proxy;

public interface IDragLayout {
    void setDragEnabled(boolean enable);
}
