/*
 * Shows one tile for a post's video. When a LocalVideoModel is set, the tile shows the video's
 * cover with delete and play buttons; when it is null, the tile is an add tile. setVideo swaps the
 * model and redraws, and each tap is forwarded to the IVideoPublishClick given to the constructor.
 * Tile sizes are recomputed from the screen width on every bind.
 */
package com.evmeto.tribe.module.publish.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.tribe.module.publish.R;
import com.evmeto.tribe.module.publish.bean.LocalVideoModel;

/**
 * 视频的adapter 用于封装功能
 */

public class PublishVideoAdapter extends RecyclerView.Adapter {
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_ADD = 1;

    /**
     * Null means no video is chosen. getItemViewType reads this field to pick the tile kind.
     */
    private LocalVideoModel video;

    private IVideoPublishClick clickListener;

    public PublishVideoAdapter(LocalVideoModel video, IVideoPublishClick listener) {
        this.video = video;
        this.clickListener = listener;
    }

    public void setVideo(LocalVideoModel video) {
        this.video = video;
        notifyDataSetChanged();
    }

    public LocalVideoModel getVideo() {
        return this.video;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_VIDEO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_item, parent, false);
            holder = new VideoViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_add_image_item, parent, false);
            holder = new AddViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).bind(position);
        } else if (holder instanceof AddViewHolder) {
            ((AddViewHolder) holder).bind(position);
        }
    }

    @Override
    public int getItemCount() {
        // The list always has exactly one row; only that row's type changes.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return video != null ? TYPE_VIDEO : TYPE_ADD;
    }

    class AddViewHolder extends RecyclerView.ViewHolder {
        DYImageView addImageView;

        AddViewHolder(View view) {
            super(view);
            addImageView = (DYImageView) view.findViewById(R.id.publish_add_view_item);
        }

        /**
         * Makes the add tile a square one third of the screen width, so a 1080 px screen gives 360
         * by 360. The method writes into the view's existing layout params, which exist because
         * onCreateViewHolder inflates with the parent.
         */
        void bind(final int position) {
            int width = itemView.getContext().getResources().getDisplayMetrics().widthPixels;
            int itemSize = width / 3;

            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = itemSize;
            layoutParams.height = itemSize;
            itemView.setLayoutParams(layoutParams);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onAddClick();
                    }
                }
            });
        }
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        DYImageView coverView;
        ImageView deleteView;
        ImageView playView;

        VideoViewHolder(View view) {
            super(view);
            coverView = (DYImageView) view.findViewById(R.id.publish_image_view_item);
            deleteView = (ImageView) view.findViewById(R.id.publish_video_item_delete);
            playView = (ImageView) view.findViewById(R.id.publish_video_item_play);
        }

        void bind(final int position) {
            // The cover is loaded from the video's own path through DYImageLoader.
            DYImageLoader.getInstance().loadUrl(itemView.getContext(), coverView, video.getVideoPath());

            // Height is one third of the screen width, and width is that value times 16/10 using
            // integer arithmetic. A 1080 px screen gives a height of 360 and a width of 360 * 16 /
            // 10 = 576.
            int width = itemView.getContext().getResources().getDisplayMetrics().widthPixels;
            int itemWidth = width / 3;
            int itemHeight = itemWidth;
            itemWidth = itemWidth * 16 / 10;

            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            itemView.setLayoutParams(layoutParams);

            // Delete and play are separate tap targets; this holder sets no handler on the tile
            // body itself.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onDeleteClick();
                    }
                }
            });

            playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onPlayClick();
                    }
                }
            });
        }
    }

    /**
     * Callbacks for the three tap targets. The adapter only forwards taps and does not itself
     * clear or set the video.
     */
    public interface IVideoPublishClick {
        void onDeleteClick();

        void onPlayClick();

        void onAddClick();
    }
}
