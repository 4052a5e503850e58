/*
 * Bottom-anchored dialog that shows share targets in two grids. The views are built only in
 * onCreate, which calls initWindow and then initViews. initViews splits the list by kind into an
 * outer grid (kind 0) and an inner grid (kind 1), each backed by a DYShareAdapter. Because of
 * this, setShareTypes, setItemClickListener and setLayoutStyle only take effect when called before
 * the dialog is first created. setHeaderView and clearHeader do nothing until rootView exists.
 * Types whose kind is neither 0 nor 1 appear in neither grid.
 */
package com.evmeto.sdk.share.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evmeto.sdk.share.R;
import com.evmeto.sdk.share.listener.OnShareItemClickListener;
import com.evmeto.sdk.share.model.DYShareTypeBean;

import java.util.ArrayList;
import java.util.List;

public class DYShareDialog extends AlertDialog {

    private List<DYShareTypeBean> shareTypes;
    private Activity activity;
    private View rootView;
    private SparseIntArray spanSizes;
    // 1: portrait layout, otherwise landscape
    private int layoutStyle = 1;

    public DYShareDialog(Activity activity, List<DYShareTypeBean> shareTypes) {
        super(activity,R.style.ShareDialog);
        this.activity = activity;
        this.shareTypes = shareTypes;
    }

    /**
     * Only the list field is replaced; grids that are already built keep the list they were given.
     */
    public void setShareTypes(List<DYShareTypeBean> shareTypes) {
        this.shareTypes = shareTypes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window attributes are set first, then the content view, because initViews ends with
        // setContentView.
        initWindow();
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Dims the activity behind the sheet to 60%.
            lp.dimAmount = 0.6f;
            window.setAttributes(lp);
        }
        initViews();
    }

    private OnShareItemClickListener itemClickListener;

    private void initViews() {
        // Returning here skips setContentView, so the dialog shows with no content and rootView
        // stays null.
        if (shareTypes == null || shareTypes.size() == 0) {
            Log.e("share", "has no share type");
            return;
        }

        rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);
        Button cancelBtn = (Button) rootView.findViewById(R.id.btn_cancel);

        RecyclerView outer = (RecyclerView) rootView.findViewById(R.id.rv_out);
        RecyclerView inner = (RecyclerView) rootView.findViewById(R.id.rv_in);

        // outer config
        int columns =  layoutStyle == 1 ? 5 : 8;
        GridLayoutManager outManager = new GridLayoutManager(activity, columns);
        outManager.setOrientation(GridLayoutManager.VERTICAL);
        outer.setLayoutManager(outManager);
        // inner config
        GridLayoutManager manager = new GridLayoutManager(activity, columns);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        inner.setLayoutManager(manager);

        // kind 0: outer share types
        List<DYShareTypeBean> outerTypes = new ArrayList<>();
        for (DYShareTypeBean type : shareTypes) {
            if (type.kind == 0) {
                outerTypes.add(type);
            }
        }
        DYShareAdapter outerAdapter = new DYShareAdapter(activity, outerTypes, layoutStyle);
        outer.setAdapter(outerAdapter);
        // The adapter gets the listener reference as it is at this moment, so a later
        // setItemClickListener call on the dialog does not reach either grid.
        outerAdapter.setItemClickListener(itemClickListener);

        // kind 1: inner share types
        List<DYShareTypeBean> innerTypes = new ArrayList<>();
        for (DYShareTypeBean type : shareTypes) {
            if (type.kind == 1) {
                innerTypes.add(type);
            }
        }
        DYShareAdapter innerAdapter = new DYShareAdapter(activity, innerTypes, layoutStyle);
        inner.setAdapter(innerAdapter);
        innerAdapter.setItemClickListener(itemClickListener);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });
        setContentView(rootView);
    }

    public void setHeaderView(View view) {
        // Does nothing before onCreate, or when the list was empty.
        if (rootView == null) return;
        LinearLayout llView = (LinearLayout) rootView.findViewById(R.id.ll_header);
        // Clearing first keeps at most one header view. A view that already has a parent makes
        // addView throw.
        llView.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llView.addView(view, lp);
    }

    public void clearHeader() {
        if (rootView == null) return;
        LinearLayout llView = (LinearLayout) rootView.findViewById(R.id.ll_header);
        llView.removeAllViews();
    }

    public void setItemClickListener(OnShareItemClickListener listener) {
        itemClickListener = listener;
    }


    /**
     * Read only in initViews, so it must be set before the dialog is first shown.
     */
    public void setLayoutStyle(int style) {
        this.layoutStyle = style;
    }
}
