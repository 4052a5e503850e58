/*
 * Shows one row per DYBundleInfo with its load state and package config fields. bindItemViewHolder
 * picks the state label and color from where the state's ordinal falls relative to Downloaded and
 * Loaded. It then fills the text views from the chosen RnPackageConfig, using helpers that turn
 * empty or zero values into placeholders.
 */
package com.evmeto.module.rn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmeto.module.debug.R;
import com.evmeto.module.rn.update.DYBundleInfo;
import com.evmeto.module.rn.update.RnPackageConfig;
import com.evmeto.module.rn.update.DYBundleState;

import java.util.List;

public class BundleInfoAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;

    private List<DYBundleInfo> bundles;

    public BundleInfoAdapter(Context context, List<DYBundleInfo> bundles) {
        this.context = context;
        this.bundles = bundles;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_bundle_info, parent, false);
        return new BaseViewHolder(view);
    }

    public void bindItemViewHolder(BaseViewHolder baseViewHolder, int position) {
        // info.state must be non-null, since both state helpers call ordinal() on it.
        final DYBundleInfo info = bundles.get(position);

        TextView tvLoadStatus = (TextView) baseViewHolder.getView(R.id.tv_load_status);
        tvLoadStatus.setText(getStateText(info.state));
        tvLoadStatus.setTextColor(getStateColor(info.state));

        // The loaded config when there is one, else the remote one; a bundle known by name only shows blanks.
        RnPackageConfig config = info.localConfig != null ? info.localConfig : info.remoteConfig != null ? info.remoteConfig : new RnPackageConfig();
        baseViewHolder.setText2(R.id.tv_app_code, config.appCode);
        baseViewHolder.setText2(R.id.tv_version_name, config.versionName);
        // versionCode and fileSize are printed as plain numbers, with no unit conversion.
        baseViewHolder.setText2(R.id.tv_version_code, String.valueOf(config.versionCode));
        baseViewHolder.setText2(R.id.tv_file_size, String.valueOf(config.fileSize));
        baseViewHolder.setText2(R.id.tv_priority, getPriorityText(config.priority));
        baseViewHolder.setText2(R.id.tv_min_platform_version, String.valueOf(config.minPlatformVersion));
        baseViewHolder.setText2(R.id.tv_max_platform_version, getCountText(config.maxPlatformVersion));
        baseViewHolder.setText2(R.id.tv_min_framework_dependency, getTextOrZero(config.minFrameworkDependency));
        baseViewHolder.setText2(R.id.tv_max_framework_dependency, getTextOrInfinity(config.maxFrameworkDependency));
    }

    @Override
    public int getItemCount() {
        return bundles.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Any state before Downloaded reads "not downloaded", Downloaded up to but not including
     * Loaded reads "downloaded", and Loaded or any later state reads "loaded". This relies on the
     * enum's declaration order, and the initial value is always overwritten.
     */
    private String getStateText(DYBundleState state) {
        String stateText = "[未下载]";
        if (state.ordinal() < DYBundleState.Downloaded.ordinal()) {
            stateText = "[未下载]";
        } else if (state.ordinal() < DYBundleState.Loaded.ordinal()) {
            stateText = "[已下载]";
        } else {
            stateText = "[已加载]";
        }
        return stateText;
    }

    /**
     * Same three ordinal ranges as getStateText, mapped to color resources.
     */
    private int getStateColor(DYBundleState state) {
        int stateColor = 0;
        if (state.ordinal() < DYBundleState.Downloaded.ordinal()) {
            stateColor = context.getResources().getColor(R.color.rn_debug_bundle_need_download);
        } else if (state.ordinal() < DYBundleState.Loaded.ordinal()) {
            stateColor = context.getResources().getColor(R.color.rn_debug_bundle_downloaded);
        } else {
            stateColor = context.getResources().getColor(R.color.rn_debug_bundle_loaded);
        }
        return stateColor;
    }

    /**
     * An empty or null minFrameworkDependency is shown as "0".
     */
    private String getTextOrZero(String text) {
        return TextUtils.isEmpty(text) ? "0" : text;
    }

    /**
     * An empty or null maxFrameworkDependency is shown as "∞".
     */
    private String getTextOrInfinity(String text) {
        return TextUtils.isEmpty(text) ? "∞" : text;
    }

    /**
     * A max platform version of 0 is shown as "∞", so 0 gives "∞" and 5 gives "5".
     */
    private String getCountText(int count) {
        return count == 0 ? "∞" : String.valueOf(count);
    }

    /**
     * Priorities up to 2 get the lazy-load label and higher ones the update-at-startup label, e.g.
     * 2 gives "2(懒加载)" and 3 gives "3(启动时更新，懒加载)".
     */
    private String getPriorityText(int priority) {
        return priority <= 2 ? String.format("%d(懒加载)", priority) : String.format("%d(启动时更新，懒加载)", priority);
    }
}
