/*
 * A rounded card that shows a video's cover image and its formatted duration. The constructor
 * inflates the item layout into the card itself and caches the two child views, and setVideoInfo
 * then fills them from a VideoInfoBean.
 */
package com.dranorex.module.group.vod.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.sdk.player.vod.utils.TimeFormatUtils;
import com.dranorex.api.group.bean.VideoInfoBean;
import com.dranorex.module.group.R;

public class VodItemView extends CardView {

    private DYImageView coverImage;

    private TextView timeText;

    private VideoInfoBean videoInfo;

    public VodItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Using this as the root attaches the layout directly under the card, so it has to run
        // before initViews looks up its children.
        inflate(context, getLayoutRes(), this);
        // With corner-overlap prevention off, CardView adds no inner padding for its rounded
        // corners.
        setPreventCornerOverlap(false);
        initViews();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setRadius(context.getResources().getDimensionPixelSize(R.dimen.cover_radius));
            setElevation(0);
        }
    }

    private int getLayoutRes() {
        return R.layout.group_vod_list_layout;
    }

    private void initViews() {
        coverImage = findViewById(R.id.iv_cover);
        timeText = findViewById(R.id.tv_time);
    }

    public void setVideoInfo(VideoInfoBean videoInfo) {
        this.videoInfo = videoInfo;
        // A null bean is stored, but the views keep whatever they showed before.
        if (this.videoInfo == null) {
            return;
        }
        // Loads the 360 cover URL; below, a duration of 90 is scaled to 90000 before formatting.
        DYImageLoader.getInstance().loadUrl(getContext(), coverImage, videoInfo.cover.getOss360ImgUrl());
        // duration is in seconds, the formatter expects milliseconds
        timeText.setText(TimeFormatUtils.formatTime(Float.valueOf(Float.valueOf(videoInfo.duration) * 1000).intValue()));
    }
}
