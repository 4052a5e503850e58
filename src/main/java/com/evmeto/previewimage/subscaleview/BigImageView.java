/*
 * Frame that shows one image through one of two inflated children: an image loader view for GIFs
 * and bitmaps, or a subsampling zoom view for still image files. Each setter makes one child
 * visible and hides the other. isZoomedIn and recycle read that visibility to tell which child is
 * active. For still files the initial scale comes from PreviewImageUtil, and both maximum zoom and
 * double-tap zoom are set to twice that value.
 */
package com.evmeto.previewimage.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.previewimage.PreviewImageUtil;
import com.evmeto.sdk.image.preview.R;
import com.orhanobut.logger.MasterLog;

import java.io.File;

public class BigImageView extends FrameLayout {


    private SubsamplingScaleImageView bigView;
    private DYImageView gifView;

    /**
     * Stays -1 until a still file is shown; it then holds the fitted scale used to open the image
     * and to size the zoom limits.
     */
    private float scale = -1f;

    public BigImageView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public BigImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BigImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.yb_image_big_image, this);
        gifView = (DYImageView) findViewById(R.id.gif_iv);
        bigView = (SubsamplingScaleImageView) findViewById(R.id.big_iv);
    }

    /**
     * True only when the zoom view is active and its scale differs from the origin scale by 0.01
     * or more; for example 1.0 against 1.005 counts as not zoomed.
     */
    public boolean isZoomedIn() {
        return gifView.getVisibility() != VISIBLE && bigView.getVisibility() == VISIBLE
                && !(Math.abs(bigView.getScale() - bigView.getmOriginScale()) < 0.01);
    }

    public void setGifImageUrl(String url) {
        if (url != null) {
            gifView.setVisibility(VISIBLE);
            bigView.setVisibility(GONE);
            DYImageLoader.getInstance().loadGif(getContext(), gifView, url);
        }
    }

    /**
     * Bitmaps go to the loader view as a foreground drawable rather than to the zoom view, so
     * isZoomedIn returns false while one is shown.
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            gifView.setVisibility(VISIBLE);
            bigView.setVisibility(GONE);
            gifView.setDYForeground(new BitmapDrawable(bitmap));
        }
    }

    public void setImageFile(File file, boolean isGif) {
        MasterLog.g(BigImageView.class.toString(), "setImageURL");
        if (file != null) {
            if (isGif) {
                gifView.setVisibility(VISIBLE);
                bigView.setVisibility(GONE);
                String fileUri = Uri.fromFile(file).toString();
                DYImageLoader.getInstance().loadGif(getContext(), gifView, fileUri);
            } else {
                bigView.setVisibility(VISIBLE);
                gifView.setVisibility(GONE);
                // Example: a returned scale of 0.5 opens the image at 0.5 anchored at the
                // top-left, with max and double-tap zoom at 1.0.
                scale = PreviewImageUtil.getScaleForFile(file.getAbsolutePath(), this);
                bigView.setImage(ImageSource.uri(file.getAbsolutePath()), new ImageViewState(scale, new PointF(0, 0), 0));
                bigView.setMaxScale(scale * 2);
                bigView.setDoubleTapZoomScale(scale * 2);
            }
        }
    }

    /**
     * Forwards the listener to both children so it still works after switching between them; the
     * frame itself gets no listener.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        gifView.setOnClickListener(l);
        bigView.setOnClickListener(l);
    }

    @Override
    public void setOnLongClickListener(@Nullable View.OnLongClickListener l) {
        gifView.setOnLongClickListener(l);
        bigView.setOnLongClickListener(l);
    }

    /**
     * Only the zoom view is recycled, and only while it is visible.
     */
    public void recycle() {
        if (bigView.getVisibility() == VISIBLE) {
            bigView.recycle();
        }
    }
}
