/*
 * A React root view that loads a bundle into the shared host held by DYReactApplication. Loading
 * registers the enclosing Activity, so the application's lifecycle callbacks forward its later
 * resume, pause and destroy events. Unmounting also removes the view from its parent.
 */
package com.evmeto.module.rn;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evmeto.lib.dylog.log.CrashLog;
import com.evmeto.module.rn.middles.DYReactHost;
import com.evmeto.module.rn.view.BaseReactView;

public class DYReactView extends BaseReactView {

    public DYReactView(Context context) {
        super(context);
    }

    public DYReactView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DYReactView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void loadReactApp(String bundlePath) {
        loadReactAppWithBundle(bundlePath, null);
    }

    public void loadReactAppWithBundle(String bundlePath, Bundle bundle) {
        Activity act = findActivity(this);
        DYReactApplication.getInstance().registerActivity(act.toString());
        // The Activity is resumed on the instance manager here, because registration only affects
        // lifecycle events that come after it.
        DYReactApplication.getInstance().getReactHost().getReactInstanceManager().onHostResume(act, null);
        if (bundle == null) {
            bundle = new Bundle();
        }

        try {
            final DYReactHost reactHost = DYReactApplication.getInstance().getReactHost();
            // The host turns the given path into the file path that is actually loaded; any
            // failure here is logged through CrashLog and not rethrown.
            final String bundleFilePath = reactHost.getBundleFilePath(bundlePath);
            startReactApplication(reactHost.getReactInstanceManager(), bundleFilePath, bundle);
        } catch (Exception e) {
            CrashLog.log(e.getMessage());
        }
    }

    public void unmountReactView() {
        unmountReactApplication();
        if (this.getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private Activity findActivity(View view) {
        if (view == null) {
            return null;
        }
        // Walks the ContextWrapper chain from the view's context and stops at the first Activity,
        // or returns null at a context that is not a wrapper.
        for (Context context = view.getContext(); context instanceof ContextWrapper;
             context = ((ContextWrapper) context).getBaseContext()) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
        }
        return null;
    }
}
