/*
 * Overlays a content area with one of three states: a loading animation, an error page or an empty
 * page. The error and empty pages come from ViewStubs that are inflated only the first time they
 * are shown. Each show method makes this view visible, hides the other pages and clears the
 * loading animation. Each hide method hides the whole view. Settings made before inflation (empty
 * text and image, error icon visibility) are kept in fields and applied when the stub is inflated.
 */
package com.dranorex;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeto.lib.utils.DYNetUtils;
import com.evmeto.module.emptylayout.R;

/**
 * 统一管理载入，网络错误，错误页等状态页面
 */
public class DYStatusView extends FrameLayout implements View.OnClickListener {

    // 空布局icon的图片
    private int emptyImageRes;
    // 空布局text的文字
    private int emptyTextRes;

    /**
     * 加载空的点击回调
     */
    public interface IClickErrorPage {
        /**
         * isRetry tells the listener whether the click should retry the load.
         */
        public void onErrorPageClick(boolean isRetry);
    }
    public interface ErrorEventListener{
        // 发生错误后的统一处理事件
        public void onErrorEvent();
    }


    public DYStatusView(Context context) {
        super(context);
        initView();
    }

    public DYStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DYStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Only the base layout is inflated here. Its error and empty parts stay ViewStubs until
        // showError or showEmpty first needs them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_status_view_tribe, this);
    }

    /**
     * 设置空页面的图标和文字
     */
    public void setEmptyContent(int textRes, int imageRes) {
        // Stored so that inflateEmptyView can apply them later. The widgets are updated right away
        // only when the empty page already exists.
        emptyImageRes = imageRes;
        emptyTextRes = textRes;
        if (emptyIcon != null) {
            emptyIcon.setImageResource(imageRes);
        }
        if (emptyMessage != null) {
            emptyMessage.setText(textRes);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }

    }

    /**
     * 加载动画相关
     */
    private FrameLayout loadingContainer;
    private ImageView loadingImage;

    /**
     * Removes the loading layout so that repeated showLoading calls don't stack copies in the
     * container.
     */
    private void resetLoadingView() {
        if (loadingImage != null) {
            loadingImage.clearAnimation();
        }
        if (loadingContainer != null && loadingContainer.getChildCount() > 0) {
            loadingContainer.removeAllViews();
        }
    }

    private void showLoadingAnimation() {
        resetLoadingView();
        // A fresh loading layout goes into the container on every call. The image's drawable must
        // be an AnimationDrawable, or the cast below throws.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.status_view_load, loadingContainer, true);
        loadingImage = root.findViewById(R.id.imageViewLoading);
        AnimationDrawable ad = (AnimationDrawable) loadingImage.getDrawable();
        ad.start();
    }

    /**
     * 显示动画载入效果，并隐藏空页面
     */
    public void showLoading() {

        setVisibility(View.VISIBLE);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }

        if (errorView != null) {
            errorView.setVisibility(View.GONE);

        }
        // The container is looked up once and then reused.
        if (loadingContainer == null) {
            loadingContainer = findViewById(R.id.loading_view_fl);
        }
        showLoadingAnimation();

    }

    /**
     * Only this view is hidden. The error and empty pages keep their visibility until the next
     * show call resets them.
     */
    public void hide() {
        setVisibility(View.GONE);

        resetLoadingView();
    }

    /**
     * 错误提示相关
     */
    private View errorView;
    private TextView errorTipText;
    private boolean networkAvailable = true;
    private boolean errorIconVisible = true;

    public void showError() {
        setVisibility(View.VISIBLE);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        resetLoadingView();
        // A ViewStub can be inflated only once and then leaves the hierarchy, so the null check
        // keeps inflateErrorView to a single call.
        if (errorView == null) {
            inflateErrorView();
        }
        errorView.setVisibility(View.VISIBLE);
        if (errorTipText == null) {
            errorTipText = errorView.findViewById(R.id.empty_view_error_tip_tv);
        }
        // Network state is read on every showError, so the tip reflects the connection at the
        // moment the error page is shown.
        networkAvailable = DYNetUtils.isNetworkAvailable();
        if (errorTipText != null) {
            errorTipText.setText(networkAvailable ? R.string.empty_view_114_tip : R.string.empty_view_network_is_unavailable);
        }
    }

    public void hideError() {
        setVisibility(View.GONE);
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    // ==============显示空页面==================
    private TextView emptyMessage;
    private ImageView emptyIcon;
    // 空布局
    private View emptyView;

    /**
     * 展示空数据的占位图
     *
     */

    public void showEmpty() {
        setVisibility(View.VISIBLE);
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        resetLoadingView();
        if (emptyView == null) {
            inflateEmptyView();
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    public void hideEmpty() {
        setVisibility(View.GONE);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }


    private void inflateErrorView() {
        ViewStub errorStub = findViewById(R.id.status_error_view);
        errorView = errorStub.inflate();
        // Applies the visibility stored by setErrorIconVisiable, so a call made before the first
        // error still takes effect.
        errorIcon = findViewById(R.id.empty_layout_empty_icon_iv);
        if (errorIcon != null) {
            errorIcon.setVisibility(errorIconVisible ? View.VISIBLE : View.GONE);
        }

    }

    private View errorIcon;

    /**
     * Stores the flag for a later inflateErrorView and, once the icon exists, applies it at once.
     */
    public void setErrorIconVisiable(boolean visiable) {
        errorIconVisible = visiable;
        if (errorIcon != null) {
            errorIcon.setVisibility(visiable ? View.VISIBLE : View.GONE);
        }

    }


    private void inflateEmptyView() {
        ViewStub emptyStub = findViewById(R.id.status_empty_view);
        emptyView = emptyStub.inflate();
        emptyIcon = findViewById(R.id.empty_icon);
        emptyMessage = findViewById(R.id.textViewMessage);
        // A stored 0 means setEmptyContent was never called, so the layout's own text and icon
        // stay in place.
        if (emptyTextRes!=0){
            emptyMessage.setText(emptyTextRes);
        }
        if (emptyImageRes!=0){
            emptyIcon.setImageResource(emptyImageRes);
        }

    }


}
