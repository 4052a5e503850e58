/*
 * Shows a grid for choosing a local video: a fixed film tile at position 0, followed by one tile
 * per LocalVideoModel showing its cover and formatted duration. Positions after the first map to
 * videos.get(position - 1). Taps go to ISelectVideoInterface as onFilmClick, or as onVideoSelected
 * with that tile's video. Tiles are sized once, when a holder is created, from the screen width.
 */
package com.evmeto.tribe.module.publish.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.tribe.module.publish.R;
import com.evmeto.tribe.module.publish.bean.LocalVideoModel;
import com.evmeto.tribe.module.publish.utils.VideoUtils;

import java.util.List;

/**
 * 视频选择 adapter
 */

public class VideoGridAdapter extends RecyclerView.Adapter {

    public static final int TYPE_FILM = 1;
    public static final int TYPE_VIDEO = 2;

    /**
     * May be null, in which case the grid shows only the film tile.
     */
    private List<LocalVideoModel> videos = null;
    private ISelectVideoInterface selectListener;

    public VideoGridAdapter(List<LocalVideoModel> videos) {
        this.videos = videos;
    }

    public void setSelectListener(ISelectVideoInterface listener) {
        this.selectListener = listener;
    }

    /**
     * Keeps a reference to the caller's list rather than copying it, then redraws every tile.
     */
    public void setVideos(List<LocalVideoModel> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FILM) {
            FilmHolder holder = new FilmHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_video_film_item, null, false));

            return holder;
        } else {
            VideoHolder holder = new VideoHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_video_select_item, null, false));

            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_VIDEO) {
            // Shifts by one because position 0 is the film tile; position 1 shows videos.get(0).
            final LocalVideoModel video = videos.get(position - 1);
            //封面图，时长
            DYImageLoader.getInstance().loadUrl(
                    holder.itemView.getContext(),
                    ((VideoHolder) holder).coverView,
                    VideoUtils.toFileUrl(video.getVideoPath()));
            ((VideoHolder) holder).durationView.setText(VideoUtils.formatDurationMillis(video.getDuration()));
            // video is final and captured here, so a tap reports the video bound to this holder at
            // that moment.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener != null) {
                        selectListener.onVideoSelected(video);
                    }
                }
            });
        } else if (getItemViewType(position) == TYPE_FILM) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener != null) {
                        selectListener.onFilmClick();
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_FILM : TYPE_VIDEO;
    }

    @Override
    public int getItemCount() {
        // One more than the video count, to make room for the film tile; an empty or null list
        // gives 1.
        return videos != null ? videos.size() + 1 : 1;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        DYImageView coverView;
        TextView durationView;

        VideoHolder(View view) {
            super(view);
            coverView = (DYImageView) view.findViewById(R.id.video_cover);
            durationView = (TextView) view.findViewById(R.id.video_duration);
            // Each square's side is a third of what remains after subtracting dip2px(20f) from the
            // screen width. If that call returns 60 on a 1080 px screen, the side is (1080 - 60) /
            // 3 = 340. The cast requires the cover's parent to be a FrameLayout, because its
            // params are read as FrameLayout.LayoutParams.
            int width = (getScreenWidth(view.getContext()) - DYDensityUtils.dip2px(20f)) / 3;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) coverView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = width;
            coverView.setLayoutParams(layoutParams);
        }
    }

    class FilmHolder extends RecyclerView.ViewHolder {
        ImageView filmView;

        FilmHolder(View view) {
            super(view);
            filmView = (ImageView) view.findViewById(R.id.video_film);
            // Uses the same sizing as the video tiles, so the film tile matches them in the grid.
            int width = (getScreenWidth(view.getContext()) - DYDensityUtils.dip2px(20f)) / 3;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) filmView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = width;
            filmView.setLayoutParams(layoutParams);
        }
    }

    public interface ISelectVideoInterface {
        void onFilmClick();

        void onVideoSelected(LocalVideoModel selected);
    }
}
