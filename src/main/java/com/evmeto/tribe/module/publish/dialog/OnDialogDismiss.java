package com.evmeto.tribe.module.publish.dialog;

/**
 * 对话框被销毁后，回调此接口的实现方法
 */
public interface OnDialogDismiss {
    /**
     * 对话框销毁的回调方法
     */
    void onDismissed();
}
