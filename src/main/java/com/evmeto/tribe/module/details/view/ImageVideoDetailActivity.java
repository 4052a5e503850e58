/*
 * Holds what the image and video detail pages share: the bottom bar with comment input, recommend
 * and collect buttons, and the presenter wiring. onCreate takes the content id and type from the
 * intent before the MvpActivity base runs, and a serialized DetailInfo overrides both. initViews
 * finds the bar, and initData attaches the presenter and asks for the detail by mContentId.
 * Presenter results come back through the IView callbacks, which pass the bean to bindDetail and
 * new states to updateRecommendState and updateStoreState in the subclass. The recommended and
 * collected flags those methods keep decide whether a tap sends a request or its cancel, and every
 * bar action needs a logged-in user.
 */
package com.evmeto.tribe.module.details.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.evmeto.commentbridge.callback.IPublisherCallBack;
import com.evmeto.commentbridge.router.ICommentProvider;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.lib.utils.DYNumberUtils;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.base.mvp.MvpActivity;
import com.evmeto.module.base.mvp.MvpPresenter;
import com.evmeto.sdk.user.UserInfoManger;
import com.evmeto.tribe.lib.util.UIUtils;
import com.evmeto.tribe.module.details.api.DetailInfo;
import com.evmeto.tribe.module.details.api.DetailInfoBean;
import com.evmeto.tribe.module.details.bean.RecommendResultBean;
import com.evmeto.tribe.module.details.bean.StoreResultBean;
import com.evmeto.tribe.module.details.view.mvp.DetailPresenter;
import com.evmeto.tribe.module.details.view.mvp.IDetailContract;
import com.orhanobut.logger.MasterLog;
import com.dranorex.api.home.IModuleHomeApi;
import com.dranorex.module.group.R;

import java.io.Serializable;

/**
 * 图文/视频详情共用页面元素
 */
public abstract class ImageVideoDetailActivity extends MvpActivity implements View.OnClickListener, IDetailContract.IView {

    public static final String TAG = ImageVideoDetailActivity.class.getSimpleName();


    /**
     * Id sent with each presenter request (getDetail, recommend, collect and their cancels) and
     * with the comment publisher.
     */
    protected String mContentId;
    protected String mContentType;
    /**
     * Set only when the intent carried a DetailInfo extra; the video page uses it to start
     * playback before the detail request returns.
     */
    protected DetailInfo mDetailInfo;
    /**
     * 底部输入框
     */
    protected TextView mDetailRoomInputText;
    /**
     * 推荐按钮
     */
    protected View mDetailRecommendView;
    protected DYImageView mDetailRecommendIv;
    protected TextView mDetailRecommendTv;
    /**
     * 收藏按钮
     */
    protected View mDetailStoreView;
    protected DYImageView mDetailStoreIv;
    protected TextView mDetailStoreTv;
    /**
     * Created by the subclass each time the detail is bound; each subclass's updateRecommendState
     * casts it to its own view type.
     */
    protected View mDetailView;
    protected boolean recommended; // 标记是否已经推荐
    protected boolean collected;   // 标记是否已经收藏
    /**
     * Null until the first bindDetail with a bean; share, openComment and the recommend count
     * updates check it before use.
     */
    protected DetailInfoBean mDetailInfoBean;

    @NonNull
    @Override
    public MvpPresenter providePresenter() {
        return createPresenter();
    }

    protected boolean isVideoMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so the fields are set by the time the base's
        // onCreate runs.
        mContentId = getIntent().getStringExtra("detail_content_id");
        mContentType = getIntent().getStringExtra("detail_content_type");
        Serializable serializableExtra = getIntent().getSerializableExtra("video_detail_info");
        // A null or non-DetailInfo extra fails instanceof and the plain id and type extras stay; a
        // DetailInfo replaces both with its own values.
        if (serializableExtra instanceof DetailInfo) {
            mDetailInfo = (DetailInfo) serializableExtra;
            mContentId = mDetailInfo.contentId;
            mContentType = mDetailInfo.contentType;
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        MasterLog.g(TAG, "onDestroy ");

        ((IDetailContract.IPresenter) getPresenter()).detachView(true);

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected boolean isTitleBarVisible() {
        return false;
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initViews() {
        // Both layouts must contain every id looked up here; a missing one leaves a null field,
        // and the setOnClickListener calls below then throw.
        mDetailRoomInputText = (TextView) findViewById(R.id.detail_room_input_text);

        mDetailRecommendView = findViewById(R.id.detail_image_video_info_3);
        mDetailRecommendIv = (DYImageView) findViewById(R.id.detail_content_recommend_iv);
        mDetailRecommendTv = (TextView) findViewById(R.id.detail_content_recommend_tv);

        mDetailStoreView = findViewById(R.id.detail_image_video_info_4);
        mDetailStoreIv = (DYImageView) findViewById(R.id.detail_content_store_iv);
        mDetailStoreTv = (TextView) findViewById(R.id.detail_content_store_tv);
        
        // 监听事件
        mDetailRoomInputText.setOnClickListener(this);
        mDetailRecommendView.setOnClickListener(this);
        mDetailStoreView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        ((IDetailContract.IPresenter) getPresenter()).attachView(this);
        ((IDetailContract.IPresenter) getPresenter()).getDetail(mContentId);
    }

    @NonNull
    public IDetailContract.IPresenter createPresenter() {
        // Default presenter; providePresenter goes through this method, so a subclass override
        // changes which presenter the page gets.
        return new DetailPresenter();
    }

    @Override
    public void showDetail(DetailInfoBean detailInfo) {
        MasterLog.g(TAG, "getDetail success : " + detailInfo);
        bindDetail(detailInfo);
    }

    @Override
    public void showDetailError(int code, String msg) {
        // Only logged: the page keeps whatever it showed and makes no retry.
        MasterLog.e(TAG, "getDetail fail with contentId : " + mContentId + " | code : " + code + " | msg : " + msg);
    }

    /**
     * The stored count is raised by one and written back into the bean before it is passed, so
     * later updates start from the new value. With no bean or no recommendInfo, null is passed and
     * only the button changes.
     */
    @Override
    public void showRecommend(RecommendResultBean recommendResultBean) {
        ToastUtils.showResId(R.string.detail_content_recommend_success);

        // 更新状态
        updateRecommendState(true, mDetailInfoBean != null && mDetailInfoBean.recommendInfo != null
                ? (mDetailInfoBean.recommendInfo.num = String.valueOf(DYNumberUtils.parseInt(mDetailInfoBean.recommendInfo.num) + 1)) : null);
    }

    @Override
    public void showRecommendError(int code, String msg) {

    }

    /**
     * Mirrors showRecommend with a decrement: a stored "5" becomes "4", is written back and is
     * passed with isChecked false, which takes the user's avatar out of the list.
     */
    @Override
    public void showCancelRecommend(RecommendResultBean recommendResultBean) {
        // 更新状态
        updateRecommendState(false, mDetailInfoBean != null && mDetailInfoBean.recommendInfo != null
                ? (mDetailInfoBean.recommendInfo.num = String.valueOf(DYNumberUtils.parseInt(mDetailInfoBean.recommendInfo.num) - 1)) : null);
    }

    @Override
    public void showCancelRecommendError(int code, String msg) {

    }

    @Override
    public void showCollect(StoreResultBean storeResultBean) {
        // updateStoreState also makes the button clickable again.
        updateStoreState(true);

        ToastUtils.showResId(R.string.detail_content_store_success);
    }

    @Override
    public void showCollectError(int code, String msg) {
        // updateStoreState is not called on failure, so the button is re-enabled here; the toast
        // shows the message followed by the code in brackets, such as msg(404).
        mDetailStoreView.setClickable(true);
        ToastUtils.show(msg + "(" + code + ")");
    }

    @Override
    public void showCancelCollect(StoreResultBean storeResultBean) {
        updateStoreState(false);

        ToastUtils.showResId(R.string.detail_content_cancel_store_success);
    }

    @Override
    public void showCancelCollectError(int code, String msg) {
        mDetailStoreView.setClickable(true);
        ToastUtils.show(msg + "(" + code + ")");
    }

    @Override
    public void onClick(View view) {
        // Handles the three bar views by id. Recommend and collect need a logged-in user;
        // otherwise the home activity is opened through the router, if one is found, and no
        // request is sent.
        if (view.getId() == R.id.detail_room_input_text) {
            openComment();
        } else if (view.getId() == R.id.detail_image_video_info_3) {// 推荐
            // 已登录，则允许推荐
            if (!UserInfoManger.getInstance().isLoggedIn()) {
                IModuleHomeApi moduleHomeApi = DYRouter.getInstance().navigation(IModuleHomeApi.class);
                if (moduleHomeApi != null) {
                    moduleHomeApi.openHomeActivity(getActivity());
                }
            } else {
                // A tap that isFastClick reports as too quick is dropped before any request is
                // sent.
                if (UIUtils.isFastClick()) {
                    return;
                }

                // Recommend toggles: a tap on a recommended post cancels it.
                if (recommended) {
                    ((IDetailContract.IPresenter) getPresenter()).cancelRecommend(mContentId);
                } else {
                    ((IDetailContract.IPresenter) getPresenter()).getRecommend(mContentId);
                }
            }
        } else if (view.getId() == R.id.detail_image_video_info_4) {// 收藏
            // 已登录，则允许收藏
            if (!UserInfoManger.getInstance().isLoggedIn()) {
                IModuleHomeApi moduleHomeApi = DYRouter.getInstance().navigation(IModuleHomeApi.class);
                if (moduleHomeApi != null) {
                    moduleHomeApi.openHomeActivity(getActivity());
                }
            } else {
                if (UIUtils.isFastClick()) {
                    return;
                }

                // Collect toggles. The button stays unclickable until updateStoreState or the
                // error callback turns it back on.
                if (collected) {
                    ((IDetailContract.IPresenter) getPresenter()).cancelCollect(mContentId);
                    mDetailStoreView.setClickable(false);
                } else {
                    ((IDetailContract.IPresenter) getPresenter()).collect(mContentId);
                    mDetailStoreView.setClickable(false);
                }
            }
        }
    }

    /**
     * 更新推荐状态
     *
     * @param isChecked     是否推荐
     * @param recommendCount 推荐人数
     */
    protected abstract void updateRecommendState(boolean isChecked, String recommendCount);

    /**
     * 更新收藏状态
     */
    protected abstract void updateStoreState(boolean isChecked);

    /**
     * Sends a logged-out user to the home activity and stops. A logged-in user gets the comment
     * publisher only once the detail and its owner have loaded, because the publisher is given the
     * owner uid.
     */
    protected void openComment() {
        // 未登录
        if (!UserInfoManger.getInstance().isLoggedIn()) {
            IModuleHomeApi moduleHomeApi = DYRouter.getInstance().navigation(IModuleHomeApi.class);
            if (moduleHomeApi != null) {
                moduleHomeApi.openHomeActivity(getActivity());
            }
            return;
        }

        if (mDetailInfoBean == null || mDetailInfoBean.ownerInfo == null) {
            return;
        }

        ICommentProvider commentProvider = DYRouter.getInstance().navigation(ICommentProvider.class);
        if (commentProvider != null) {
            commentProvider.openPublisher(ImageVideoDetailActivity.this, mContentId, mDetailInfoBean.ownerInfo.uid, new IPublisherCallBack() {
                @Override
                public void onResult(String commentCount) {
                    // The count string from the publisher replaces the input bar text.
                    mDetailRoomInputText.setText(commentCount);
                }
            });
        }
    }

    /**
     * 绑定详情内容
     */
    protected abstract void bindDetail(DetailInfoBean detailInfo);

}
