/*
 * Shows a cancelable progress-style SweetAlertDialog titled from the fragment's "title" argument,
 * and lets callers change that title later through setTitle.
 */
package com.evmeto.module.bridge.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class BridgeDialogFragment extends DialogFragment {

    private SweetAlertDialog mDialog;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mDialog = new SweetAlertDialog(getContext(),SweetAlertDialog.PROGRESS_TYPE);
        mDialog.setCancelable(true);

        String title = getArguments().getString("title");

        mDialog.setTitleText(title);

        return mDialog;
    }

    /**
     * Has effect only after onCreateDialog has built mDialog; calls made before that are silently
     * dropped.
     */
    public void setTitle(String title) {
        if (mDialog!=null){
            mDialog.setTitleText(title);
        }
    }
}
