/*
 * Shows one of three status views (empty, loading or error) for a ListView or GridView by placing
 * them in a RelativeLayout container that becomes the list's empty view. Callers set views,
 * messages and click listeners through setters, then call setStatus or one of the show methods.
 * Only that call applies the changes, through updateView. updateView inflates default layouts for
 * any missing view, writes the messages, builds and attaches the container once, and then switches
 * visibility for the current status. STATUS_NONE hides all three views and stops the loading
 * animation.
 */
package com.dranorex.emptylayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmeto.module.emptylayout.R;

public class EmptyLayout {

    /**
     * Network anomaly help.
     */
    public static final String NETWORK_ANOMALY_HELP = "networkAnomalyHelp";

    /**
     * Network diagnosis
     */
    public static final String NETWORK_DIAGNOSIS = "networkDiagnosis";

    /**
     * 空内容.
     */
    public static final int STATUS_EMPTY = 1;

    /**
     * 加载中.
     */
    public static final int STATUS_LOADING = 2;

    /**
     * 出错.
     */
    public static final int STATUS_ERROR = 3;

    /**
     * 无任何内容，此状态为隐藏自定义的EmptyLayout
     */
    public static final int STATUS_NONE = 4;
    /**
     * 上下文
     */
    private Context context;
    /**
     * Inflates the default layouts and the inflate methods' layouts with no parent, so the root
     * layout attributes of those layouts are not applied.
     */
    private LayoutInflater inflater;
    /**
     * GridView
     */
    private GridView gridView;
    /**
     * ListView
     */
    private ListView listView;

    /**
     * The three status views live together in container. Each is null until it is set, inflated by
     * a method below, or filled with a default layout by inflateViews.
     */
    private ViewGroup load_view;
    private ViewGroup empty_view;
    private ViewGroup error_view;
    private Animation load_animation;

    /**
     * 当前布局状态.
     */
    private int status = STATUS_LOADING;

    /**
     * False until updateView builds the container. setEmptyView clears it, so the next updateView
     * builds a fresh container with the current views.
     */
    private boolean containerCreated;
    /**
     * View ids inside the status views that receive the icon and message texts. 0 means not set,
     * and inflateViews fills in defaults only when it inflates its own layout.
     */
    private int emptyIconId;
    private int emptyMessageId;
    private int errorMessageId;
    private String errorMessage = "";
    private String emptyMessage = "暂无数据";
    /**
     * Drawable resource placed into the emptyIconId image view; 0 skips the update.
     */
    private int emptyIcon = R.drawable.tribe_icon_empty;
    private int loadMessageId;
    private String loadMessage = "Please wait";
    /**
     * Set to the default loading image id whenever inflateViews creates the load view.
     */
    private int loadImageId;

    /**
     * 是否网络可用，默认可用
     */
    private boolean networkAvailable = true;

    /**
     * Wraps the status views and is added to the list's parent, which therefore has to be a
     * ViewGroup.
     */
    private RelativeLayout container;

    private View.OnClickListener errorClickListener;
    private View.OnClickListener emptyClickListener;
    private View.OnClickListener loadClickListener;

    @SuppressWarnings("unused")
    private ImageView imageView;
    /**
     * Cached after the first lookup in error_view and not refreshed when error_view is replaced.
     */
    private TextView errorTipView;

    /**
     * Without a list or grid, updateView still builds the container but attaches it nowhere and
     * leaves view visibility untouched; setListView or setGridView can supply one before the first
     * setStatus.
     */
    public EmptyLayout(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public EmptyLayout(Context context, GridView gridView) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gridView = gridView;
    }

    public EmptyLayout(Context context, ListView listView) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listView = listView;
    }

    public ViewGroup getLoadView() {
        return this.load_view;
    }

    public void setLoadView(ViewGroup load_view) {
        this.load_view = load_view;
    }

    /**
     * Replaces the load view with a fresh inflation. The container is not rebuilt for it, since
     * only setEmptyView marks it for rebuilding.
     */
    public void inflateLoadView(int load_viewId) {
        this.load_view = (ViewGroup) this.inflater.inflate(load_viewId, null);
    }

    public ViewGroup getEmptyView() {
        return this.empty_view;
    }

    /**
     * Clearing containerCreated makes the next updateView detach the old container and build a new
     * one that holds all the current views.
     */
    public void setEmptyView(ViewGroup empty_view) {
        this.empty_view = empty_view;
        containerCreated = false;
    }

    public void inflateEmptyView(int empty_viewId) {

        this.empty_view = (ViewGroup) this.inflater.inflate(empty_viewId, null);
    }

    public ViewGroup getErrorView() {
        return this.error_view;
    }

    public void setErrorView(ViewGroup error_view) {
        this.error_view = error_view;
    }

    public void inflateErrorView(int error_viewId) {

        this.error_view = (ViewGroup) this.inflater.inflate(error_viewId, null);
    }

    public Animation getLoadAnimation() {
        return this.load_animation;
    }

    public void setLoadAnimation(Animation load_animation) {
        this.load_animation = load_animation;
    }

    public void setLoadAnimationResId(int loadAnimationId) {
        this.load_animation = AnimationUtils.loadAnimation(this.context, loadAnimationId);
    }

    public GridView getGridView() {
        return this.gridView;
    }

    public ListView getListView() {
        return this.listView;
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * The single entry point that applies pending changes: views, messages and listeners set
     * earlier take effect here.
     */
    public void setStatus(int status) {
        this.status = status;
        updateView();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The id must name a TextView inside the error view, because updateMessages uses that lookup
     * without a null check.
     */
    public void setErrorMessageWithId(String errorMessage, int errorMessageId) {
        this.errorMessage = errorMessage;
        this.errorMessageId = errorMessageId;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }


    public String getEmptyMessage() {
        return emptyMessage;
    }

    /**
     * The id names a TextView in the empty view; if no such view is found, the message is skipped.
     */
    public void setEmptyMessageWithId(String emptyMessage, int emptyMessageId) {
        this.emptyMessage = emptyMessage;
        this.emptyMessageId = emptyMessageId;
    }

    /**
     * emptyIcon is a drawable resource and emptyIconId the ImageView that shows it; if the view is
     * not found, the icon is skipped.
     */
    public void setEmptyIconWithId(int emptyIcon, int emptyIconId) {
        this.emptyIcon = emptyIcon;
        this.emptyIconId = emptyIconId;
    }


    public void setEmptyMessage(String emptyMessage) {
        this.emptyMessage = emptyMessage;
    }

    public void setEmptyIcon(int emptyIcon) {
        this.emptyIcon = emptyIcon;
    }

    public String getLoadMessage() {
        return loadMessage;
    }

    /**
     * The id must name a TextView inside the load view, since its lookup is used without a null
     * check.
     */
    public void setLoadMessageWithId(String loadMessage, int loadMessageId) {
        this.loadMessage = loadMessage;
        this.loadMessageId = loadMessageId;
    }

    public void setLoadMessage(String loadMessage) {
        this.loadMessage = loadMessage;
    }

    public int getLoadImageId() {
        return loadImageId;
    }

    public void setLoadImageId(int loadImageId) {
        this.loadImageId = loadImageId;
    }

    public View.OnClickListener getEmptyClickListener() {
        return this.emptyClickListener;
    }

    public void setEmptyClickListener(View.OnClickListener emptyClickListener) {
        this.emptyClickListener = emptyClickListener;
    }

    public View.OnClickListener getErrorClickListener() {
        return this.errorClickListener;
    }

    public void setErrorClickListener(View.OnClickListener errorClickListener) {
        this.errorClickListener = errorClickListener;
    }

    public View.OnClickListener getLoadClickListener() {
        return this.loadClickListener;
    }

    public void setLoadClickListener(View.OnClickListener loadClickListener) {
        this.loadClickListener = loadClickListener;
    }

    /**
     * Inflation comes first because updateMessages and the listener calls below dereference all
     * three views.
     */
    private void updateView() {
        inflateViews();
        updateMessages();
        // A null listener leaves any listener attached earlier on the view in place.
        if (emptyClickListener != null)
            empty_view.setOnClickListener(emptyClickListener);
        if (loadClickListener != null)
            load_view.setOnClickListener(loadClickListener);
        if (errorClickListener != null)
            error_view.setOnClickListener(errorClickListener);

        // container layout_params
        if (!containerCreated) {
            // Centered both ways with WRAP_CONTENT, so the status views sit in the middle of the
            // space the container gets.
            RelativeLayout.LayoutParams factory_layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            factory_layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            factory_layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // init container layout
            if (container != null) {
                // The old container is emptied and detached first, because a view can have only
                // one parent; the reused status views can then join the new container, and the
                // list's parent never holds two containers.
                container.removeAllViews();
                if (container.getParent() != null)
                    ((ViewGroup) container.getParent()).removeView(container);
                container = null;
            }
            container = new RelativeLayout(context);
            container.setLayoutParams(factory_layoutParams);

            if (empty_view != null)
                container.addView(this.empty_view);
            if (load_view != null)
                container.addView(this.load_view);
            if (error_view != null)
                container.addView(this.error_view);

            containerCreated = true;

            // The list must already have a parent ViewGroup at this point. setEmptyView lets the
            // AdapterView show the container while its adapter is empty or absent and hide it
            // otherwise.
            if (listView != null) {
                ((ViewGroup) listView.getParent()).addView(container);
                listView.setEmptyView(container);
            } else if (gridView != null) {
                ((ViewGroup) gridView.getParent()).addView(container,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                gridView.setEmptyView(container);
            }
        }
        // Visibility changes only when a list or grid exists; a status other than the four
        // constants changes nothing.
        if (listView != null || gridView != null) {
            if (loadImageId > 0 && context instanceof Activity) {
                ((Activity) context).findViewById(loadImageId);
            }

            switch (this.status) {
                case STATUS_EMPTY:
                    if (empty_view != null)
                        empty_view.setVisibility(View.VISIBLE);
                    if (error_view != null)
                        error_view.setVisibility(View.GONE);
                    if (load_view != null)
                        load_view.setVisibility(View.GONE);

                    break;
                // Sets the frame animation on imageViewLoading on every call and starts it if it
                // is idle. A missing image view, or a drawable that is not an AnimationDrawable,
                // throws and is ignored, and the load view stays visible.
                case STATUS_LOADING:
                    if (empty_view != null)
                        empty_view.setVisibility(View.GONE);
                    if (error_view != null)
                        error_view.setVisibility(View.GONE);
                    try {
                        load_view.setVisibility(View.VISIBLE);
                        ImageView iv = (ImageView) load_view.findViewById(R.id.imageViewLoading);
                        iv.setImageResource(R.drawable.status_load_anim);
                        AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
                        if (!animationDrawable.isRunning()) {
                            animationDrawable.start();
                        }
                    } catch (Exception e) {

                    }
                    break;
                // The tip text reflects connectivity at this moment: empty_view_114_tip when a
                // network is available, otherwise the network-unavailable text.
                case STATUS_ERROR:
                    if (empty_view != null)
                        empty_view.setVisibility(View.GONE);
                    if (error_view != null) {
                        error_view.setVisibility(View.VISIBLE);
                        if (errorTipView == null) {
                            errorTipView = error_view.findViewById(R.id.empty_view_error_tip_tv);
                        }
                        // empty_view is non-null here because inflateViews ran first.
                        networkAvailable = isNetworkAvailable(empty_view.getContext());

                        if (errorTipView != null) {
                            errorTipView.setText(networkAvailable ? R.string.empty_view_114_tip : R.string.empty_view_network_is_unavailable);
                        }
                    }
                    if (load_view != null)
                        load_view.setVisibility(View.GONE);
                    break;
                // Hides all three views and stops the frame animation so that it does not keep
                // running while hidden.
                case STATUS_NONE:
                    if (empty_view != null)
                        empty_view.setVisibility(View.GONE);
                    if (error_view != null)
                        error_view.setVisibility(View.GONE);
                    load_view.setVisibility(View.GONE);
                    try {
                        ImageView iv = (ImageView) load_view.findViewById(R.id.imageViewLoading);
                        Drawable drawable = iv.getDrawable();
                        AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                        if (null != animationDrawable && animationDrawable.isRunning()) {
                            animationDrawable.stop();
                        }
                    } catch (Exception e) {

                    }

                    break;
            }
        }
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true only when the active network reports itself available. A missing
        // ConnectivityManager gives false, and any exception, such as the one raised when there is
        // no active network, also leaves false.
        boolean isAvailable = false;
        try {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn == null) {
                return false;
            }
            isAvailable = conn.getActiveNetworkInfo().isAvailable();
        } catch (Exception e) {
        }
        return isAvailable;
    }

    /**
     * Each text or icon is written only when its id is positive and its value is non-null or
     * non-zero. The empty-view lookups tolerate a missing view; the load and error lookups do not.
     */
    private void updateMessages() {
        if (emptyMessageId > 0 && emptyMessage != null) {
            TextView view = (TextView) empty_view.findViewById(emptyMessageId);
            if (view != null) {
                view.setText(emptyMessage);
            }
        }
        if (emptyIconId > 0 && emptyIcon != 0) {
            ImageView view = (ImageView) empty_view.findViewById(emptyIconId);
            if (view != null) {
                view.setImageResource(emptyIcon);
            }
        }
        if (loadMessageId > 0 && loadMessage != null) {
            ((TextView) load_view.findViewById(loadMessageId)).setText(loadMessage);
        }
        if (errorMessageId > 0 && errorMessage != null) {
            ((TextView) error_view.findViewById(errorMessageId)).setText(errorMessage);
        }
    }

    /**
     * Fills only the views that are still null, using the module's default layouts, and sets the
     * matching default ids only if the caller has not chosen one; views the caller supplies keep
     * whatever ids were set for them.
     */
    private void inflateViews() {
        if (empty_view == null) {
            empty_view = (ViewGroup) inflater.inflate(R.layout.status_view_empty, null);

            if (emptyMessageId <= 0)
                emptyMessageId = R.id.textViewMessage;
            if (emptyIconId <= 0)
                emptyIconId = R.id.empty_icon;
        }
        if (load_view == null) {
            load_view = (ViewGroup) inflater.inflate(R.layout.status_view_load, null);
            loadImageId = R.id.imageViewLoading;

            if (loadMessageId <= 0)
                loadMessageId = R.id.textViewMessage_loading;
        }
        if (error_view == null) {
            error_view = (ViewGroup) inflater.inflate(R.layout.status_view_error, null);

            if (errorMessageId <= 0)
                errorMessageId = R.id.textViewMessage_error;
        }
    }

    @SuppressWarnings("unused")
    private static Animation createRotateAnimation() {
        // Turns from 0 to 360 degrees around the view's own center every 1500 ms at constant
        // speed, repeating without end.
        RotateAnimation anim = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1500);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        // return the animation.
        return anim;
    }

    /**
     * These four methods are shortcuts for setStatus with each status constant.
     */
    public void showEmpty() {
        setStatus(STATUS_EMPTY);
    }

    public void showLoading() {
        setStatus(STATUS_LOADING);
    }

    public void showError() {
        setStatus(STATUS_ERROR);
    }

    public void showNone() {
        setStatus(STATUS_NONE);
    }

    public interface IClickMoreBtnListener {
        void onClickMore(String url);
    }

    private IClickMoreBtnListener moreBtnListener;

    public void setMoreBtnListener(IClickMoreBtnListener listener) {
        this.moreBtnListener = listener;
    }

}
