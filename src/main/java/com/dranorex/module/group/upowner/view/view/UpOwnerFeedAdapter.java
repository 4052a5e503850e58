/*
 * Shows a feed of UpOwnerItemBean entries in a RecyclerView using four row layouts: one picture,
 * several pictures, a video, or a recommendation. getItemViewType picks the row kind from the
 * item's type and image count. onCreateViewHolder inflates the matching holder through
 * createFeedViewHolder. onBindViewHolder hands each holder to bindFeedItem, which fills the shared
 * fields and then the fields of the holder's subclass. Each bound bean is stored as the tag of its
 * row view, and the holders' click handlers read it back to open the home tab, the detail page or
 * the comment provider. itemWidth is computed once in the constructor and sizes every video player
 * at 16:9.
 */
package com.dranorex.module.group.upowner.view.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmeto.commentbridge.router.ICommentProvider;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.lib.utils.DYNumberUtils;
import com.evmeto.lib.utils.DYWindowUtils;
import com.evmeto.sdk.player.GlobalPlayerManager;
import com.evmeto.tribe.lib.util.OssImageUtils;
import com.evmeto.tribe.lib.util.TribeUtil;
import com.evmeto.tribe.module.details.api.DetailInfo;
import com.evmeto.tribe.module.details.api.IDetailProvider;
import com.dranorex.api.group.bean.VideoInfoBean;
import com.dranorex.api.home.IModuleHomeApi;
import com.dranorex.module.group.R;
import com.dranorex.module.group.upowner.view.bean.ImageInfoBean;
import com.dranorex.module.group.upowner.view.bean.UpOwnerItemBean;
import com.dranorex.module.group.view.BaseGroupAdapter;
import com.dranorex.module.group.vod.view.VodItemView;

import java.util.List;

public class UpOwnerFeedAdapter extends BaseGroupAdapter implements DYImageLoader.OnBitmapListener {
    /**
     * Usable row width in pixels: screen width minus the player margin on both sides. For example,
     * a 1080 px screen with a 30 px margin gives 1020 px.
     */
    private int itemWidth;

    public UpOwnerFeedAdapter(Context context, List items) {
        super(context, items);
        itemWidth = DYWindowUtils.getScreenWidth() - DYEnvConfig.appContext.getResources().getDimensionPixelOffset(R.dimen.vod_player_margin) * 2;
    }

    /**
     * Maps view types 1 to 4 to their holder classes and layouts. Any other type, including the 0
     * fallback from getItemViewType, returns null, which onCreateViewHolder replaces with an empty
     * holder.
     */
    public UpOwnerFeedViewHolder createFeedViewHolder(ViewGroup parent, int viewType) {
        UpOwnerFeedViewHolder viewHolder = null;
        if (viewType == 1) {
            viewHolder = new UpOwnerFeedViewOnePic(
                    LayoutInflater.from(context).inflate(R.layout.feed_up_owner_item_release_one_pic, parent, false)
            );
        } else if (viewType == 2) {
            viewHolder = new UpOwnerFeedViewMorePic(
                    LayoutInflater.from(context).inflate(R.layout.feed_up_owner_item_release_more_pic, parent, false)
            );
        } else if (viewType == 3) {
            viewHolder = new UpOwnerFeedViewVideo(
                    LayoutInflater.from(context).inflate(R.layout.feed_up_owner_item_release_video, parent, false)
            );
        } else if (viewType == 4) {
            viewHolder = new UpOwnerFeedViewRecommend(
                    LayoutInflater.from(context).inflate(R.layout.feed_up_owner_item_recommend, parent, false)
            );
        }
        return viewHolder;
    }

    /**
     * The holder must be the one created for this position's view type, because the subclass
     * branches below cast the holder and read the bean's image or video data without further
     * checks. A null bean returns without touching the holder.
     */
    public void bindFeedItem(UpOwnerFeedViewHolder holder, int position) {
        UpOwnerItemBean upOwnerItemBean = (UpOwnerItemBean) items.get(position);
        if (upOwnerItemBean == null) return;

        // The tag is set on every bind so that click handlers on a recycled holder read the bean
        // now shown, not the one it held before.
        holder.holderView.setTag(upOwnerItemBean);
        holder.timeView.setText(TribeUtil.formatTimeAgo(upOwnerItemBean.time));
        holder.groupButton.setText(upOwnerItemBean.groupName);
        // Formats the count with the "推荐" suffix; for example, 12 becomes "12推荐".
        holder.recommendText.setText(String.format("%d推荐", upOwnerItemBean.recommendNum));

        // Both the one-picture and the several-picture holders extend UpOwnerFeedViewPic, so the
        // first image and the title are bound here for both. Only the single-picture row is
        // resized to the image's own proportions.
        if (holder instanceof UpOwnerFeedViewPic) {
            UpOwnerFeedViewPic viewPic = (UpOwnerFeedViewPic) holder;
            ImageInfoBean image1Info = upOwnerItemBean.imageInfoBeanList.get(0);
            if (holder instanceof UpOwnerFeedViewOnePic) {
                adjustAspectRatio(viewPic.image1View,image1Info.width, image1Info.height);
            }
            // Image type 3 is labelled 动图 by setTypeLabel and is loaded as a GIF from the URL
            // passed through OssImageUtils.addOssWebp360. Every other type is loaded as a plain
            // URL.
            if (image1Info.type == 3) {
                DYImageLoader.getInstance().loadGif(context, viewPic.image1View, OssImageUtils.addOssWebp360(image1Info.url));
            } else {
                DYImageLoader.getInstance().loadUrl(context, viewPic.image1View, image1Info.url);
            }
            setReleaseTitle(viewPic.titleView, upOwnerItemBean.title);
            setTypeLabel(viewPic.label1, image1Info.type);
        }

        if (holder instanceof UpOwnerFeedViewMorePic) {
            UpOwnerFeedViewMorePic viewMorePic = (UpOwnerFeedViewMorePic) holder;

            List<ImageInfoBean> imageInfoList = upOwnerItemBean.imageInfoBeanList;
            // View type 2 means the list has more than one image, so exactly two leaves the third
            // slot empty. INVISIBLE hides the third image, its label and the count but keeps their
            // space, so the row layout does not shift.
            if (imageInfoList.size() == 2) { //显示2张
                viewMorePic.image3View.setVisibility(View.INVISIBLE);
                viewMorePic.label3.setVisibility(View.INVISIBLE);
                viewMorePic.labelMore.setVisibility(View.INVISIBLE);
            } else if (imageInfoList.size() > 2) {
                viewMorePic.image3View.setVisibility(View.VISIBLE);
                if (imageInfoList.get(2).type == 3) {
                    DYImageLoader.getInstance().loadGif(context, viewMorePic.image3View, OssImageUtils.addOssWebp360(imageInfoList.get(2).url));
                } else {
                    DYImageLoader.getInstance().loadUrl(context, viewMorePic.image3View, imageInfoList.get(2).url);
                }
                setTypeLabel(viewMorePic.label3, imageInfoList.get(2).type);
                viewMorePic.labelMore.setVisibility(View.VISIBLE);
                // Shows the total number of images, not the number left over; for example, five
                // images show "+5" on the third slot.
                viewMorePic.labelMore.setText("+"+imageInfoList.size());
            }
            // The second image is always bound, since this branch only runs for lists with at
            // least two entries.
            ImageInfoBean image2Info = imageInfoList.get(1);
            if (image2Info.type == 3) {
                DYImageLoader.getInstance().loadGif(context, viewMorePic.image2View, OssImageUtils.addOssWebp360(imageInfoList.get(1).url));
            } else {
                DYImageLoader.getInstance().loadUrl(context, viewMorePic.image2View, imageInfoList.get(1).url);
            }
            setTypeLabel(viewMorePic.label2, imageInfoList.get(1).type);
        }

        if (holder instanceof UpOwnerFeedViewVideo) {
            UpOwnerFeedViewVideo viewVideo = (UpOwnerFeedViewVideo) holder;
            setReleaseTitle(viewVideo.titleView, upOwnerItemBean.title);
            viewVideo.vodItem.setVideoInfo(upOwnerItemBean.videoInfoBean);
            bindVideoItem(position, viewVideo, upOwnerItemBean.videoInfoBean);
            DYImageLoader.getInstance().loadBitmap(context, upOwnerItemBean.videoInfoBean.firstFrame, this);
        }

        if (holder instanceof UpOwnerFeedViewRecommend) {
            UpOwnerFeedViewRecommend recommend = (UpOwnerFeedViewRecommend) holder;
            recommend.titleView.setText(upOwnerItemBean.title);
            // A recommendation with video data shows the video cover and the play icon. Without
            // video data it shows the first image and removes the icon with GONE.
            if (upOwnerItemBean.videoInfoBean != null) {
                DYImageLoader.getInstance().loadUrl(context, recommend.imageView, upOwnerItemBean.videoInfoBean.cover.imgUrl);
                recommend.playIcon.setVisibility(View.VISIBLE);
            } else {
                //显示图片
                DYImageLoader.getInstance().loadUrl(context, recommend.imageView, upOwnerItemBean.imageInfoBeanList.get(0).url);
                recommend.playIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 调整图片高宽比例
     */
    public void adjustAspectRatio(View view, String oldWidth, String oldHeight) {
        // The view's layout params must be ConstraintLayout.LayoutParams, otherwise this cast
        // throws. The longer side of the image is fitted to 75% of the screen width and the other
        // side keeps the image's ratio.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        int width = DYNumberUtils.parseInt(oldWidth);
        int height = DYNumberUtils.parseInt(oldHeight);
        // If either dimension is zero, both are treated as 1000, which gives a square. This also
        // keeps the divisions below from dividing by zero.
        if (width == 0 || height == 0) {
            width = 1000;
            height = 1000;
        }
        float newWidth, newHeight;
        float totalWidth = DYWindowUtils.getScreenWidth() * 0.75f;
        // A square image takes the else branch and gets both sides set to totalWidth. For example,
        // with a 1080 px screen (totalWidth 810), a 1200x800 image becomes 810x540 and a 600x900
        // image becomes 540x810.
        if (width > height) {//横屏
            newWidth = totalWidth;
            // totalWidth is a float, so the whole expression is computed in floating point and the
            // ratio is not truncated before the final cast to int.
            newHeight = totalWidth * height / width;
        } else {//竖屏
            newHeight = totalWidth;
            newWidth = totalWidth * width / height;
        }
        lp.width = (int) newWidth;
        lp.height = (int) newHeight;
        view.setLayoutParams(lp);
    }

    /**
     * Type 1 hides the label, type 3 shows 动图 and type 2 shows 长图. Any other value makes the label
     * visible without changing its text.
     */
    private void setTypeLabel(TextView textView, int type) {
        if (type == 1) {//图片
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
            if (type == 3) {
                textView.setText("动图");
            } else if (type == 2) {
                textView.setText("长图");
            }
        }
    }

    private void setReleaseTitle(TextView textView, String title) {
        // The first two characters ("发布") are covered by the drawable span below, and the two
        // spaces keep a gap before the title. A null title is appended as the text "null" by
        // string concatenation.
        String str = "发布  " + title;
        SpannableString spannableString = new SpannableString(str);
        //用imagespan圖片替換選中的字符串
        ImageSpan span = new ImageSpan(context,R.drawable.up_owner_item_release);
        // The span covers indices 0 to 2 (exclusive), which are exactly the two "发布" characters,
        // so the icon replaces that word.
        spannableString.setSpan(span, 0, 2,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    private int getVideoHeight() {
        // 16:9 height for the row width; for example, a width of 1020 px gives Math.round(573.75)
        // = 574 px.
        return Math.round(itemWidth * 9.0f / 16);
    }

    /**
     * Sets the player frame, the cover image and the player container to the same itemWidth by
     * 16:9 size. It also attaches one click listener, built from the position and the holder, to
     * both the cover and the play button. The casts require the player frame's parent to be a
     * ConstraintLayout and the parents of the cover and container to be RelativeLayouts.
     */
    private void bindVideoItem(int position, UpOwnerFeedViewVideo viewMedia, VideoInfoBean videoInfo) {
        viewMedia.vodItem.setVideoInfo(videoInfo);

        int height = getVideoHeight();//9:16
        ConstraintLayout.LayoutParams playerLayoutParams = (ConstraintLayout.LayoutParams) viewMedia.playerLayout.getLayoutParams();
        playerLayoutParams.width = itemWidth;
        playerLayoutParams.height = height;

        RelativeLayout.LayoutParams coverLayoutParams = (RelativeLayout.LayoutParams) viewMedia.coverImage.getLayoutParams();
        coverLayoutParams.width = itemWidth;
        coverLayoutParams.height = height;

        RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams) viewMedia.playerContainer.getLayoutParams();
        containerLayoutParams.width = itemWidth;
        containerLayoutParams.height = height;

        AdapterItemClickListener itemClickListener = new AdapterItemClickListener(position, viewMedia);
        viewMedia.coverImage.setOnClickListener(itemClickListener);
        viewMedia.playButton.setOnClickListener(itemClickListener);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions that are empty or out of range map to 0, which produces an empty placeholder
        // row.
        if (items.isEmpty() || items.size() <= position) {
            return 0;
        }
        UpOwnerItemBean upOwnerItemBean = (UpOwnerItemBean) items.get(position);
        if (upOwnerItemBean == null) return 0;
        if (upOwnerItemBean.type == 1) { //图片
            // A picture item with a null list maps to 0, and so does an empty list, because
            // neither size branch matches. One image maps to 1 and more than one maps to 2.
            if (upOwnerItemBean.imageInfoBeanList == null) return 0;
            if (upOwnerItemBean.imageInfoBeanList.size() == 1) {
                return 1;
            } else if (upOwnerItemBean.imageInfoBeanList.size() > 1) {
                return 2;
            }
        } else if (upOwnerItemBean.type == 2) { //视频
            return 3;
        } else if (upOwnerItemBean.type == 3) { //推荐
            return 4;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        UpOwnerFeedViewHolder viewHolder = createFeedViewHolder(parent, viewType);
        if (viewHolder == null) {
            // RecyclerView needs a non-null holder, so unknown types get an empty View.
            // onBindViewHolder skips this holder because it is not an UpOwnerFeedViewHolder.
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UpOwnerFeedViewHolder) {
            bindFeedItem((UpOwnerFeedViewHolder) holder, position);
        }
    }

    @Override
    public void complete() {

    }

    @Override
    public void onBitmap(Bitmap bitmap) {

    }

    @Override
    public void error() {

    }

    /**
     * Base holder for all four rows. Each inflated layout must contain the time, group,
     * recommend-count and root ids, because rootLayout and groupButton are used right away to
     * attach this holder as their click listener.
     */
    static class UpOwnerFeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView timeView;
        Button groupButton;
        TextView recommendText;

        View rootLayout;

        View holderView;

        public UpOwnerFeedViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.up_owner_item_release_time);
            groupButton = (Button) itemView.findViewById(R.id.up_owner_item_release_group);
            recommendText = (TextView) itemView.findViewById(R.id.up_owner_item_release_recommend_text);
            rootLayout = itemView.findViewById(R.id.up_owner_item_root_layout);

            rootLayout.setOnClickListener(this);
            groupButton.setOnClickListener(this);

            holderView = itemView;
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // Reads back the bean that bindFeedItem stored as the tag. Subclasses call this method
            // first and then handle their own image views.
            UpOwnerItemBean upOwnerItemBean = (UpOwnerItemBean) holderView.getTag();
            if (viewId == R.id.up_owner_item_release_group) {
                IModuleHomeApi homeProvider = DYRouter.getInstance().navigation(IModuleHomeApi.class);
                if (homeProvider != null) {
                    // The group button opens the home screen on the tab for the item's gid, but
                    // only if the router returns an IModuleHomeApi.
                    homeProvider.openHomeWithTab(v.getContext(), upOwnerItemBean.gid);
                }
            } else if (viewId == R.id.up_owner_item_root_layout) {
                IDetailProvider detailProvider = DYRouter.getInstance().navigation(IDetailProvider.class);
                if (detailProvider != null) {
                    // For video items, GlobalPlayerManager.active is set before the detail page
                    // opens with an already filled DetailInfo (stream URL, first frame as cover).
                    // Items without video open the detail page by id and type only.
                    if (upOwnerItemBean.videoInfoBean != null) {//视频跳转
                        GlobalPlayerManager.active = true;
                        DetailInfo info = new DetailInfo();
                        info.contentId = upOwnerItemBean.detailId;
                        info.contentType = upOwnerItemBean.detailType;
                        info.vid = upOwnerItemBean.videoInfoBean.fid;
                        info.streamUrl = upOwnerItemBean.videoInfoBean.streamUrl;
                        info.cover = upOwnerItemBean.videoInfoBean.firstFrame;
                        detailProvider.openDetailPageByInfo(v.getContext(), info);
                    } else {
                        detailProvider.openDetailPageById(v.getContext(), upOwnerItemBean.detailId
                                , upOwnerItemBean.detailType);
                    }
                }
            }
        }
    }

    static class UpOwnerFeedViewPic extends UpOwnerFeedViewHolder {
        DYImageView image1View;
        Button label1;
        TextView titleView;

        public UpOwnerFeedViewPic(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.up_owner_item_release_title_button);
            image1View = (DYImageView) itemView.findViewById(R.id.up_owner_item_release_image_1);
            label1 = (Button) itemView.findViewById(R.id.up_owner_item_release_label_1);

            image1View.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The base handler runs first, so a tap on the root or group view is still routed
            // there. The URL array is built from every image in the bean's list, in list order.
            super.onClick(v);
            int viewId = v.getId();
            UpOwnerItemBean upOwnerItemBean = (UpOwnerItemBean) holderView.getTag();
            List<ImageInfoBean> imageInfoBeans = upOwnerItemBean.imageInfoBeanList;
            String[] imageList = new String[imageInfoBeans.size()];
            for(int i = 0; i < imageInfoBeans.size(); i++) {
                imageList[i] = imageInfoBeans.get(i).url;
            }
            // The first image passes index 0, its position in the URL array, along with all URLs.
            if (viewId == R.id.up_owner_item_release_image_1) {
                ICommentProvider commentProvider = DYRouter.getInstance().navigation(ICommentProvider.class);
                if (commentProvider != null) {
                    commentProvider.requestPermissions(v.getContext(), imageList, 0);
                }
            }
        }

    }

    static class UpOwnerFeedViewOnePic extends UpOwnerFeedViewPic {
        public UpOwnerFeedViewOnePic(View itemView) {
            super(itemView);
        }
    }

    static class UpOwnerFeedViewMorePic extends UpOwnerFeedViewPic {
        DYImageView image2View;
        DYImageView image3View;
        Button label2;
        Button label3;
        TextView labelMore;

        public UpOwnerFeedViewMorePic(View itemView) {
            super(itemView);
            image2View = (DYImageView) itemView.findViewById(R.id.up_owner_item_release_image_2);
            image3View = (DYImageView) itemView.findViewById(R.id.up_owner_item_release_image_3);
            label2 = (Button) itemView.findViewById(R.id.up_owner_item_release_label_2);
            label3 = (Button) itemView.findViewById(R.id.up_owner_item_release_label_3);
            labelMore = (TextView) itemView.findViewById(R.id.up_owner_item_release_label_more);

            image2View.setOnClickListener(this);
            image3View.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            int viewId = v.getId();
            UpOwnerItemBean upOwnerItemBean = (UpOwnerItemBean) holderView.getTag();
            List<ImageInfoBean> imageInfoBeans = upOwnerItemBean.imageInfoBeanList;
            String[] imageList = new String[imageInfoBeans.size()];
            for(int i = 0; i < imageInfoBeans.size(); i++) {
                imageList[i] = imageInfoBeans.get(i).url;
            }
            // The second and third images pass indexes 1 and 2, which match their positions in
            // imageInfoBeanList and so in the URL array.
            if (viewId == R.id.up_owner_item_release_image_2) {
                ICommentProvider commentProvider = DYRouter.getInstance().navigation(ICommentProvider.class);
                if (commentProvider != null) {
                    commentProvider.requestPermissions(v.getContext(), imageList, 1);
                }
            } else if (viewId == R.id.up_owner_item_release_image_3) {
                ICommentProvider commentProvider = DYRouter.getInstance().navigation(ICommentProvider.class);
                if (commentProvider != null) {
                    commentProvider.requestPermissions(v.getContext(), imageList, 2);
                }
            }
        }

    }

    static class UpOwnerFeedViewVideo extends UpOwnerFeedViewHolder {
        VodItemView vodItem;
        TextView titleView;

        FrameLayout playerLayout;

        View playButton;
        DYImageView coverImage;
        RelativeLayout playerContainer;

        public UpOwnerFeedViewVideo(View itemView) {
            super(itemView);
            vodItem = (VodItemView) itemView.findViewById(R.id.up_owner_item_release_video);
            titleView = (TextView) itemView.findViewById(R.id.up_owner_item_release_vod_title);
            playerLayout = (FrameLayout) itemView.findViewById(R.id.up_owner_item_release_player_layout);

            // The play button, the cover and the player container are looked up inside vodItem,
            // not the row root, so these ids must exist in VodItemView's own layout.
            playButton = vodItem.findViewById(R.id.btn_play);
            coverImage = (DYImageView) vodItem.findViewById(R.id.iv_cover);
            playerContainer = (RelativeLayout) vodItem.findViewById(R.id.item_player_layout);
        }

    }

    /**
     * Adds no click listeners of its own. A tap anywhere on the row goes through the root layout
     * handler in the base holder.
     */
    static class UpOwnerFeedViewRecommend extends UpOwnerFeedViewHolder {
        TextView titleView;
        DYImageView imageView;
        ImageView playIcon;

        public UpOwnerFeedViewRecommend(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.up_owner_item_recommend_title);
            imageView = (DYImageView) itemView.findViewById(R.id.up_owner_item_recommend_image);
            playIcon = (ImageView) itemView.findViewById(R.id.up_owner_item_recommend_play);
        }
    }

}
