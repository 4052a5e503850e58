/*
 * RecyclerView adapter that shows LikeAndRecommendInfo rows from the inherited items list, using
 * one of two layouts per row. getItemViewType picks the layout from which of commentInfo or
 * recommendInfo is set. onCreateViewHolder and onBindViewHolder only delegate to
 * createItemViewHolder and bindViewHolder. Binding stores the row's info as the tag of the
 * holder's root view, and the holders' click handlers read that tag back. From the tag, the
 * handlers open the group, home or detail pages through DYRouter.
 */
package com.dalroro.tribe.group.like.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalroro.tribe.group.like.info.LikeAndRecommendInfo;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.tribe.lib.util.TribeUtil;
import com.evmeto.tribe.module.details.api.DetailInfo;
import com.evmeto.tribe.module.details.api.IDetailProvider;
import com.dranorex.api.group.IModuleGroup;
import com.dranorex.api.home.IModuleHomeApi;
import com.dranorex.module.group.R;
import com.dranorex.module.group.view.BaseGroupAdapter;

import java.util.List;

/**
 * 圈子-点赞和推荐页面adapter
 */
public class LikeAndRecommendAdapter extends BaseGroupAdapter {
    /**
     * Both constants are case labels in createItemViewHolder, so they must stay compile-time
     * constants with distinct values.
     */
    private static final int likeViewType = 1;
    private static final int recommendViewType = 2;

    public LikeAndRecommendAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public int getItemViewType(int position) {
        if (items != null && !items.isEmpty()) {
            LikeAndRecommendInfo info = (LikeAndRecommendInfo) items.get(position);
            // commentInfo is checked first, so an item with both parts set shows as a like row.
            if (info.commentInfo != null) {
                return likeViewType;
            } else if (info.recommendInfo != null) {
                return recommendViewType;
            }
        }
        // Reached for an empty list or for an item with neither part. createItemViewHolder has no
        // case for this type.
        return super.getItemViewType(position);
    }

    /**
     * 选定容器
     *
     * @param parent
     * @param viewType
     * @return
     */
    public BaseLikeAndRecommendViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseLikeAndRecommendViewHolder holder = null;
        switch (viewType) {
            case likeViewType:
                // attachToRoot is false because RecyclerView attaches the item view itself.
                holder = new LikeViewHolder(LayoutInflater.from(context).inflate(R.layout.like_comment_item, parent, false));
                break;
            case recommendViewType:
                holder = new RecommendViewHolder(LayoutInflater.from(context).inflate(R.layout.like_recommend_item, parent, false));
                break;
        }
        // Null for any view type other than the two constants.
        return holder;
    }

    /**
     * 设置数据
     *
     * @param des
     * @param position
     */
    public void bindViewHolder(BaseLikeAndRecommendViewHolder des, int position) {
        final LikeAndRecommendInfo info = (LikeAndRecommendInfo) items.get(position);
        // The click handlers read this tag, so it must be set before any click can reach a bound
        // row.
        des.rootView.setTag(info);
        DYImageLoader.getInstance().loadUrl(context, des.headImage, info.headUrl);
        des.nameText.setText(info.name);
        // 0 hides all three labels, and 1, 2 and 3 show the relationship, fans and each label in
        // turn. Any other value leaves the visibility the recycled view last had.
        if (info.relationship == 0) {
            des.relationshipText.setVisibility(View.GONE);
            des.fansText.setVisibility(View.GONE);
            des.eachText.setVisibility(View.GONE);
        } else if (info.relationship == 1) {
            des.relationshipText.setVisibility(View.VISIBLE);
            des.fansText.setVisibility(View.GONE);
            des.eachText.setVisibility(View.GONE);
        } else if (info.relationship == 2) {
            des.relationshipText.setVisibility(View.GONE);
            des.fansText.setVisibility(View.VISIBLE);
            des.eachText.setVisibility(View.GONE);
        } else if (info.relationship == 3) {
            des.relationshipText.setVisibility(View.GONE);
            des.fansText.setVisibility(View.GONE);
            des.eachText.setVisibility(View.VISIBLE);
        }
        des.timeText.setText(TribeUtil.formatTimeAgo(info.time));
        des.groupButton.setText(info.groupName);
        // The holder class is checked instead of the view type. A like holder bound to an item
        // without commentInfo keeps its previous comment text.
        if (des instanceof LikeViewHolder) {
            if (info.commentInfo != null) {
                final LikeViewHolder likeHolder = (LikeViewHolder) des;
                // likeNum is a String, so the CharSequence overload is used. An int would be taken
                // as a resource id.
                likeHolder.likeNumText.setText(info.commentInfo.likeNum);
                likeHolder.commentText.setText(info.commentInfo.comment);
                // Show the "all" hint only when the last line of the comment is ellipsized
                likeHolder.commentText.post(new Runnable() {
                    @Override
                    public void run() {
                        // post defers this check until after the text is laid out, because
                        // getLayout() is null before that. A non-zero ellipsis count on the last
                        // line means the comment was cut off.
                        if (likeHolder.commentText.getLayout().getEllipsisCount(likeHolder.commentText.getLineCount() - 1) == 0) {
                            likeHolder.commentAllText.setVisibility(View.GONE);
                        } else {
                            likeHolder.commentAllText.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
        if (des instanceof RecommendViewHolder) {
            if (info.recommendInfo != null) {
                RecommendViewHolder recommendHolder = (RecommendViewHolder) des;
                recommendHolder.titleText.setText(info.recommendInfo.title);
                DYImageLoader.getInstance().loadUrl(context, recommendHolder.coverImage, info.recommendInfo.image);
                recommendHolder.playIcon.setVisibility(info.recommendInfo.isVideo ? View.VISIBLE : View.GONE);
                // String concatenation, so "12" shows as "12推荐" and a null count shows as
                // "null推荐".
                recommendHolder.recommendNumText.setText(info.recommendInfo.recommendNum + "推荐");
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createItemViewHolder.
        bindViewHolder((BaseLikeAndRecommendViewHolder) holder, position);
    }


    /**
     * 公共ViewHolder类
     */
    static class BaseLikeAndRecommendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Looked up once in the constructor and reused on every rebind.
         */
        DYImageView headImage;
        TextView nameText;
        TextView relationshipText;
        TextView fansText;
        TextView eachText;
        TextView timeText;
        Button groupButton;
        View rootView;

        public BaseLikeAndRecommendViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            headImage = (DYImageView) itemView.findViewById(R.id.like_and_recommend_head_image);
            nameText = (TextView) itemView.findViewById(R.id.like_and_recommend_name);
            relationshipText = (TextView) itemView.findViewById(R.id.like_and_recommend_relationship_text);
            fansText = (TextView) itemView.findViewById(R.id.like_and_recommend_relationship_fans_text);
            eachText = (TextView) itemView.findViewById(R.id.like_and_recommend_relationship_each_text);
            timeText = (TextView) itemView.findViewById(R.id.like_and_recommend_time);
            groupButton = (Button) itemView.findViewById(R.id.like_and_recommend_group);
            // Both header views route to this holder's onClick. The onClick then tells them apart
            // by view id.
            groupButton.setOnClickListener(this);
            headImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Guards clicks that arrive before the first bind, when the tag is still unset.
            if (rootView.getTag() instanceof LikeAndRecommendInfo) {
                LikeAndRecommendInfo info = (LikeAndRecommendInfo) rootView.getTag();
                if (id == R.id.like_and_recommend_head_image) {
                    IModuleGroup moduleGroup = DYRouter.getInstance().navigation(IModuleGroup.class);
                    if (moduleGroup != null) {
                        // The avatar click passes the user's uid to openGroupDetail.
                        moduleGroup.openGroupDetail(v.getContext(), info.userId);
                    }
                } else if (id == R.id.like_and_recommend_group) {
                    IModuleHomeApi homeApi = DYRouter.getInstance().navigation
                            (IModuleHomeApi.class);
                    if (homeApi != null) {
                        // The group button opens home on the row's group id.
                        homeApi.openHomeWithTab(v.getContext(), info.gid);
                    }
                }
            }
        }
    }


    /**
     * 点赞页面ViewHolder类
     */
    class LikeViewHolder extends BaseLikeAndRecommendViewHolder {
        /**
         * LikeViewHolder is an inner class, not static, so each holder keeps a reference to the
         * adapter.
         */
        TextView commentText;
        TextView likeNumText;
        TextView commentAllText;

        public LikeViewHolder(View itemView) {
            super(itemView);
            commentText = (TextView) itemView.findViewById(R.id.like_and_recommend_comment_text);
            likeNumText = (TextView) itemView.findViewById(R.id.like_and_recommend_like_num);
            commentAllText = (TextView) itemView.findViewById(R.id.like_and_recommend_comment_all_text);
        }
    }

    /**
     * 推荐页面ViewHolder类
     */
    static class RecommendViewHolder extends BaseLikeAndRecommendViewHolder implements View
            .OnClickListener {
        TextView titleText;
        DYImageView coverImage;
        ImageView playIcon;
        TextView recommendNumText;
        View rootLayout;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.like_recommend_title);
            coverImage = (DYImageView) itemView.findViewById(R.id.like_recommend_image);
            playIcon = (ImageView) itemView.findViewById(R.id.like_recommend_play);
            recommendNumText = (TextView) itemView.findViewById(R.id.like_and_recommend_recommend_text);
            rootLayout = itemView.findViewById(R.id.recommend_root_layout);
            // The whole recommend card opens the detail page.
            rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The header clicks are still handled first. The super method ignores this card's id
            // because it matches neither header view.
            super.onClick(v);
            if (v.getId() == R.id.recommend_root_layout) {
                if (rootView.getTag() instanceof LikeAndRecommendInfo) {
                    LikeAndRecommendInfo info = (LikeAndRecommendInfo) rootView.getTag();
                    IDetailProvider provider = DYRouter.getInstance().navigation(IDetailProvider
                            .class);
                    if (provider != null) {
                        // recommendInfo must be non-null here, which holds for rows from
                        // BeanToInfoAdapter.
                        if (info.recommendInfo.isVideo) {
                            // A video passes its stream, vid and first frame so the detail page
                            // can start from them. An article opens by content id and type only.
                            DetailInfo detailInfo = new DetailInfo();
                            detailInfo.contentId = info.contentId;
                            detailInfo.contentType = info.contentType;
                            detailInfo.streamUrl = info.recommendInfo.streamUrl;
                            detailInfo.vid = info.recommendInfo.vid;
                            detailInfo.cover = info.recommendInfo.firstFrame;
                            provider.openDetailPageByInfo(v.getContext(), detailInfo);
                        } else {
                            provider.openDetailPageById(v.getContext(), info.contentId, info.contentType);
                        }
                    }
                }
            }
        }
    }


}
