/*
 * Renders the activity's decor view into an ARGB_8888 bitmap and opens ShareWebWindow with that
 * picture as the preview. The window offers only the listed platforms, and its share bean is built
 * from ScreenShareInfo. release() recycles the bitmap and forgets the activity, after which
 * start() returns without doing anything.
 */
package com.evmeto.sdk.sharebridge.screenshare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evmeto.sdk.sharebridge.ShareActivityBean;
import com.evmeto.sdk.sharebridge.ShareWebWindow;

/**
 * Screenshot share: draws what the activity shows into a picture and opens the share panel with
 * that picture and the page's screenshot title, description and link.
 */
public class H5CaptureManager {

    /** 微信好友, 微信朋友圈, QQ空间, 新浪微博, QQ好友 */
    private static final String[] PLATFORMS = {ShareWebWindow.PLATFORM_CODE_1, ShareWebWindow.PLATFORM_CODE_2,
            ShareWebWindow.PLATFORM_CODE_3, ShareWebWindow.PLATFORM_CODE_4, ShareWebWindow.PLATFORM_CODE_5};

    private Activity activity;
    private final ScreenShareInfo info;
    private Bitmap capture;

    public H5CaptureManager(Activity activity, ScreenShareInfo info) {
        this.activity = activity;
        this.info = info;
    }

    public void start() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View content = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero size. A view not yet laid out, at 0x0, therefore
        // yields a 1x1 bitmap.
        int width = Math.max(content.getWidth(), 1);
        int height = Math.max(content.getHeight(), 1);
        capture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(capture));

        ShareActivityBean bean = new ShareActivityBean();
        bean.title = info.title;
        bean.content = info.description;
        bean.link_url = info.link;
        ShareWebWindow window = new ShareWebWindow(activity, null);
        window.setShareBean(bean);
        window.setPreviewImage(capture);
        window.showWithPlatforms(PLATFORMS);
    }

    public void release() {
        if (capture != null) {
            // Recycling frees the pixels the preview draws from, so release() belongs after the
            // share window is done with the image.
            capture.recycle();
            capture = null;
        }
        activity = null;
    }
}
