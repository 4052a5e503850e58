package com.dranorex.api.group;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.evmeto.lib.dyrouter.api.IDYProvider;
import com.dranorex.api.group.bean.GroupFeedBean;
import com.dranorex.api.group.interfaces.Callback;

import java.util.List;
import java.util.Map;

/**
 * Group module contract. The two bind methods accept a null view cache but need a non-null parent
 * and feed list. quitGroup takes the same gid and Callback<String> shape as joinGroup.
 */
public interface IModuleGroup extends IDYProvider {


    /**
     * 打开兴趣部落列表 界面
     *
     * @param context
     */
    void openGroupList(Context context);

    /**
     * 打开部落详情界面
     *
     * @param context
     * @param gid
     */
    void openGroupDetail(Context context, String gid);

    /**
     * 加入部落
     *
     * @param context
     * @param gid
     * @param callback
     */
    void joinGroup(Context context, String gid, Callback<String> callback);

    /**
     * 全局绑定单个view(推荐页面卡片上的部落信息)
     *
     * @param parent    整个列表view外层的 container
     * @param viewCahce feed 列表上的 手动缓存view
     * @param feedBean  数据
     */
    void bindFeedViews(@NonNull ViewGroup parent, @Nullable Map<Integer, View> viewCahce, @NonNull List<GroupFeedBean> feedBean);

    /**
     * Fragment页面上绑定多个view(比如详情页面下面列表)
     *
     * @param parent
     * @param viewCahce
     * @param feedBean
     * @param fragment
     */
    void bindFeedViewsInFragment(@NonNull ViewGroup parent, @Nullable Map<Integer, View> viewCahce, @NonNull List<GroupFeedBean> feedBean, Fragment fragment);

    /**
     * 退部落
     *
     * @param context
     * @param gid
     * @param callback
     */
    void quitGroup(Context context, String gid, Callback<String> callback);
}
