/*
 * Toast and loading-dialog handlers for H5 pages. showToast maps the duration and position
 * parameters onto ToastUtils arguments. showLoading and hideLoading share a single
 * BridgeDialogFragment, which they find through a fixed tag in the activity's support fragment
 * manager. Calling showLoading again updates the visible dialog instead of adding one, and
 * hideLoading dismisses it.
 */
package com.evmeto.module.bridge;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;

import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.bridge.dialog.BridgeDialogFragment;
import com.evmeto.sdk.bridge.BridgeHandler;
import com.evmeto.sdk.bridge.DYBridgeCallback;

import java.util.Map;

public class Toast extends BridgeHandler {
    /**
     * Both loading handlers look the dialog up by this tag. It must stay identical in both, or
     * hideLoading would not find the dialog that showLoading created.
     */
    private static final String FRAGMENT_TAG = "bridge_dialog_tag";

    /**
     * 弹出Toast
     *
     * @param context  上下文
     * @param params   h5调用时,可能传递的参数
     * @param callback 回调方法
     */
    public static void showToast(Context context, Map params, DYBridgeCallback callback) {
        String msg = (String) params.get("msg");
        if (TextUtils.isEmpty(msg)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "msg");
            return;
        }

        // The value must be a Float: a Double or an Integer from the map throws
        // ClassCastException. A missing duration defaults to 2.
        Float duration = (Float) params.get("duration");
        if (null == duration) {
            duration = 2f;
        }

        Integer pos = (Integer) params.get("position");
        if (null == pos) {
            pos = 1;
        }

        Integer position;
        // 0 maps to TOP and 1 to CENTER; any other number, such as 5 or -1, maps to BOTTOM. A
        // missing position defaults to 1, which is CENTER.
        if (pos == 0) {
            position = Gravity.TOP;
        }
        else if (pos == 1) {
            position = Gravity.CENTER;
        }
        else {
            position = Gravity.BOTTOM;
        }

        // 超过2秒用长时长(1)，否则短时长(0)
        ToastUtils.show(msg, duration > 2f ? 1 : 0, position);

        callback.onResult(null);
    }

    /**
     * 显示消息提示框
     *
     * @param context  上下文
     * @param params   h5调用时, 可能传递的参数
     * @param callback 回调方法
     */
    public static void showLoading(Context context, Map params, DYBridgeCallback callback) {
        String msg = (String) params.get("msg");
        if (TextUtils.isEmpty(msg)) {
            // Unlike showToast, an empty message is not an error here; the default loading text is
            // used instead.
            msg = "请稍后";
        }

        if (!(context instanceof FragmentActivity)) {
            callback.onError(DYBridgeCallback.ERROR_UNKNOWN, "context error");
            return;
        }

        FragmentActivity activity = (FragmentActivity) context;
        BridgeDialogFragment fragment = (BridgeDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // When a dialog already exists, only its title is updated, so repeated showLoading calls
        // never stack dialogs.
        if (null != fragment) {
            fragment.setTitle(msg);
            callback.onResult(null);
        }
        else {
            fragment = new BridgeDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", msg);
            // The title travels in the arguments Bundle under "title", which BridgeDialogFragment
            // reads when it builds its view.
            fragment.setArguments(bundle);

            fragment.show(activity.getSupportFragmentManager(), FRAGMENT_TAG);

            callback.onResult(null);
        }
    }

    /**
     * 隐藏消息提示框
     *
     * @param context  上下文
     * @param params   h5调用时, 可能传递的参数
     * @param callback 回调方法
     */
    public static void hideLoading(Context context, Map params, DYBridgeCallback callback) {
        if (!(context instanceof FragmentActivity)) {
            callback.onError(DYBridgeCallback.ERROR_UNKNOWN, "context error");
            return;
        }

        FragmentActivity activity = (FragmentActivity) context;
        BridgeDialogFragment fragment = (BridgeDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (null != fragment) {
            // dismissAllowingStateLoss also works after the activity has saved its state. When no
            // dialog exists, the call still reports success.
            fragment.dismissAllowingStateLoss();
        }
        callback.onResult(null);
    }
}
