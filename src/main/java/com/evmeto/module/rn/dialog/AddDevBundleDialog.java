/*
 * Dialog that collects a name, appCode and version for a new development bundle entry. The OK
 * button checks the three fields in that order. On the first empty one it shows a toast and stays
 * open. Otherwise it builds a new DevSettingInfo, calls the confirm listener with BUTTON_POSITIVE
 * and dismisses itself. The listener reads the entry through getDevSettingInfo.
 */
package com.evmeto.module.rn.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.debug.R;
import com.evmeto.module.rn.data.DevSettingInfo;

public class AddDevBundleDialog extends AlertDialog implements View.OnClickListener {


    private EditText nameEdit;
    private EditText appCodeEdit;
    private EditText versionEdit;

    private Button okButton;

    private DevSettingInfo devSettingInfo;

    private DialogInterface.OnClickListener confirmListener;

    public AddDevBundleDialog(Context context){
        // A theme id of 0 makes AlertDialog use the context's default dialog theme.
        this(context, 0);
    }

    public AddDevBundleDialog(Context context, int themeResId){
        super(context, themeResId);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_dev_bundle);
        // 允许弹出软键盘
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        nameEdit = (EditText) findViewById(R.id.et_name);
        appCodeEdit = (EditText) findViewById(R.id.et_appcode);
        versionEdit = (EditText) findViewById(R.id.et_version);

        okButton = (Button) findViewById(R.id.btn_ok);

        okButton.setOnClickListener(this);

    }

    /**
     * Null until the first valid confirm; afterwards it holds the entry from the most recent
     * confirm.
     */
    public DevSettingInfo getDevSettingInfo(){
        return devSettingInfo;
    }

    public void setOnConfirmListener(DialogInterface.OnClickListener listener){
        confirmListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            // The text is not trimmed, so a field holding only spaces passes the empty check.
            String name = nameEdit.getEditableText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show("分包名未设置");
                return;
            }
            String appCode = appCodeEdit.getEditableText().toString();
            if(TextUtils.isEmpty(appCode)){
                ToastUtils.show("appCode未设置");
                return;
            }
            String version = versionEdit.getEditableText().toString();
            if (TextUtils.isEmpty(version)) {
                ToastUtils.show("版本号未设置");
                return;
            }
            // A new object on each confirm, so an entry read by an earlier listener call is never
            // changed afterwards.
            devSettingInfo = new DevSettingInfo();
            devSettingInfo.name = name;
            devSettingInfo.appCode = appCode;
            devSettingInfo.version = version;

            // The listener runs before dismiss, so the dialog is still showing while it reads the
            // entry.
            if (confirmListener != null){
                confirmListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
            dismiss();
        }
    }
}
