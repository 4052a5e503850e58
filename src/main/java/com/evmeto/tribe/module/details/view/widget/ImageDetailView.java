/*
 * Shows one image post: author avatar and name, time, title and body, an image grid, group name
 * with a join button, read count, recommenders, location and a follow button. bindDetail is the
 * entry point; it stores the DetailInfoBean in a field and hands each part to a setter. The click
 * handlers read that stored bean later to open the author or the group, join the group, or follow
 * the author. Follow state lives in a boolean field that changes only after FollowManager reports
 * success. While attached to a window, the view listens to JoinGroupManger and updates the join
 * button when this post's group changes.
 */
package com.evmeto.tribe.module.details.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalroro.tribe.alert.CommonAlertDialog;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.lib.utils.DYDateUtils;
import com.evmeto.sdk.user.UserInfoManger;
import com.evmeto.tribe.lib.util.TribeUtil;
import com.evmeto.tribe.module.details.adapter.ImageViewAdapter;
import com.evmeto.tribe.module.details.adapter.RecommendListAdapter;
import com.evmeto.tribe.module.details.adapter.decoration.DetailItemDecoration;
import com.evmeto.tribe.module.details.adapter.decoration.RecommendMemItemDecoration;
import com.evmeto.tribe.module.details.api.DetailInfoBean;
import com.orhanobut.logger.MasterLog;
import com.dranorex.api.group.IModuleGroup;
import com.dranorex.api.group.JoinGroupListener;
import com.dranorex.api.group.JoinGroupManger;
import com.dranorex.api.group.bean.DetailInfoRecommendListBean;
import com.dranorex.api.group.bean.ImageBean;
import com.dranorex.api.group.manager.FollowManager;
import com.dranorex.api.home.IModuleHomeApi;
import com.dranorex.module.group.R;

import java.util.List;

/**
 * IImageVideoDetail adds no methods; JoinGroupListener is what lets the join button follow
 * membership changes made elsewhere, through onJoinGroupChange.
 */
public class ImageDetailView extends ConstraintLayout implements IImageVideoDetail, JoinGroupListener {

    private static final String TAG = ImageDetailView.class.getSimpleName();

    private DYImageView avatarView;
    private TextView userNameView;
    private TextView timeView;
    private TextView contentView;
    private RecyclerView imageRecycler;
    private TextView groupNameView;
    private TextView joinGroupView;
    private View joinSeparatorView;
    private TextView readCountView; // 阅读
    //  recommend list
    private RecyclerView recommendRecycler;
    private TextView recommendMsgView;

    private View recommendLayout;
    private TextView recommendTipView;
    private TextView followView;
    private TextView locationView;

    private ImageViewAdapter imageAdapter;
    private RecommendListAdapter recommendAdapter;

    /**
     * Null until bindDetail runs; the avatar, join and group handlers check it and do nothing
     * while it is null.
     */
    private DetailInfoBean detailInfo;
    /**
     * The author's follow state as known here. bindDetail sets it from ownerInfo, using false when
     * ownerInfo is missing, and only the success callback in doFollow flips it, so a click always
     * passes the state before the tap.
     */
    private boolean isFollowed;

    public ImageDetailView(Context context) {
        super(context);
        initView(context);
    }

    public ImageDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ImageDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Registration is tied to window attachment, so the singleton manager holds this view only
     * while it is on screen; removal on detach keeps a detached view from being kept alive or
     * updated.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        JoinGroupManger.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        JoinGroupManger.getInstance().removeListener(this);
    }

    private void initView(Context context) {
        // Every child field is assigned only here, so this must run before any setter; all three
        // constructors call it after super.
        View rootView = LayoutInflater.from(context).inflate(R.layout.detail_image_content_detail, this);
        avatarView = rootView.findViewById(R.id.detail_user_icon);
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The router lookup can return null, and the author is known only after binding,
                // so the click is ignored until both exist; the author's uid goes to
                // openGroupDetail.
                IModuleGroup groupApi = DYRouter.getInstance().navigation(IModuleGroup.class);
                if (null != groupApi && detailInfo != null && detailInfo.ownerInfo != null) {
                    groupApi.openGroupDetail(v.getContext(), detailInfo.ownerInfo.uid);
                }
            }
        });
        userNameView = rootView.findViewById(R.id.detail_user_name);
        timeView = rootView.findViewById(R.id.detail_msg_time);
        contentView = rootView.findViewById(R.id.detail_msg_info);
        imageRecycler = rootView.findViewById(R.id.detail_msg_image);
        groupNameView = rootView.findViewById(R.id.detail_group_name);
        joinGroupView = rootView.findViewById(R.id.detail_join_group);
        joinSeparatorView = rootView.findViewById(R.id.detail_group_join_separate);
        readCountView = rootView.findViewById(R.id.detail_msg_read);
        //  recommend list
        recommendRecycler = rootView.findViewById(R.id.detail_recommend_list);
        recommendMsgView = rootView.findViewById(R.id.detail_msg_recommend);

        // rootView is this view itself, because inflate with a non-null root returns that root, so
        // these plain findViewById calls search the same tree as rootView.findViewById above.
        recommendTipView = findViewById(R.id.detail_recommend_tv_tip);
        recommendLayout = findViewById(R.id.detail_recommend_layout);

        followView = findViewById(R.id.detail_follow_view);
        locationView = findViewById(R.id.detail_location);

        imageAdapter = new ImageViewAdapter();
        recommendAdapter = new RecommendListAdapter();

        imageRecycler.setAdapter(imageAdapter);
        recommendRecycler.setAdapter(recommendAdapter);

        // Recommenders scroll horizontally in one row; the image list's layout manager is chosen
        // later in setImages because it depends on the image count.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recommendRecycler.setLayoutManager(layoutManager);
        recommendRecycler.addItemDecoration(new RecommendMemItemDecoration(0, 0, 0, 0));

        joinGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinGroup();
            }
        });
        groupNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGroup(groupNameView.getContext());
            }
        });
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so onFollowClick decides between confirm and
                // immediate follow using the latest state, not the state at setup.
                onFollowClick(isFollowed);
            }
        });
    }

    /**
     * Needs a bound post with a non-empty group id, otherwise the click is ignored. A logged-out
     * user is sent to the home activity instead. For a logged-in user the join is recorded through
     * JoinGroupManger.setJoinStatus; the button itself changes only in onJoinGroupChange, not
     * here.
     */
    public void joinGroup() {
        //权限校验 未登录
        if (detailInfo != null) {
            if (detailInfo.groupInfo != null) {
                String gid = detailInfo.groupInfo.gid;
                if (!TextUtils.isEmpty(gid)) {
                    if (!UserInfoManger.getInstance().isLoggedIn()) {
                        IModuleHomeApi api = DYRouter.getInstance().navigation(IModuleHomeApi.class);
                        if (api != null) {
                            api.openHomeActivity(getContext());
                        }
                    } else {
                        JoinGroupManger.getInstance().setJoinStatus(gid, true);
                    }
                }
            }
        }
    }

    /**
     * Uses the same guards as joinGroup but has no login check: a non-empty group id is passed to
     * openHomeWithTab on the routed IModuleHomeApi.
     */
    private void openGroup(Context context) {
        if (context != null) {
            if (detailInfo != null) {
                if (detailInfo.groupInfo != null) {
                    String gid = detailInfo.groupInfo.gid;
                    if (!TextUtils.isEmpty(gid)) {
                        IModuleHomeApi api = DYRouter.getInstance().navigation(IModuleHomeApi.class);
                        if (api != null) {
                            api.openHomeWithTab(context, gid);
                        }
                    }
                }
            }
        }
    }

    /**
     * images must be non-null, since size() is called on it. Exactly one image gets a vertical
     * LinearLayoutManager. Any other count, including zero, gets a three-column vertical staggered
     * grid, so five images fill three columns. The adapter receives the list after the manager is
     * set.
     */
    public void setImages(List<ImageBean> images) {
        if (images.size() == 1) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            imageRecycler.setLayoutManager(layoutManager);
            imageRecycler.addItemDecoration(new DetailItemDecoration(0, 0, 0, 0));
        } else {
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            imageRecycler.setLayoutManager(layoutManager);
            imageRecycler.addItemDecoration(new DetailItemDecoration(0, 0, 0, 0));
        }
        imageAdapter.setImageBeans(images);
    }

    public void setAvatar(String avatarUrl) {
        DYImageLoader.getInstance().loadUrl(avatarView.getContext(), avatarView, avatarUrl);
    }

    /**
     * The pattern gives month, day, hours, minutes and seconds but no year; DYDateUtils does the
     * parsing of the raw ctime string.
     */
    public void setTime(String times) {

        String time = DYDateUtils.formatDate(times, "MM-dd HH:mm:ss");

        timeView.setText(time);
    }

    public void setUserName(String userName) {
        userNameView.setText(userName);
    }

    /**
     * A part counts as present only if it is non-empty. With both parts, the text is title,
     * newline, content: for "Hi" and "abc" the string is "Hi\nabc", bold covers indexes 0 to 2 and
     * normal covers 3 to 6, skipping the newline at index 2. With one part, it is shown alone in
     * its own style; with neither, the view is hidden.
     */
    public void setContent(String title, String content) {
        int titleLen = 0;
        int contentLen = 0;
        if (!TextUtils.isEmpty(title)) {
            titleLen = title.length();
        }
        if (!TextUtils.isEmpty(content)) {
            contentLen = content.length();
        }
        // Reset to visible first, so a view hidden by an earlier call with no text shows again
        // when rebound with text.
        contentView.setVisibility(View.VISIBLE);
        if (titleLen != 0 && contentLen != 0) {
            SpannableString str = new SpannableString(title + "\n" + content);
            str.setSpan(new StyleSpan(Typeface.BOLD), 0, titleLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new StyleSpan(Typeface.NORMAL), titleLen + 1, titleLen + contentLen + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            contentView.setText(str);
        } else if (titleLen == 0 && contentLen == 0) {
            MasterLog.e(TAG, "title and content both null");
            contentView.setVisibility(View.GONE);
        } else {
            if (titleLen != 0) {
                SpannableString str = new SpannableString(title);
                str.setSpan(new StyleSpan(Typeface.BOLD), 0, titleLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentView.setText(str);
            } else {
                SpannableString str = new SpannableString(content);
                str.setSpan(new StyleSpan(Typeface.NORMAL), 0, contentLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentView.setText(str);
            }
        }
    }

    public void setGroupName(String groupName) {
        groupNameView.setText(groupName);
    }

    public void setViewCount(String count) {
        // An empty count or the exact string "0" leaves the current text untouched rather than
        // clearing it.
        if (!TextUtils.isEmpty(count) && !"0".equals(count)) {
            readCountView.setText(TribeUtil.formatCount(count) + "阅读");
        }
    }

    public void setRecommendCount(String count) {
        // A count of none swaps the recommender row for the tip view; any other count shows the
        // row with the formatted count and hides the tip. Exactly one of the two is visible after
        // each call.
        if (TextUtils.isEmpty(count) || "0".equals(count)) {
            recommendLayout.setVisibility(View.GONE);
            recommendTipView.setVisibility(View.VISIBLE);
        } else {
            recommendLayout.setVisibility(View.VISIBLE);
            recommendTipView.setVisibility(View.GONE);
            recommendMsgView.setText(TribeUtil.formatCount(count) + "人推荐");
        }
    }

    /**
     * Null is ignored; otherwise the list goes to the adapter's appendRecommends. bindDetail calls
     * this only with a non-empty list.
     */
    public void setRecommendList(List<DetailInfoRecommendListBean> recommendList) {
        if (recommendList != null) {
            recommendAdapter.appendRecommends(recommendList);
        }
    }

    /**
     * Delegates to the adapter, passing num through unchanged to insertRecommend.
     */
    public void updateRecommend(DetailInfoRecommendListBean recommendListBean, int num) {
        recommendAdapter.insertRecommend(recommendListBean, num);
    }

    public void removeRecommend(String uid) {
        recommendAdapter.removeRecommend(uid);
    }

    /**
     * The argument is the joined state, not the button's visibility: true (already joined) hides
     * the join button and its separator, and false shows both. bindDetail passes
     * groupInfo.joinedStatus and onJoinGroupChange passes isJoin.
     */
    public void setJoinVisible(boolean visible) {
        if (visible) {
            joinGroupView.setVisibility(GONE);
            joinSeparatorView.setVisibility(GONE);
        } else {
            joinGroupView.setVisibility(VISIBLE);
            joinSeparatorView.setVisibility(VISIBLE);
        }
    }

    public void bindDetail(DetailInfoBean detail) {
        // Stored before anything else because updateFollowView reads detailInfo to decide whether
        // the author is the current user. A null detail clears the stored bean and leaves every
        // child view as it was.
        this.detailInfo = detail;
        if (detail != null) {
            isFollowed = detail.ownerInfo != null && detail.ownerInfo.isFollowed();
            if (detail.ownerInfo != null) {
                setAvatar(detail.ownerInfo.avatar);
                setUserName(detail.ownerInfo.nickname);
                updateFollowView(detail.ownerInfo.isFollowed());
            }
            setTime(detail.ctime);
            if (detail.articleInfo != null) {
                setContent(detail.articleInfo.title, detail.articleInfo.content);
                setViewCount(detail.articleInfo.viewNum);
            }
            if (detail.groupInfo != null) {
                setGroupName(detail.groupInfo.name);
                setJoinVisible(detail.groupInfo.joinedStatus);
            }
            if (detail.recommendInfo != null) {
                setRecommendCount(detail.recommendInfo.num);
                // An empty recommender list is skipped, so the adapter receives only non-empty
                // lists from here.
                if (detail.recommendInfo.recommenderList != null && detail.recommendInfo.recommenderList.size() > 0) {
                    setRecommendList(detail.recommendInfo.recommenderList);
                }
            }
            // Images need both articleInfo and imgVos. Location is set on every non-null bind, so
            // a missing geoName hides the location view.
            if (detail.articleInfo != null && detail.articleInfo.imgVos != null) {
                setImages(detail.articleInfo.imgVos);
            }
            setLocation(detail.geoName);
        }

    }

    /**
     * An author viewing their own post gets no follow button: an owner uid equal to the logged-in
     * user id hides it. Otherwise the text, color and background follow isFollowed, and the button
     * is made clickable again, which is how doFollow's success path re-enables it.
     */
    public void updateFollowView(boolean isFollowed) {
        MasterLog.g(TAG, "updateFollowView ： " + isFollowed);
        if (detailInfo != null && detailInfo.ownerInfo != null && TextUtils.equals(detailInfo.ownerInfo.uid, UserInfoManger.getInstance().getUserId())) {
            followView.setVisibility(View.GONE);
        } else {
            if (isFollowed) {
                followView.setText("已关注");
                followView.setTextColor(Color.parseColor("#CDD1D8"));
                followView.setBackgroundResource(R.drawable.bg_followed_drawable);
            } else {
                followView.setText("关注");
                followView.setTextColor(Color.parseColor("#FF6158"));
                followView.setBackgroundResource(R.drawable.bg_follow_drawable);
            }
            followView.setClickable(true);
            followView.setVisibility(View.VISIBLE);
        }
    }

    public void setLocation(String geoName) {
        if (TextUtils.isEmpty(geoName)) {
            locationView.setVisibility(GONE);
        } else {
            locationView.setVisibility(VISIBLE);
            locationView.setText(geoName);
        }
    }

    /**
     * Unfollowing needs confirmation through a dialog whose positive button runs doFollow;
     * following runs at once. The negative button only dismisses the dialog.
     */
    private void onFollowClick(final boolean isFollowed) {
        if (isFollowed) {
            final CommonAlertDialog dialog = new CommonAlertDialog(getContext());
            dialog.setContent("确定取消对作者的关注");
            dialog.setPositiveBtn("确定");
            dialog.setNegativeBtn("取消");
            dialog.setEventCallBack(new CommonAlertDialog.EventCallBack() {
                @Override
                public void positiveEvent() {
                    doFollow(isFollowed);
                }

                @Override
                public void negativeEvent() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            doFollow(isFollowed);
        }
    }

    private void doFollow(final boolean isFollowed) {
        // Disabled until the request reports back, so repeated taps cannot send overlapping follow
        // requests; both callbacks re-enable it. detailInfo and its ownerInfo are dereferenced
        // directly and must be non-null. The second argument is the target state, the opposite of
        // the current one.
        followView.setClickable(false);
        FollowManager.getInstance().follow(detailInfo.ownerInfo.uid, !isFollowed, new FollowManager.Callback() {
            @Override
            public void onSuccess(String suc) {
                // The field is toggled rather than set from the parameter, and the view is redrawn
                // with !isFollowed. For example, starting from followed (true), a successful call
                // sets the field to false and shows the follow label.
                ImageDetailView.this.isFollowed = !ImageDetailView.this.isFollowed;
                updateFollowView(!isFollowed);
                followView.setClickable(true);
            }

            @Override
            public void onFail(int code, String msg) {
                // A failure leaves both the field and the label unchanged, so the button still
                // shows the state from before the tap.
                if (!isFollowed) {
                    MasterLog.g(TAG, "关注失败");
                } else {
                    MasterLog.g(TAG, "取消关注失败");
                }
                followView.setClickable(true);
            }
        });
    }

    @Override
    public void onJoinGroupChange(boolean isJoin, String groupId, boolean result) {
        // Only a successful change for this post's group updates the join button.
        if(result && detailInfo != null && detailInfo.groupInfo != null && TextUtils.equals(groupId, detailInfo.groupInfo.gid)){
            // isJoin true means joined, which setJoinVisible turns into hiding the join button.
            setJoinVisible(isJoin);
        }
    }
}
