/*
 * Turns WebView SSL certificate errors into one confirmation dialog at a time. The first error
 * shows the dialog, errors arriving while it is open are queued, and the user's choice is applied
 * to the first handler and then to every queued one. An error from a view whose context is not an
 * Activity, or whose Activity is finishing or destroyed, is cancelled at once with no dialog.
 * State lives in this instance and is not synchronized.
 */
package com.evmeto.api.h5.util;

import android.app.Activity;
import android.content.Context;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import tv.douyu.lib.ui.dialog.CMDialog;

public class SslErrorDialogHelper {

    /**
     * True from dialog creation until a button resolves it; while true, new errors go into the
     * queue.
     */
    private boolean dialogShowing = false;

    private boolean sslAllowed = false;

    /**
     * Created lazily and set back to null after each resolution.
     */
    private List<SslErrorHandler> pendingHandlers;

    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
        // Queued handlers skip the Activity checks and wait for the open dialog's answer.
        if (dialogShowing) {
            if (pendingHandlers == null) {
                pendingHandlers = new ArrayList<>();
            }
            pendingHandlers.add(handler);
        } else {
            Context context = view.getContext();
            if (context instanceof Activity) {
                // No dialog is shown for a destroyed or finishing Activity; the load is refused
                // instead.
                if (((Activity) context).isDestroyed()) { handler.cancel(); return; }
                if (((Activity) context).isFinishing()) { handler.cancel(); return; }
            } else {
                // A non-Activity context gets no dialog, so the error is cancelled.
                handler.cancel();
                return;
            }

            if (!dialogShowing) {
                // Set before the dialog is built so that errors arriving meanwhile are queued.
                dialogShowing = true;
                String msg = "当前站点证书错误，网络可能被劫持，是否继续加载？";

                CMDialog dialog = new CMDialog.Builder(context)
                        .setMessage(msg)
                        .setPositiveButton("继续", new CMDialog.CMOnClickListener() {
                            @Override
                            public boolean onClick(View v) {
                                // The first handler is resolved here; the queue then gets the same
                                // answer.
                                handler.proceed();
                                resolvePendingHandlers(true);
                                return false;
                            }
                        }).setNegativeButton("取消", new CMDialog.CMOnClickListener() {
                            @Override
                            public boolean onClick(View v) {
                                handler.cancel();
                                resolvePendingHandlers(false);
                                return false;
                            }
                        }).create();
                // Outside touches do not close it, so the choice comes from a button.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                if (pendingHandlers == null) {
                    pendingHandlers = new ArrayList<>();
                }
                pendingHandlers.add(handler);
            }
        }
    }

    /**
     * Applies one answer to every queued handler and clears the flag so the next error opens a new
     * dialog. Example: three errors arrive while the dialog is open, so the first shows it and two
     * are queued. Cancel cancels the first in onClick and the other two here.
     */
    private void resolvePendingHandlers(boolean pass) {
        sslAllowed = pass;
        dialogShowing = false;
        if (pendingHandlers != null) {
            for (SslErrorHandler handler : pendingHandlers) {
                if (pass) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }
            pendingHandlers.clear();
            // Nulling the list lets the next queued error create a fresh one.
            pendingHandlers = null;
        }
    }
}
