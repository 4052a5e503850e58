/*
 * Dialog-fragment base that turns lifecycle and visibility-hint events into hooks, all empty here,
 * for subclasses to override. onCreateDialog forces the visibility hint to true, which makes the
 * first call to onVisibleToUser; onActivityCreated makes the second. The second call runs
 * onHiddenFromUser once. Later visible hints and later resumes call getPageNameOrEmpty. Pausing
 * while visible calls onHidden. Hiding calls onFirstHidden the first time and onHidden after that.
 */
package com.evmeto.module.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

public class DYBaseLazyDialogFragment extends SoraDialogFragment {

    private static final String TAG = DYBaseLazyDialogFragment.class.getSimpleName();
    private boolean viewCreated;
    private boolean lazyLoaded = false;
    private boolean firstResume = true;
    private boolean firstVisible = true;
    private boolean firstHidden = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onVisibleToUser();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built before onActivityCreated, so this hint gives the first of the two
        // onVisibleToUser calls.
        setUserVisibleHint(true);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 首次onResume跳过，之后可见时才回调
        if (firstResume) {
            firstResume = false;
        } else {
            if (getUserVisibleHint()) {
                getPageNameOrEmpty();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onHidden runs only if the fragment was still marked visible when paused.
        if (getUserVisibleHint()) {
            onHidden();
        }
    }

    @Override
    protected String getPageName() {
        return "";
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (firstVisible) {
                firstVisible = false;
                onVisibleToUser();
            } else {
                getPageNameOrEmpty();
            }
        } else {
            if (firstHidden) {
                firstHidden = false;
                onFirstHidden();
            } else {
                onHidden();
            }
        }
    }

    /**
     * Trace: the first call finds viewCreated false and sets it; the second finds viewCreated true
     * and lazyLoaded false, so it sets lazyLoaded and runs onHiddenFromUser; later calls fall into
     * the else branch, so the hook runs at most once.
     */
    protected synchronized void onVisibleToUser() {
        if (viewCreated && !lazyLoaded) {
            lazyLoaded = true;
            onHiddenFromUser();
        } else {
            viewCreated = true;
        }
    }

    protected void onHiddenFromUser() {
    }

    protected void getPageNameOrEmpty() {
    }

    protected void onFirstHidden() {
    }

    protected void onHidden() {
    }

    public boolean isFirstVisibleFlag() {
        return firstVisible;
    }
}
