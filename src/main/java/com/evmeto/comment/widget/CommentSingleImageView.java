/*
 * Shows a single image inside a fixed-size container, with a GIF badge that can be toggled. The
 * constructors inflate the layout and convert the two box sizes from dp to pixels once.
 * setDirection then resizes both the container and the image view for a tall or a wide box, setGif
 * toggles the badge, and setIcon hands a URL to the image loader.
 */
package com.evmeto.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evmeto.comment.R;
import com.evmeto.previewimage.imageload.ImageLoaderHelper;
import com.evmeto.previewimage.imageload.view.ImageLoaderView;
import com.evmeto.ybutil.YbScreenUtil;

/**
 * <p>
 * 显示单图
 */

public class CommentSingleImageView extends RelativeLayout {

    private ImageLoaderView loaderView;
    private ImageView gifMark;
    private RelativeLayout mainView;
    private Context context;

    /**
     * Tall box is 174×231 dp and wide box is 231×174 dp, the same two numbers swapped. They are
     * converted to pixels in initView.
     */
    private int normalWidth, normalHeight;      //竖图尺寸
    private int altWidth, altHeight;            //横图尺寸

    public CommentSingleImageView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public CommentSingleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public CommentSingleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.comment_single_img, null);
        addView(view);
        mainView = view.findViewById(R.id.image_main_view);
        gifMark = view.findViewById(R.id.gif_mark);
        loaderView = view.findViewById(R.id.sdk_default_item_image_single_v);

        normalWidth = YbScreenUtil.dp2px(174f);
        normalHeight = YbScreenUtil.dp2px(231f);
        altWidth = YbScreenUtil.dp2px(231f);
        altHeight = YbScreenUtil.dp2px(174f);
    }

    // 按方向切换图片容器尺寸
    public void setDirection(boolean isHalf) {
        // Clears every child, then re-adds only mainView once its new size is set, so the inflated
        // wrapper view is not kept.
        removeAllViews();

        LayoutParams mainParams = (LayoutParams) mainView.getLayoutParams();
        ViewGroup.LayoutParams loadParams = loaderView.getLayoutParams();

        // true picks the tall 174×231 dp box, false the wide 231×174 dp one. The container and the
        // image view always get the same size.
        if (isHalf) {
            mainParams.width = normalWidth;
            mainParams.height = normalHeight;
            loadParams.width = normalWidth;
            loadParams.height = normalHeight;
        } else {
            mainParams.width = altWidth;
            mainParams.height = altHeight;
            loadParams.width = altWidth;
            loadParams.height = altHeight;
        }

        loaderView.setLayoutParams(loadParams);
        mainView.setLayoutParams(mainParams);
        addView(mainView);
    }

    public void setGif(boolean isGif) {
        gifMark.setVisibility(isGif ? VISIBLE : GONE);
    }

    /**
     * Uses the context kept at construction. The image is placed into loaderView at whatever size
     * the last setDirection call gave it.
     */
    public void setIcon(String url) {
        ImageLoaderHelper.with(context).load(url)
                .into(loaderView);
    }

}
