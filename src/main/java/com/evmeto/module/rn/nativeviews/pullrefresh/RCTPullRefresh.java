/*
 * Pull-to-refresh container for React Native content. The React child view is registered as the
 * frame's content, and the head-type prop installs a header and makes this view its own refresh
 * handler. A pull that starts a refresh dispatches a RefreshEvent carrying this view's id, and JS
 * ends it through the view manager's refreshCompelte command. Refresh is allowed only while the
 * enable flag is true, and that flag is false by default.
 */
package com.evmeto.module.rn.nativeviews.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;

import com.evmeto.module.rn.nativeviews.pullrefresh.event.RefreshEvent;
import com.evmeto.sdk.rn.R;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.orhanobut.logger.MasterLog;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 *  外层 PullRefreshLayout
 */
public class RCTPullRefresh extends PtrFrameLayout implements PtrHandler {

    private ReactContext reactContext;
    private boolean pullRefreshEnabled;
    private NewDYPullRefreshHeader headerOne , headerTwo;

    public RCTPullRefresh(@NonNull Context context) {
        super(context,null, R.style.AppTheme_PullRefresh);
        // The context must be a ReactContext, because it is later used to reach the UI manager's
        // event dispatcher; any other context makes this cast throw.
        reactContext = (ReactContext) context;
        setBackgroundColor(Color.parseColor("#e5e5e5"));
    }

    public void setPullRefreshType(int type){
        MasterLog.d("ReactNativeJS" , "RCTPullRefresh => setPullRefreshType :"+type);
        // Type 1 and every other value take the same steps, and only the field holding the new
        // header differs. The refresh handler is set only here, so no refresh callback reaches
        // this view until this method runs.
        if(type == 1){
            headerOne = new NewDYPullRefreshHeader(getContext());
            setHeaderView(headerOne);
            addPtrUIHandler(headerOne);
            setPtrHandler(this);
            disableWhenHorizontalMove(true);
        }else{
            headerTwo = new NewDYPullRefreshHeader(getContext());
            setHeaderView(headerTwo);
            addPtrUIHandler(headerTwo);
            setPtrHandler(this);
            disableWhenHorizontalMove(true);
        }
    }

    /**
     *  添加内容控件并记录为刷新内容
     */
    public void addContentView(View content, int index) {
        // Assigning the inherited mContent field makes this child the view the frame treats as its
        // content when checking whether it can be pulled.
        mContent = content;
        MasterLog.d("ReactNativeJs" , "addContentView instance class =>"+mContent.getClass().getName());
        addView(content,index);
    }

    /**
     * 仅在启用下拉刷新时允许刷新
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame , content ,header) && pullRefreshEnabled;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        RefreshEvent refreshEvent = new RefreshEvent(getId());
        MasterLog.d("ReactNativeJS" , "RCTPullRefresh => onRefreshBegin");
        reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(refreshEvent);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
    }
}
