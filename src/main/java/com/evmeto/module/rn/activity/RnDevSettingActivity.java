/*
 * Edits the per-bundle dev versions kept by RnDevConfigManager. onCreate copies the map's values
 * into devSettings, and the nested Adapter displays that same list. Typing in a row's version
 * field and adding a bundle through AddDevBundleDialog both change that list directly. Pressing OK
 * writes the list back, clears the bundle files and kills the current process, while back closes
 * the screen without saving.
 */
package com.evmeto.module.rn.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.debug.R;
import com.evmeto.module.rn.adapter.BaseViewHolder;
import com.evmeto.module.rn.data.DevSettingInfo;
import com.evmeto.module.rn.dialog.AddDevBundleDialog;
import com.evmeto.module.rn.manager.RnDevConfigManager;
import com.evmeto.module.rn.update.DYRnFileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Rn分包管理界面
 *
*/

public class RnDevSettingActivity extends AppCompatActivity implements View.OnClickListener{
    private View okButton;
    private View backButton;
    private View addButton;

    private Adapter adapter;
    private AddDevBundleDialog addDialog;
    private RecyclerView recyclerView;
    private RnDevConfigManager configManager;

    /**
     * Shared with the adapter: each row is an entry of this list, and changes here stay local
     * until OK is pressed.
     */
    private List<DevSettingInfo> devSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dev_setting);

        configManager = RnDevConfigManager.getInstance();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // A new list over the map's values in the map's iteration order, so adding to it does not
        // touch the map.
        devSettings = new ArrayList<>(configManager.getDevVersionMap().values());
        adapter = new Adapter(this, devSettings);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        okButton = findViewById(R.id.btn_ok);
        backButton = findViewById(R.id.btn_back);
        addButton = findViewById(R.id.btn_add);

        okButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        // The back button is optional in the layout, while the OK and add buttons are assumed
        // present.
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) { // 确定
            // Saving comes first, then the bundle files are cleared; killing the process ends the
            // app, so nothing after this line runs.
            configManager.setDevVersionList(devSettings);

            DYRnFileUtils.clearBundleFiles(this);

            android.os.Process.killProcess(android.os.Process.myPid());
        } else if (id == R.id.btn_back) { // 关闭
            finish();
        } else if (id == R.id.btn_add) { // 添加分包测试参数
            addDialog = new AddDevBundleDialog(this);
            addDialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A new entry is rejected with a toast when its appCode equals that of any
                    // existing entry; otherwise it is appended and only the new last row is
                    // inserted.
                    DevSettingInfo devSettingInfo = addDialog.getDevSettingInfo();
                    for (DevSettingInfo devSetting : devSettings) {
                        if (devSettingInfo.appCode.equals(devSetting.appCode)) { // appCode相同
                            ToastUtils.show("分包信息已存在:" + devSettingInfo.appCode);
                            return;
                        }
                    }

                    devSettings.add(devSettingInfo);
                    adapter.notifyItemInserted(devSettings.size() - 1);
                }
            });
            addDialog.show();
        }
    }

    /**
     * Binds DevSettingInfo entries to item_dev_setting rows and holds the activity's own list
     * rather than a copy.
     */
    private static class Adapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;
        private List<DevSettingInfo> settings;

        public Adapter(Context context, List<DevSettingInfo> settings) {
            inflater = LayoutInflater.from(context);
            this.settings = settings;
        }

        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_dev_setting, parent, false);
            return new BaseViewHolder(view);
        }

        public void bindItemViewHolder(BaseViewHolder baseViewHolder, int position) {
            final DevSettingInfo info = settings.get(position);
            baseViewHolder.setText2(R.id.tv_name, info.name);
            baseViewHolder.setText2(R.id.tv_appcode, info.appCode);
            EditText et = (EditText) baseViewHolder.getView(R.id.et_version);
            // A recycled row keeps its previous binding's watcher in a tag keyed by
            // R.id.et_version. The watcher is removed before the text is set, or that setText
            // would write this row's version into the previously bound item.
            Object oldWatcher = et.getTag(R.id.et_version);
            if (oldWatcher instanceof TextWatcher) {
                et.removeTextChangedListener((TextWatcher) oldWatcher);
            }
            baseViewHolder.setText2(R.id.et_version, info.version);

            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit goes straight into the bound DevSettingInfo, so OK saves what is
                    // on screen without reading the views.
                    info.version = s.toString();
                }
            };
            et.addTextChangedListener(watcher);
            et.setTag(R.id.et_version, watcher);
        }

        @Override
        public int getItemCount() {
            return settings.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((BaseViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }
    }
}
