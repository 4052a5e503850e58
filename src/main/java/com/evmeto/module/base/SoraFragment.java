/*
 * Base support-library fragment with the same visibility-driven analytics, root-view caching and
 * lifecycle logging as the dialog base, plus a stopped flag. setUserVisibleHint changes, and
 * resume or pause while the hint is true, call onVisibleToUser or onHiddenFromUser, which update
 * PointManager and report page start or end. The lazily built DYMagicHandler is cleared in
 * onDestroy.
 */
package com.evmeto.module.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmeto.lib.analysis.AnalysisUtils;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.handler.DYIMagicHandler;
import com.evmeto.lib.utils.handler.DYMagicHandler;
import com.evmeto.lib.utils.handler.DYMagicHandlerFactory;
import com.evmeto.sdk.dot.PointManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.orhanobut.logger.MasterLog;

public abstract class SoraFragment extends Fragment implements DYIMagicHandler, PullToRefreshBase.OnRefreshListener2 {

    public DYMagicHandler magicHandler = null;

    public DYMagicHandler getMagicHandler() {
        // The first call stores the new handler and returns it in one step. Later calls return the
        // stored instance, and onDestroy removes its pending work.
        if (magicHandler == null) {
            return magicHandler = DYMagicHandlerFactory.create(getActivity(), this);
        } else {
            return magicHandler;
        }
    }

    protected void onPostActivityCreated(Bundle savedInstanceState) {
        MasterLog.d(logTag, "[onPostCreate]");
    }

    @Override
    public Context getContext() {
        // Overridden to return the host activity, which is null before attach and after detach.
        return getActivity();
    }

    protected Fragment getSelfFragment(){
        return this;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MasterLog.d(logTag, "[onAttach]");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MasterLog.d(logTag, "[onCreate]");
    }


    /**
     * 页面名称，由实现类提供
     *
     * @return
     */
    protected abstract String getPageName();

    /**
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @param layoutId           注意，该方法兼容重复返回View的根视图
     * @return
     */
    public View createContentView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState, int layoutId) {
        // A cached root view is detached from any previous parent, for example after the
        // fragment's view was destroyed and recreated, and returned again. The inflate callbacks
        // run only for the first inflation.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        // Inflated without attaching to the container, since the framework adds the returned view.
        rootView = inflater.inflate(layoutId, container, false);
        onViewInflated(getSelfFragment(),rootView);
        onContentViewCreated();
        return rootView;
    }

    /**
     * 视图加载完成
     * @param rootView
     */
    protected void onViewInflated(Fragment fragment,View rootView) {

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MasterLog.d(logTag, "[onActivityCreated]");
        onPostActivityCreated(savedInstanceState);
    }

    /**
     * @return
     */
    public View getContentView() {
        return rootView;
    }

    protected View rootView;


    protected void onContentViewCreated() {

    }


    /**
     * Tag built per instance from the runtime class simple name with a ZC_ prefix.
     */
    private String logTag = "ZC_" + getClass().getSimpleName();

    private boolean visibleHint = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        MasterLog.d(logTag, "[setUserVisibleHint] " + isVisibleToUser);
        // A true hint reports a page start every time. A false hint reports an end only after a
        // true one, so the start and end reports stay paired.
        if (isVisibleToUser) {
            onVisibleToUser();
        } else {
            if (!isVisibleToUser && visibleHint) {
                onHiddenFromUser();
            }
        }
        visibleHint = isVisibleToUser;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Together with onStop, this keeps stopped equal to whether the fragment is between onStop
        // and the next onStart.
        stopped = false;
        MasterLog.d(logTag, "[onStart]");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a fragment whose hint is true reports on resume and pause, so a fragment hidden
        // through setUserVisibleHint(false) does not report.
        if (getUserVisibleHint()) {
            onVisibleToUser();
        }
        MasterLog.d(logTag, "[onResume]" + getUserVisibleHint());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            onHiddenFromUser();
        }
        MasterLog.d(logTag, "[onPause]" + getUserVisibleHint());
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    protected boolean stopped;

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
        // Unlike the other lifecycle logs, the stop log is written only in debug builds.
        if (DYEnvConfig.DEBUG) {
            MasterLog.d(logTag, "[onStop]");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (magicHandler != null) {
            magicHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MasterLog.d(logTag, "[onDetach]");
    }

    /**
     * Subclasses override this to give PointManager the page id to use while this fragment is
     * visible.
     */
    protected String getPointPageId() {
        return "";
    }

    /**
     * 当前所在的 fragment 对用户可见
     */
    private void onVisibleToUser() {
        // The page id is updated before the analytics page start, under the concrete class name.
        PointManager.getInstance().setPageId(getPointPageId());
        String name = getClass() == null ? "" : getClass().getName();
        AnalysisUtils.onPageStart(name, getActivity());
    }

    /**
     * 当前所在的 fragment 对用户不可见
     */
    private void onHiddenFromUser() {
        String name = getClass() == null ? "" : getClass().getName();
        AnalysisUtils.onPageEnd(name, getActivity());
    }

    private String getPageNameOrEmpty() {
        return TextUtils.isEmpty(getPageName()) ? "" : getPageName();
    }
}
