/*
 * Surfaces problems to developers only in debug builds (DYEnvConfig.isDebug). There,
 * reportException rethrows the throwable wrapped in this unchecked type. The toast methods show a
 * stack trace in a scrollable dialog over DYActivityManager's top activity, or as a toast when no
 * activity is tracked. In release builds throwables are just printed and string messages are
 * dropped. anrCheck turns a slow main-thread call into a throwable and sends it down the dialog
 * path.
 */
package com.evmeto.module.base.exception;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.base.R;
import com.evmeto.module.base.manager.DYActivityManager;
import com.orhanobut.logger.MasterLog;

public class DYNewDebugException extends RuntimeException {

    private static final int TOAST_DURATION = 3000;

    /**
     * Static flag, true unless other code in this package changes it; anrCheck shows its dialog
     * only while it is set.
     */
    static boolean isNotStrict = true;

    /**
     * Package-private, so outside code creates it only through reportException.
     */
    DYNewDebugException(Throwable throwable) {
        super(throwable);
    }

    public static void reportException(Throwable throwable) {
        if (DYEnvConfig.isDebug) {
            // Unchecked, so the caller's own code path is cut off, with the original throwable
            // kept as the cause.
            throw new DYNewDebugException(throwable);
        } else {
            throwable.printStackTrace();
        }
    }

    public static void toast(Throwable throwable) {
        if (!DYEnvConfig.isDebug) {
            throwable.printStackTrace();
        } else {
            Activity activity = DYActivityManager.getInstance().getTopActivity();
            if (activity == null) {
                // With no tracked activity there is no window for a dialog, so the full stack
                // trace goes to a toast shown for TOAST_DURATION.
                ToastUtils.show(Log.getStackTraceString(throwable), TOAST_DURATION);
            } else {
                final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.dlg_debug_throwable, null);

                final TextView tvMessage = (TextView) dialogView.findViewById(R.id.tv_msg);
                tvMessage.setText(Log.getStackTraceString(throwable));
                tvMessage.setMovementMethod(new ScrollingMovementMethod());
                dialog.setView(dialogView)
                        .setPositiveButton("是我操作有问题", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ToastUtils.show("记得反馈给相关负责人");
                                dialog.dismiss();
                            }
                        }).create().show();
                // The trace and the message are also logged, but only on the dialog path.
                MasterLog.f(Log.getStackTraceString(throwable));
                MasterLog.f(throwable.getMessage());
            }
        }
    }

    public static void toast(String msg) {
        if (DYEnvConfig.isDebug) {
            Activity activity = DYActivityManager.getInstance().getTopActivity();
            // A fresh Throwable records the caller's stack, so the shown text points at where
            // toast was called.
            Throwable throwable = new Throwable(msg);
            if (activity == null) {
                ToastUtils.show(Log.getStackTraceString(throwable), TOAST_DURATION);
            } else {
                final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.dlg_debug_throwable, null);

                final TextView tvMessage = (TextView) dialogView.findViewById(R.id.tv_msg);
                tvMessage.setText(Log.getStackTraceString(throwable));
                tvMessage.setMovementMethod(new ScrollingMovementMethod());
                dialog.setView(dialogView)
                        .setPositiveButton("是我操作有问题", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ToastUtils.show("记得反馈给相关负责人");
                                dialog.dismiss();
                            }
                        })
                        .create().show();
                MasterLog.f(Log.getStackTraceString(throwable));
            }
        }
    }

    public static void anrCheck(Object target, String methodName, long totalTime) {
        // Only calls over 100 ms on the main thread count: 150 ms on the main thread builds the
        // report, while exactly 100 ms, or any time on a worker thread, does nothing.
        if (totalTime > 100L && Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Throwable t = new RuntimeException(
                    "anr leak: " + target.getClass().getName()
                            + "." + methodName + "() cost " + totalTime + "ms, may cause lag in UI thread!");
            // The dialog needs both MasterLog.isEnabled() and isNotStrict; otherwise the trace is only
            // printed.
            if (MasterLog.isEnabled() && isNotStrict) {
                toast(t);
            } else {
                t.printStackTrace();
            }
        }
    }

}
