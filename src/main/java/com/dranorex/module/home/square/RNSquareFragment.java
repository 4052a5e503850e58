/*
 * Hosts the square tab's React Native screen inside a lazily shown fragment. Each time the base
 * class reports the fragment hidden from the user, it finds the bundle for MODULE_NAME and records
 * a load start. It then attaches a DYReactView at once if the host can prepare the bundle.
 * Otherwise it registers a listener that attaches the view when the bundle is ready. The view is
 * created only once, and onDestroy unregisters the listener and unmounts the view.
 */
package com.dranorex.module.home.square;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evmeto.module.base.DYBaseLazyFragment;
import com.evmeto.module.home.R;
import com.evmeto.module.rn.DYReactApplication;
import com.evmeto.module.rn.DYReactView;
import com.evmeto.module.rn.middles.DYReactHost;
import com.evmeto.module.rn.performance.PerformanceMonitor;
import com.evmeto.module.rn.update.BundleLoadListener;
import com.evmeto.module.rn.update.DYBundle;

/**
 * 广场RNFragment
 */
public class RNSquareFragment extends DYBaseLazyFragment {

    /**
     * The same name is used to find the bundle and to start the React app, and HomeFragment
     * preloads a bundle under this exact string.
     */
    public static final String MODULE_NAME = "DYRNTribeHome.HomeSquare";

    private Context context;
    private FrameLayout container;
    private DYReactView reactView;

    private BundleLoadListener loadListener;

    private View rootView;

    public static RNSquareFragment newInstance() {
        RNSquareFragment fragment = new RNSquareFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // The root view is cached, so a later onCreateView call returns the same layout and
        // container instead of inflating again.
        if (rootView == null) {
            context = inflater.getContext();
            rootView = createContentView(inflater, group, null, R.layout.fragment_rn_square_layout);
            container =  rootView.findViewById(R.id.square_rn_container);
        }
        return rootView;
    }

    @Override
    protected void onHiddenFromUser() {
        super.onHiddenFromUser();
        Bundle bundle = new Bundle();
        // The React app receives the module name under the "screen" key.
        bundle.putString("screen", MODULE_NAME);
        loadReactBundle(bundle);
    }

    /**
     * 加载 bundle
     *
     * @param extras 传给 ReactView 的参数
     */
    private void loadReactBundle(final Bundle extras) {
        DYReactHost host = DYReactApplication.getInstance().getReactHost();
        final DYBundle bundle = host.findBundle(MODULE_NAME);

        // Timing starts on every call, before it is known whether the bundle is ready.
        PerformanceMonitor.getInstance().startLoad(MODULE_NAME, System.currentTimeMillis());
        if (host.prepareBundle(bundle)) {
            attachReactView(extras);
        } else {
            // The listener is built once and reused, so it keeps the extras from the first call.
            // onDestroy relies on this single reference to unregister it.
            if (loadListener == null) {
                loadListener = new BundleLoadListener(bundle) {
                    @Override
                    public void onBundleReady(DYBundle bundle) {
                        attachReactView(extras);
                    }

                    @Override
                    public void onResult(int error) {

                    }
                };
            }
            host.loadBundle(bundle, loadListener);
        }
    }

    /**
     * 添加 ReactView
     *
     * @param bundle 传给 ReactView 的参数
     */
    private void attachReactView(Bundle bundle) {
        // A second call, whether from the listener or a later load, keeps the existing view and
        // does not restart the React app.
        if (reactView == null) {
            reactView = new DYReactView(context);
            container.addView(reactView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            reactView.loadReactAppWithBundle(MODULE_NAME, bundle);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadListener != null) {
            DYReactApplication.getInstance().getReactHost().removeBundleListener(loadListener);
            loadListener = null;
        }
        if (reactView != null) {
            reactView.unmountReactView();
            reactView = null;
        }
    }

}
