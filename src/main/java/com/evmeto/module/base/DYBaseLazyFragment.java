/*
 * Fragment base with the same lazy-load scheme as the dialog variant, except that nothing forces
 * the visibility hint. onVisibleToUser is called from onActivityCreated and from the first
 * setUserVisibleHint(true). The second of those calls runs onHiddenFromUser once. isLazyLoaded and
 * resetViewCreated expose and change that state.
 */
package com.evmeto.module.base;

import android.os.Bundle;

public class DYBaseLazyFragment extends SoraFragment {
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

    @Override
    public void onResume() {
        super.onResume();
        // The first onResume only clears the flag; later resumes call getPageNameOrEmpty if the
        // visibility hint is set.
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
            // The first false hint goes to onFirstHidden instead of onHidden.
            if (firstHidden) {
                firstHidden = false;
                onFirstHidden();
            } else {
                onHidden();
            }
        }
    }

    /**
     * The hook runs on whichever of the two calls comes second, and once lazyLoaded is true it
     * never runs again.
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

    public boolean isLazyLoaded() {
        return lazyLoaded;
    }

    /**
     * Clears only viewCreated: lazyLoaded stays true, so the next onVisibleToUser just sets
     * viewCreated again and onHiddenFromUser does not run.
     */
    public void resetViewCreated() {
        viewCreated = false;
    }
}
