/*
 * Shows a grid of React Native bundles and lets the user type a version name for a bundle, which
 * is sent to the update API. Binding splits the app code for display, picks a border and visible
 * rows from the entry's state, and attaches a text watcher that makes the request. A response
 * updates the entry's state and custom version fields and rebinds the row, so the row's look
 * follows the SwitchBundleInfo object.
 */
package com.evmeto.module.rn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evmeto.lib.dylog.DYLog;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.debug.R;
import com.evmeto.module.rn.data.SwitchBundleInfo;
import com.evmeto.module.rn.listener.SimpleTextWatcher;
import com.evmeto.module.rn.update.DYRnUpdateApi;
import com.evmeto.module.rn.update.RnPackageConfig;
import com.evmeto.module.rn.update.UpdateConstants;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.cache.CachePolicy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action1;

public class SwitchBundleGridAdapter extends RecyclerView.Adapter {

    /**
     * Shared by every request; its toString is sent with each update check.
     */
    private static final CachePolicy cachePolicy = new CachePolicy(1, null, 604800000L);

    private Context context;
    private List<SwitchBundleInfo> bundles;
    private LayoutInflater inflater;
    private DYRnUpdateApi updateApi;
    /**
     * Inserted between fixed digits to form one checkUpdates argument. It is read when the request
     * is made, so set it before typing starts.
     */
    private String query;
    /**
     * One subscription for the whole adapter, so a change in any row cancels a request started
     * from any other row.
     */
    private Subscription subscription;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public SwitchBundleGridAdapter(Context context, List<SwitchBundleInfo> bundles) {
        this.context = context;
        this.bundles = bundles;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        updateApi = ServiceGenerator.createDefaultService(DYRnUpdateApi.class);
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.item_switch_bundle, parent, false);
        return new BaseViewHolder(rootView);
    }

    public void bindItem(BaseViewHolder viewHolder, final int position) {
        final SwitchBundleInfo info = bundles.get(position);
        String parent = null, appName = null, appCode = info.targetConfig.appCode;
        if (appCode != null) {
            // Splits at the last dot and keeps the dot in the first part: "com.a.b" gives "com.a."
            // and "b". With no dot, or a null code, both labels are set to null.
            int index = appCode.lastIndexOf(".");
            if (index != -1) {
                parent = appCode.substring(0, index + 1);
                appName = appCode.substring(index + 1);
            }
        }
        viewHolder.setText2(R.id.tv_first_app_code, parent);
        viewHolder.setText2(R.id.tv_last_app_code, appName);

        EditText versionName = (EditText) viewHolder.getView(R.id.et_version_name);
        SimpleTextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Clearing the field sends nothing and leaves any request already in flight
                // running.
                if (!TextUtils.isEmpty(s)) {
                    if (subscription != null) {
                        subscription.unsubscribe();
                        subscription = null;
                    }

                    Map parameters = new HashMap();
                    StringBuilder sb = new StringBuilder();
                    // The request parameter pairs the bundle's app code with the typed text, e.g.
                    // "com.a.b:1.2.0".
                    sb.append(info.targetConfig.appCode).append(":").append(s);
                    parameters.put("rnApps", sb.toString());
                    // Each keystroke starts a new request. debounce delays its result by 500 ms,
                    // and the unsubscribe above drops a result still pending when the next
                    // keystroke arrives.
                    subscription = updateApi.checkUpdates(UpdateConstants.CHECK_UPDATES_URL, parameters,
                            UpdateConstants.APP_ID, "10" + query + "00",
                            cachePolicy.toString())
                            .debounce(500, TimeUnit.MILLISECONDS)
                            .subscribe(new Action1<List<RnPackageConfig>>() {
                                @Override
                                public void call(List<RnPackageConfig> rnPackageConfigs) {
                                    applyConfigs(rnPackageConfigs);
                                }

                                public void applyConfigs(List<RnPackageConfig> list) {
                                    if (list != null) {
                                        for (RnPackageConfig item : list) {
                                            // Only the first config whose app code matches is
                                            // applied; the rest of the list is ignored.
                                            if (info.targetConfig.appCode.equals(item.appCode)) {
                                                // A version name that differs from the target's,
                                                // ignoring case, becomes a custom version (state 2).
                                                // A matching name whose target code differs from the
                                                // current code gives state 1; otherwise the state is
                                                // 0. Example: target "1.2"/12, current 11 and
                                                // response "1.2" give state 1.
                                                if (info.targetConfig.versionName.compareToIgnoreCase(item.versionName) != 0) {
                                                    info.state = 2;
                                                    info.customVersionName = item.versionName;
                                                    info.customVersionCode = item.versionCode;
                                                } else if (info.targetConfig.versionCode != info.currentConfig.versionCode) {
                                                    info.state = 1;
                                                } else {
                                                    info.state = 0;
                                                }
                                                // Uses the position captured when the row was bound.
                                                // Rebinding shows the new state and installs a fresh
                                                // watcher.
                                                notifyItemChanged(position);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable e) {
                                    showError(e);
                                }

                                public void showError(Throwable e) {
                                    // Errors appear as a toast and are logged with the stack
                                    // trace; the entry's state is left unchanged.
                                    ToastUtils.show((CharSequence) e.getMessage());
                                    DYLog.error("ReactNative-Debug", e.getMessage() + Log.getStackTraceString(e));
                                }
                            });
                }
            }
        };
        // The previous watcher is kept in a view tag and removed before the setText calls below,
        // so filling the field during binding sends no request. The new watcher is attached only
        // afterwards.
        SimpleTextWatcher oldWatcher = (SimpleTextWatcher) versionName.getTag(R.id.rn_dev_text_watcher);
        if (oldWatcher != null) {
            versionName.removeTextChangedListener(oldWatcher);
        }
        // state 2: custom version, 1: version code mismatch, otherwise valid
        if (info.state == 2) {
            viewHolder.itemView.setBackgroundResource(R.drawable.rn_debug_border_bg_bundle_custom);
            viewHolder.setVisible(R.id.ll_version_name, false);
            viewHolder.setVisible(R.id.ll_compile_code, true);
            viewHolder.setVisible(R.id.ll_branch, false);
            viewHolder.setVisible(R.id.ll_compile_time, false);
            versionName.setText(info.customVersionName);
            // Custom state shows only the compile code row, filled with the version code from the
            // response.
            viewHolder.setTextColor2(R.id.tv_compile_code, context.getResources().getColor(R.color.rn_debug_bundle_info_content));
            viewHolder.setText2(R.id.tv_compile_code, String.valueOf(info.customVersionCode));
        } else if (info.state == 1) {
            viewHolder.itemView.setBackgroundResource(R.drawable.rn_debug_border_bg_bundle_invalid);
            viewHolder.setVisible(R.id.ll_version_name, true);
            viewHolder.setVisible(R.id.ll_compile_code, true);
            viewHolder.setVisible(R.id.ll_branch, false);
            viewHolder.setVisible(R.id.ll_compile_time, true);
            viewHolder.setTextColor2(R.id.tv_compile_code, context.getResources().getColor(R.color.rn_debug_text_selected));
            versionName.setText(info.targetConfig.versionName);
            // Shows target and current side by side, e.g. "1.2(1.1)" and "12(11)", with the
            // compile code in the selected color.
            viewHolder.setText2(R.id.tv_version_name, String.format("%s(%s)", info.targetConfig.versionName, info.currentConfig.versionName));
            viewHolder.setText2(R.id.tv_compile_code, String.format("%d(%d)", info.targetConfig.versionCode, info.currentConfig.versionCode));
            viewHolder.setText2(R.id.tv_compile_time, info.targetConfig.updated_time);
        } else {
            viewHolder.itemView.setBackgroundResource(R.drawable.rn_debug_border_bg_bundle_valid);
            viewHolder.setVisible(R.id.ll_version_name, false);
            viewHolder.setVisible(R.id.ll_compile_code, true);
            viewHolder.setVisible(R.id.ll_branch, true);
            viewHolder.setVisible(R.id.ll_compile_time, true);
            viewHolder.setTextColor2(R.id.tv_compile_code, context.getResources().getColor(R.color.rn_debug_bundle_info_content));
            versionName.setText(info.targetConfig.versionName);
            // Valid state also shows the branch row along with the target's compile details.
            viewHolder.setText2(R.id.tv_compile_code, String.valueOf(info.targetConfig.versionCode));
            viewHolder.setText2(R.id.tv_branch, info.targetConfig.branch);
            viewHolder.setText2(R.id.tv_compile_time, info.targetConfig.updated_time);
        }
        versionName.setTag(R.id.rn_dev_text_watcher, watcher);
        versionName.addTextChangedListener(watcher);
    }

    @Override
    public int getItemCount() {
        return bundles.size();
    }
}
