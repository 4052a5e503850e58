/*
 * Wraps an RCTRecyclerView inside a pull-to-refresh frame, both inflated from the rct_recyclerview
 * layout. The wrapper is the recycler's delegate, so the recycler's scroll and load-more events
 * carry this wrapper's id and use its ReactContext. Once a header type is set, the wrapper is also
 * the frame's refresh handler. A pull that starts a refresh sends a RefreshDataEvent to JS, and
 * finishRefresh ends it.
 */
package com.evmeto.module.rn.nativeviews.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evmeto.module.rn.nativeviews.pullrefresh.NewDYPullRefreshHeader;
import com.evmeto.module.rn.nativeviews.recyclerview.delegate.ReactViewDelegate;
import com.evmeto.module.rn.nativeviews.recyclerview.event.RefreshDataEvent;
import com.evmeto.sdk.rn.R;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.orhanobut.logger.MasterLog;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class RCTPullRefreshRecyclerView extends FrameLayout implements ReactViewDelegate, PtrHandler {
    private static final String TAG = RCTPullRefreshRecyclerView.class.getSimpleName();

    private PtrFrameLayout ptrFrame;
    private RCTRecyclerView innerRecyclerView;

    private ReactContext reactContext;
    private NewDYPullRefreshHeader headerOne;
    private NewDYPullRefreshHeader headerTwo;

    public RCTPullRefreshRecyclerView(Context context) {
        super(context);
        // The view must be created with a ReactContext, or this cast throws.
        reactContext = (ReactContext) context;
        initView();
    }

    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.rct_recyclerview, this);
        ptrFrame = rootView.findViewById(R.id.ptr_frame);
        innerRecyclerView = rootView.findViewById(R.id.recycler_view);
        // Turning off clipping lets item views draw outside their bounds and into the padding
        // area.
        innerRecyclerView.setClipChildren(false);
        innerRecyclerView.setClipToPadding(false);

        innerRecyclerView.setReactViewDelegate(this);
    }

    /**
     * Types 1 and 2 install a header and make this view the frame's refresh handler. Any other
     * value only logs, so this view sets no refresh handler on the frame.
     */
    public void setPullRefreshType(int pullRefreshType) {
        if (pullRefreshType == 1) {
            headerOne = new NewDYPullRefreshHeader(getContext());
            ptrFrame.setHeaderView(headerOne);
            ptrFrame.addPtrUIHandler(headerOne);
            ptrFrame.setPtrHandler(this);
            ptrFrame.disableWhenHorizontalMove(true);
        } else if (pullRefreshType == 2) {
            headerTwo = new NewDYPullRefreshHeader(getContext());
            ptrFrame.setHeaderView(headerTwo);
            ptrFrame.addPtrUIHandler(headerTwo);
            ptrFrame.setPtrHandler(this);
            ptrFrame.disableWhenHorizontalMove(true);
        } else {
            MasterLog.d(TAG, String.format("unsupport pullRefreshType: %d", pullRefreshType));
        }
    }

    public RCTRecyclerView getInnerRecyclerView() {
        return innerRecyclerView;
    }
    
    /**
     * Unlike RCTPullRefresh there is no enable flag here: a refresh is allowed whenever the
     * content can be pulled down.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        sendRefreshEvent(false);
    }

    private void sendRefreshEvent(boolean isCompleteChanged) {
        RefreshDataEvent refreshEvent = new RefreshDataEvent(getId());
        reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(refreshEvent);
    }

    /**
     * Ends the refresh only while one is in progress, so extra calls have no effect.
     */
    public void finishRefresh() {
        if (ptrFrame.isRefreshing()) {
            ptrFrame.refreshComplete();
        }
    }

    @Override
    public int getViewTag() {
        return getId();
    }

    @Override
    public ReactContext getReactContext() {
        return reactContext;
    }
}
