package com.evmeto.lib.image.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.R;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The app's image view. Fresco loads draw through the inherited drawee hierarchy; for loads that go
 * through Glide, the view keeps the placeholder, failure image, fade duration and scale types given
 * by the same hierarchy attributes in XML (placeholderImage, failureImage, fadeDuration,
 * placeholderImageScaleType, failureImageScaleType, actualImageScaleType).
 */
public class DYImageView extends SimpleDraweeView {

    /**
     * Resource id of the placeholder, 0 when none was set.
     */
    private int placeholderImage;
    /**
     * Resource id of the failure image, 0 when none was set.
     */
    private int failureImage;
    private int fadeDuration = GenericDraweeHierarchyBuilder.DEFAULT_FADE_DURATION;
    // Defaults match Fresco's: placeholder and failure centre-inside, the actual image centre-crop.
    private ImageView.ScaleType placeHolderImageScaleType = ImageView.ScaleType.CENTER_INSIDE;
    private ImageView.ScaleType failureImageScaleType = ImageView.ScaleType.CENTER_INSIDE;
    private ImageView.ScaleType actualImageScaleType = ImageView.ScaleType.CENTER_CROP;

    public DYImageView(Context context) {
        super(context);
    }

    public DYImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public DYImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GenericDraweeHierarchy);
        try {
            placeholderImage = a.getResourceId(R.styleable.GenericDraweeHierarchy_placeholderImage, 0);
            failureImage = a.getResourceId(R.styleable.GenericDraweeHierarchy_failureImage, 0);
            fadeDuration = a.getInt(R.styleable.GenericDraweeHierarchy_fadeDuration, fadeDuration);
            placeHolderImageScaleType = readScaleType(a,
                    R.styleable.GenericDraweeHierarchy_placeholderImageScaleType, placeHolderImageScaleType);
            failureImageScaleType = readScaleType(a,
                    R.styleable.GenericDraweeHierarchy_failureImageScaleType, failureImageScaleType);
            actualImageScaleType = readScaleType(a,
                    R.styleable.GenericDraweeHierarchy_actualImageScaleType, actualImageScaleType);
        } finally {
            a.recycle();
        }
    }

    /**
     * Maps Fresco's scale type enum (see GenericDraweeHierarchy attrs) to ImageView's. "none" and
     * the types ImageView lacks (fitBottomStart) give null; focusCrop is centre-crop around the
     * default centre focus point.
     */
    private static ImageView.ScaleType readScaleType(TypedArray a, int index, ImageView.ScaleType defValue) {
        if (!a.hasValue(index)) {
            return defValue;
        }
        switch (a.getInt(index, -2)) {
            case 0:
                return ImageView.ScaleType.FIT_XY;
            case 1:
                return ImageView.ScaleType.FIT_START;
            case 2:
                return ImageView.ScaleType.FIT_CENTER;
            case 3:
                return ImageView.ScaleType.FIT_END;
            case 4:
                return ImageView.ScaleType.CENTER;
            case 5:
                return ImageView.ScaleType.CENTER_INSIDE;
            case 6:
            case 7:
                return ImageView.ScaleType.CENTER_CROP;
            default:
                return null;
        }
    }

    public int getPlaceholderImage() {
        return placeholderImage;
    }

    public int getFailureImage() {
        return failureImage;
    }

    public int getFadeDuration() {
        return fadeDuration;
    }

    public ImageView.ScaleType getPlaceHolderImageScaleType() {
        return placeHolderImageScaleType;
    }

    public ImageView.ScaleType getFailureImageScaleType() {
        return failureImageScaleType;
    }

    public ImageView.ScaleType getActualImageScaleType() {
        return actualImageScaleType;
    }

    /**
     * Draws the drawable over the whole view. View.setForeground exists only from API 23; before
     * that the drawee hierarchy's overlay layer is used.
     */
    public void setDYForeground(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setForeground(drawable);
        } else {
            getHierarchy().setOverlayImage(drawable);
        }
    }
}
