/*
 * Callbacks for picture-in-picture state changes and user actions, plus a query on whether
 * floating playback may open automatically.
 */
package com.evmeto.sdk.player.pip;

/**
 * Description : 画中画状态变化监听器
 */
public interface IFloatListener {
    /**
     * 显示
     */
    void onFloatShow();

    /**
     * 移动view
     */
    void onFloatMove(int nextX, int nextY);

    /**
     * 隐藏
     */
    void onFloatHide();

    void onFloatClick();

    void onFloatDismiss();

    /**
     * 自动打开画中画功能的开关
     */
    boolean isFloatEnabled();
}
