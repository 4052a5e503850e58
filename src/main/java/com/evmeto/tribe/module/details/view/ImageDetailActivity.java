/*
 * Builds the image-and-text detail page on top of ImageVideoDetailActivity, which reads the
 * intent, requests the detail by id and hands the loaded bean to bindDetail here. bindDetail keeps
 * the bean, creates an ImageDetailView, adds the comment fragment from the router's
 * ICommentProvider into the footer container, then sets the recommend and collect buttons from the
 * server flags. Later recommend and collect results come back through updateRecommendState and
 * updateStoreState. These redraw the buttons and keep the recommended and collected flags that the
 * base onClick reads. The status bar is made translucent and the root is padded so the content
 * sits below it.
 */
package com.evmeto.tribe.module.details.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.evmeto.api.share.IModuleShareProvider;
import com.evmeto.commentbridge.bean.CommentHandler;
import com.evmeto.commentbridge.router.ICommentProvider;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.utils.DYStatusBarUtil;
import com.evmeto.module.base.mvp.MvpPresenter;
import com.evmeto.sdk.user.UserInfoManger;
import com.evmeto.tribe.module.details.api.DetailInfoBean;
import com.evmeto.tribe.module.details.view.mvp.DetailPresenter;
import com.evmeto.tribe.module.details.view.mvp.IDetailContract;
import com.evmeto.tribe.module.details.view.widget.ImageDetailView;
import com.orhanobut.logger.MasterLog;
import com.dranorex.api.group.bean.DetailInfoRecommendListBean;
import com.dranorex.module.group.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 图文详情页
 */
public class ImageDetailActivity extends ImageVideoDetailActivity {

    public static final String TAG = ImageDetailActivity.class.getSimpleName();

    @NonNull
    @Override
    public MvpPresenter providePresenter() {
        // Each call returns a new DetailPresenter through createPresenter; how often the MVP base
        // asks for one is decided there.
        return createPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // findViewById finds nothing until a content view is set, so this runs after
        // super.onCreate. A translucent status bar lets the content draw underneath it, so on
        // KitKat and later the root is padded down by the status bar height.
        DYStatusBarUtil.setTranslucentStatus(getWindow(), true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View rootView = findViewById(R.id.detail_root);
            int statusBarHeight = DYStatusBarUtil.getStatusBarHeight(getActivity());
            rootView.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    protected int getLayoutId() {
        // This layout has to hold detail_root, detail_image_video_footer and every view id that
        // the base initViews looks up.
        return R.layout.detail_image_info;
    }

    @NonNull
    @Override
    public IDetailContract.IPresenter createPresenter() {
        return new DetailPresenter();
    }

    @Override
    protected void bindDetail(DetailInfoBean detailInfo) {
        // A null bean leaves the stored bean, the flags and the buttons as they were.
        if (detailInfo == null) {
            return;
        }
        // Share, openComment and the recommend count updates all read this field, so it is set
        // before anything below runs.
        mDetailInfoBean = detailInfo;

        inflateDetail(detailInfo);

        // 推荐
        if (detailInfo.recommendInfo != null) {
            recommended = detailInfo.recommendInfo.isRecommended;
            // A null count redraws only the button; the count text and avatar list keep what the
            // freshly bound view shows.
            updateRecommendState(detailInfo.recommendInfo.isRecommended, null);
        }
        // 收藏
        updateStoreState(detailInfo.isCollected);
    }

    private void inflateDetail(DetailInfoBean detailInfo) {
        lazyInflateImageDetail(detailInfo);
    }

    /**
     * 延迟加载图片内容，等接口获取后再填充Fragment
     */
    public void lazyInflateImageDetail(DetailInfoBean detailInfo) {
        MasterLog.g(TAG, "lazyInflateImageDetail");

        if (detailInfo == null) {
            return;
        }

        // A new view is made on each call and given to the CommentHandler as its comment view
        // rather than added to the layout here; updateRecommendState later casts mDetailView back
        // to ImageDetailView.
        mDetailView = new ImageDetailView(this);
        ((ImageDetailView) mDetailView).bindDetail(detailInfo);

        // 初始化评论
        final String modelId = detailInfo.contentId;
        // A missing owner gives the comment fragment an empty uid, not null.
        final String modelUid = detailInfo.ownerInfo != null ? detailInfo.ownerInfo.uid : "";
        MasterLog.g(TAG, "newInstanceCommentFragment with modelId : " + modelId + " | modelUid : " + modelUid);
        CommentHandler.Builder commentHandler = new CommentHandler.Builder();
        commentHandler.setCommentView(mDetailView);
        ICommentProvider commentProvider = DYRouter.getInstance().navigation(ICommentProvider.class);
        if (commentProvider != null) {
            Fragment fragment = commentProvider.createFragment(modelId, modelUid, commentHandler.build());
            // commitAllowingStateLoss lets the add go through even when the detail arrives after
            // the activity saved its state; in that case the add can be lost if the activity is
            // later restored.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.detail_image_video_footer, fragment)
                    .commitAllowingStateLoss();
        } else {
            // Without a provider no comment fragment is added.
            MasterLog.e(TAG, "ICommentProvider is null");
        }
    }

    public void clickBack(View view) {
        // The public View parameter fits the signature that android:onClick handlers need.
        finish();
    }

    public void clickShare(View view) {
        IModuleShareProvider shareProvider = DYRouter.getInstance().navigation(IModuleShareProvider.class);
        if (shareProvider != null) {
            MasterLog.g(TAG, "start share");
            // Before the detail has loaded there is nothing to share, so the tap only logs.
            // Otherwise the whole bean goes out as a fastjson string, with platform set to 0.
            if (mDetailInfoBean != null) {
                Map<String, String> params = new HashMap<>();
                params.put("platform", "0");
                shareProvider.share(ImageDetailActivity.this, params, JSON.toJSONString(mDetailInfoBean));
            } else {
                MasterLog.g(TAG, "mDetailInfoBean is null");
            }
        } else {
            MasterLog.e(TAG, "IModuleH5Provider is null");
        }
    }

    /**
     * Keeps recommended in step with the button, because onClick sends no request while it is
     * true. A non-empty recommendCount is applied, with the user's avatar added when checked and
     * taken out when not. For example, showRecommend passes "13" for a stored "12".
     */
    @Override
    protected void updateRecommendState(boolean isChecked, String recommendCount) {
        recommended = isChecked;
        if (!isChecked) {
            DYImageLoader.getInstance().loadResource(mDetailRecommendIv.getContext(), mDetailRecommendIv, R.drawable.detail_content_recommend);
            mDetailRecommendTv.setTextColor(Color.parseColor("#FF6158"));
            mDetailRecommendTv.setText("推荐");

            if (!TextUtils.isEmpty(recommendCount)) {
                ((ImageDetailView) mDetailView).setRecommendCount(recommendCount);
                ((ImageDetailView) mDetailView).removeRecommend(UserInfoManger.getInstance().getUid());
            }
        } else {
            DYImageLoader.getInstance().loadResource(mDetailRecommendIv.getContext(), mDetailRecommendIv, R.drawable.detail_content_has_recommend);
            mDetailRecommendTv.setTextColor(Color.parseColor("#999999"));
            mDetailRecommendTv.setText("已推荐");

            if (!TextUtils.isEmpty(recommendCount)) {
                ((ImageDetailView) mDetailView).setRecommendCount(recommendCount);

                // 添加假数据
                DetailInfoRecommendListBean fakeBean = new DetailInfoRecommendListBean();
                // The placeholder entry is built from the current user's avatar and uid, so the
                // avatar shows without reloading the list; removeRecommend in the other branch
                // finds it again by that uid.
                fakeBean.avatar = UserInfoManger.getInstance().getAvatar();
                fakeBean.uid = UserInfoManger.getInstance().getUid();
                ((ImageDetailView) mDetailView).updateRecommend(fakeBean, 0);
            }

        }

    }

    @Override
    protected void updateStoreState(boolean isChecked) {
        // onClick reads collected to choose between cancelCollect and collect.
        collected = isChecked;
        if (isChecked) {
            DYImageLoader.getInstance().loadResource(mDetailStoreIv.getContext(), mDetailStoreIv, R.drawable.detail_has_store_icon);
        } else {
            DYImageLoader.getInstance().loadResource(mDetailStoreIv.getContext(), mDetailStoreIv, R.drawable.detail_store_icon);
        }
        // Turns the button back on after onClick disabled it for a request; on bindDetail it
        // simply stays clickable.
        mDetailStoreView.setClickable(true);
    }

    public static void start(Context context, String contentId, String contentType) {
        MasterLog.g(TAG, "contentId is : " + contentId + " | contentType is : " + contentType);
        Intent intent = new Intent(context, ImageDetailActivity.class);
        // The base onCreate reads these two extras; without a DetailInfo extra they are the only
        // source of mContentId and mContentType.
        intent.putExtra("detail_content_id", contentId);
        intent.putExtra("detail_content_type", contentType);
        if (!(context instanceof Activity)) {
            // startActivity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK; an Activity context keeps the new page in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
