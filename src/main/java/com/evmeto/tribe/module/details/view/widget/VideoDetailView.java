/*
 * Shows the author, text, group, read count, recommender strip, location and follow button of a
 * video post in a ConstraintLayout inflated from one layout. Data comes in through setDetailInfo,
 * which keeps the bean and passes each part to its own setter. Click handlers later read that kept
 * bean, so avatar, group and join taps do nothing until it is set. The followed field holds the
 * current follow state and flips only when a follow request succeeds. While attached, the view
 * listens to JoinGroupManger and updates the join button when a result for its own group arrives.
 */
package com.evmeto.tribe.module.details.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalroro.tribe.alert.CommonAlertDialog;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.lib.utils.DYDateUtils;
import com.evmeto.sdk.user.UserInfoManger;
import com.evmeto.tribe.lib.util.TribeUtil;
import com.evmeto.tribe.module.details.adapter.RecommendListAdapter;
import com.evmeto.tribe.module.details.adapter.decoration.RecommendMemItemDecoration;
import com.evmeto.tribe.module.details.api.DetailInfoBean;
import com.orhanobut.logger.MasterLog;
import com.dranorex.api.group.IModuleGroup;
import com.dranorex.api.group.JoinGroupListener;
import com.dranorex.api.group.JoinGroupManger;
import com.dranorex.api.group.bean.DetailInfoRecommendListBean;
import com.dranorex.api.group.manager.FollowManager;
import com.dranorex.api.home.IModuleHomeApi;
import com.dranorex.module.group.R;

import java.util.List;

public class VideoDetailView extends ConstraintLayout implements IImageVideoDetail, JoinGroupListener {


    private static final String logTag = VideoDetailView.class.getSimpleName();
    private DYImageView userIcon;
    private TextView userName;
    private TextView msgTime;
    private TextView msgInfo;
    private ImageView msgInfoArrow;
    private TextView groupName;
    private TextView msgRead;
    private RecyclerView recommendList;
    private TextView msgRecommend;
    private TextView joinGroupView;
    private View groupJoinSeparate;
    private View recommendLayout;
    private RecommendListAdapter recommendAdapter;
    /**
     * Bean from the last setDetailInfo call; the avatar, group, join and follow handlers read it
     * at click time, not at bind time.
     */
    private DetailInfoBean detailInfo;
    private TextView followView;
    private TextView locationView;
    /**
     * Current follow state of the author, set in setDetailInfo and flipped in requestFollow's
     * success callback; the follow button passes it to toggleFollow to choose between following
     * and unfollowing.
     */
    private boolean followed;
    private TextView recommendTipView;

    /**
     * Line count of msgInfo measured in the pre-draw pass of setMsgInfo; -1 means no measurement
     * has run yet.
     */
    private int lineCount = -1;
    public VideoDetailView(Context context) {
        super(context);
        initView(context);
    }

    public VideoDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to window attachment so the manager only calls back while the view
        // is on screen, and the matching removal below stops it from holding a detached view.
        JoinGroupManger.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        JoinGroupManger.getInstance().removeListener(this);
    }

    private void initView(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.detail_video_content_detail, this);
        userIcon = (DYImageView) root.findViewById(R.id.detail_user_icon);
        userIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The router may return null, and the uid is taken from the bean at tap time, so
                // the tap is ignored until setDetailInfo has supplied an owner.
                IModuleGroup api = DYRouter.getInstance().navigation(IModuleGroup.class);
                if (api != null && detailInfo != null && detailInfo.ownerInfo != null) {
                    api.openGroupDetail(v.getContext(), detailInfo.ownerInfo.uid);
                }
            }
        });
        userName = (TextView) root.findViewById(R.id.detail_user_name);
        msgTime = (TextView) root.findViewById(R.id.detail_msg_time);
        msgInfo = (TextView) root.findViewById(R.id.detail_msg_info);
        msgInfoArrow = (ImageView) root.findViewById(R.id.detail_msg_info_arrow);
        groupName = (TextView) root.findViewById(R.id.detail_group_name);
        joinGroupView = (TextView) root.findViewById(R.id.detail_join_group);
        groupJoinSeparate = root.findViewById(R.id.detail_group_join_separate);
        msgRead = (TextView) root.findViewById(R.id.detail_msg_read);
        recommendList = (RecyclerView) root.findViewById(R.id.detail_recommend_list);
        recommendLayout = root.findViewById(R.id.detail_recommend_layout);
        msgRecommend = (TextView) root.findViewById(R.id.detail_msg_recommend);
        recommendTipView = (TextView) findViewById(R.id.detail_recommend_tv_tip);
        followView = (TextView) findViewById(R.id.detail_follow_view);
        locationView = (TextView) findViewById(R.id.detail_location);

        recommendAdapter = new RecommendListAdapter();
        recommendList.setAdapter(recommendAdapter);
        // Recommenders scroll sideways in one row; the decoration is given zero for all four
        // values.
        recommendList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recommendList.addItemDecoration(new RecommendMemItemDecoration(0, 0, 0, 0));

        joinGroupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                joinGroup();
            }
        });
        groupName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openGroup(groupName.getContext());
            }
        });
        msgInfoArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expandContent();
            }
        });
        followView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so the dialog or direct request always matches
                // the latest confirmed follow state.
                toggleFollow(followed);
            }
        });
    }

    public void expandContent() {
        // Removes the one-line limit that the pre-draw pass in setMsgInfo sets, and hides the
        // arrow so the text cannot be expanded twice.
        msgInfo.setMaxLines(Integer.MAX_VALUE);
        msgInfoArrow.setVisibility(GONE);
    }

    public void joinGroup() {
        // Needs a group id; a user who is not logged in is sent to the home screen instead, and a
        // logged-in user's join goes through JoinGroupManger, whose result comes back in
        // onJoinGroupChange.
        if (detailInfo != null && detailInfo.groupInfo != null && !TextUtils.isEmpty(detailInfo.groupInfo.gid)) {
            if (!UserInfoManger.getInstance().isLogin()) {
                IModuleHomeApi api = DYRouter.getInstance().navigation(IModuleHomeApi.class);
                if (api != null) {
                    api.openHomeActivity(getContext());
                }
            } else {
                JoinGroupManger.getInstance().setJoinStatus(detailInfo.groupInfo.gid, true);
            }
        }
    }

    private void openGroup(Context context) {
        // Opens the home screen on the tab for this post's group; does nothing without a context,
        // a bean or a non-empty group id.
        if (context != null && detailInfo != null && detailInfo.groupInfo != null && !TextUtils.isEmpty(detailInfo.groupInfo.gid)) {
            IModuleHomeApi api = DYRouter.getInstance().navigation(IModuleHomeApi.class);
            if (api != null) {
                api.openHomeWithTab(context, detailInfo.groupInfo.gid);
            }
        }
    }

    /**
     * 设置用户头像
     */
    public void loadAvatar(String url) {
        DYImageLoader.getInstance().loadUrl(userIcon.getContext(), userIcon, url);
    }

    /**
     * 设置用户名
     */
    public void setUserName(String name) {
        userName.setText(name);
    }

    /**
     * 设置时间
     */
    public void setMsgTime(String time) {
        // The raw time string is passed to DYDateUtils.formatDate with a month-day, time-of-day
        // pattern before display.
        String formatted = DYDateUtils.formatDate(time, "MM-dd HH:mm:ss");
        msgTime.setText(formatted);
    }

    /**
     * 设置文章标题及内容
     */
    public void setMsgInfo(String title, String content) {

        // A null or empty part counts as length 0, which selects one of the four branches below.
        int titleLength = 0;
        int contentLength = 0;
        if (!TextUtils.isEmpty(title)) {
            titleLength = title.length();
        }
        if (!TextUtils.isEmpty(content)) {
            contentLength = content.length();
        }
        if (titleLength != 0 && contentLength != 0) {
            // Title and content are joined by one newline, so content starts at titleLength + 1;
            // for title "Hi" and content "abc" the text is "Hi\nabc", bold covers 0 to 2 and
            // normal covers 3 to 6.
            SpannableString spannableString = new SpannableString(title + "\n" + content);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, titleLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.NORMAL), titleLength + 1, titleLength + contentLength + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            msgInfo.setText(spannableString);
        } else if (titleLength == 0 && contentLength == 0) {
            // With neither part present, both the text and its expand arrow are hidden.
            msgInfo.setVisibility(GONE);
            msgInfoArrow.setVisibility(GONE);
        } else if (titleLength != 0) {
            SpannableString spannableString = new SpannableString(title);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, titleLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            msgInfo.setText(spannableString);
        } else {
            SpannableString spannableString = new SpannableString(content);
            spannableString.setSpan(new StyleSpan(Typeface.NORMAL), 0, contentLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            msgInfo.setText(spannableString);
        }
        // Runs once, before the next draw, when the text has been laid out, because the line count
        // is only known after layout.
        msgInfo.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the listener fires only once per setMsgInfo call.
                msgInfo.getViewTreeObserver().removeOnPreDrawListener(this);
                lineCount = msgInfo.getLineCount();
                if (lineCount != -1) {
                    // Text longer than one line shows the arrow that lets expandContent reveal the
                    // rest; otherwise the arrow stays hidden.
                    if (lineCount > 1) {
                        msgInfoArrow.setVisibility(VISIBLE);
                    } else {
                        msgInfoArrow.setVisibility(GONE);
                    }
                }
                // The text is collapsed to one line after measuring, and returning false cancels
                // this frame's draw so the next frame uses the new limit.
                msgInfo.setMaxLines(1);
                return false;
            }
        });
    }

    /**
     * 设置部落名称
     */
    public void setGroupName(String name) {
        groupName.setText(name);
    }

    /**
     * 设置阅读量
     */
    public void setReadCount(String count) {
        // An empty or "0" count leaves msgRead's text unchanged rather than showing zero reads.
        if (!TextUtils.isEmpty(count) && !"0".equals(count)) {
            String formatCount = TribeUtil.formatCount(count);
            msgRead.setText(formatCount + "阅读");
        }
    }

    /**
     * 设置推荐数
     */
    public void setRecommendCount(String count) {
        // With no recommenders the strip is hidden and a tip is shown; otherwise the strip shows
        // the formatted count and the tip is hidden.
        if (TextUtils.isEmpty(count) || "0".equals(count)) {
            recommendLayout.setVisibility(View.GONE);
            recommendTipView.setVisibility(View.VISIBLE);
        } else {
            recommendLayout.setVisibility(View.VISIBLE);
            recommendTipView.setVisibility(View.GONE);
            String recomCount = count;
            recomCount = TribeUtil.formatCount(recomCount);
            msgRecommend.setText(recomCount + "人推荐");
        }
    }

    public void setRecommendList(List<DetailInfoRecommendListBean> recommendList) {
        if (recommendList != null) {
            // Items are appended to what the adapter already holds, so calling this twice adds the
            // list twice; a null list is ignored.
            recommendAdapter.appendRecommends(recommendList);
        }
    }

    public void updateRecommendItem(DetailInfoRecommendListBean bean, int position) {
        // Passes the bean and index to the adapter's insert; the view keeps no copy of the list
        // itself.
        recommendAdapter.insertRecommend(bean, position);
    }

    public void removeRecommend(String uid) {
        recommendAdapter.removeRecommend(uid);
    }

    /**
     * The flag means the user is in the group: true hides the join button and its separator, false
     * shows them.
     */
    public void setJoinGroupVisible(boolean visible) {
        if (visible) {
            joinGroupView.setVisibility(GONE);
            groupJoinSeparate.setVisibility(GONE);
        } else {
            joinGroupView.setVisibility(VISIBLE);
            groupJoinSeparate.setVisibility(VISIBLE);
        }
    }

    public void updateFollowView(boolean followed) {
        MasterLog.g(logTag, "updateFollowView ： " + followed);
        // The follow button is hidden when the author's uid equals the logged-in user's uid, so
        // users cannot follow themselves.
        if (detailInfo != null && detailInfo.ownerInfo != null && TextUtils.equals(detailInfo.ownerInfo.uid, UserInfoManger.getInstance().getUid())) {
            followView.setVisibility(GONE);
        } else {
            if (followed) {
                followView.setText("已关注");
                followView.setTextColor(Color.parseColor("#CDD1D8"));
                followView.setBackgroundResource(R.drawable.bg_followed_drawable);
            } else {
                followView.setText("关注");
                followView.setTextColor(Color.parseColor("#FF6158"));
                followView.setBackgroundResource(R.drawable.bg_follow_drawable);
            }
            // Makes the button clickable again after requestFollow disabled it while a request was
            // in flight.
            followView.setClickable(true);
        }
    }

    public void setLocation(String location) {
        if (TextUtils.isEmpty(location)) {
            locationView.setVisibility(GONE);
        } else {
            locationView.setVisibility(VISIBLE);
            locationView.setText(location);
        }
    }

    public void setDetailInfo(DetailInfoBean info) {
        this.detailInfo = info;
        if (detailInfo != null) {
            // Set even without owner info, in which case it falls back to false.
            followed = this.detailInfo.ownerInfo != null && this.detailInfo.ownerInfo.isFollowed();
            if (info.ownerInfo != null) {
                loadAvatar(info.ownerInfo.avatar);
                setUserName(info.ownerInfo.nickname);
                updateFollowView(info.ownerInfo.isFollowed());
            }
            setMsgTime(info.ctime);
            if (info.videoInfo != null) {
                setMsgInfo(info.videoInfo.title, info.videoInfo.content);
                setReadCount(info.videoInfo.viewNum);
            }
            if (info.groupInfo != null) {
                setGroupName(info.groupInfo.name);
                // The joined status goes straight into setJoinGroupVisible, so a joined group
                // hides the join button.
                setJoinGroupVisible(info.groupInfo.joinedStatus);
            }
            if (info.recommendInfo != null) {
                setRecommendCount(info.recommendInfo.num);
                setRecommendList(info.recommendInfo.recommenderList);
            }
            setLocation(info.geoName);
        }
    }

    @Override
    public void onJoinGroupChange(boolean join, String gid, boolean success) {
        // Only join events for this post's group are handled, and the success flag hides the join
        // button the same way a joined status does.
        if (join && detailInfo != null && detailInfo.groupInfo != null && TextUtils.equals(gid, detailInfo.groupInfo.gid)) {
            setJoinGroupVisible(success);
        }
    }

    private void toggleFollow(final boolean followed) {
        // Unfollowing asks for confirmation in a dialog first; following sends the request at
        // once.
        if (followed) {
            CommonAlertDialog dialog = new CommonAlertDialog(getContext());
            dialog.setContent((CharSequence) "确定取消对作者的关注");
            dialog.setPositiveBtn("确定");
            dialog.setNegativeBtn("取消");
            dialog.setEventCallBack(new CommonAlertDialog.EventCallBack() {
                @Override
                public void positiveEvent() {
                    requestFollow(followed);
                }

                @Override
                public void negativeEvent() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            requestFollow(followed);
        }
    }

    private void requestFollow(final boolean followed) {
        // Disabled until the request returns, so a second tap cannot send another request for the
        // same change.
        followView.setClickable(false);
        // Asks for the opposite of the current state; the owner uid comes from the stored bean.
        FollowManager.getInstance().follow(detailInfo.ownerInfo.uid, !followed, new FollowManager.Callback() {
            @Override
            public void onSuccess(String uid) {
                // Flips the field rather than assigning from the argument, then draws the button
                // in the new state.
                VideoDetailView.this.followed = !VideoDetailView.this.followed;
                updateFollowView(!followed);
                followView.setClickable(true);
            }

            @Override
            public void onFail(int code, String msg) {
                // On failure the state and button stay as they were; only the log message depends
                // on the direction.
                if (!followed) {
                    MasterLog.g(logTag, "关注失败");
                } else {
                    MasterLog.g(logTag, "取消关注失败");
                }
                followView.setClickable(true);
            }
        });
    }
}
