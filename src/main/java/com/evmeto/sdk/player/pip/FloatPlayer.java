/*
 * Shows a view as a floating picture-in-picture window through the WindowManager and animates its
 * size between three modes. Position, size and mode are set first; showView then builds the layout
 * params from them and adds the view. Later calls to updatePosition, scaleTo and getPosition work
 * on those same params, so they need showView to have run. removeFloatView takes the window off
 * screen, and clearView drops the view reference so that moves and resizes become no-ops.
 */
package com.evmeto.sdk.player.pip;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.evmeto.lib.dylog.log.StepLog;
import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.lib.utils.DYWindowUtils;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.sdk.player.R;

/**
 * 画中画视图显示控制器
 */
public class FloatPlayer {
    private static final String TAG = "FloatPlayer";

    private WindowManager.LayoutParams layoutParams;
    private Context context;

    private int viewWidth;
    private int viewHeight;
    private View floatView;

    /**
     * Margin added on each side of the scaled view when sizing the window; it is a dip value
     * converted to pixels once, at class load.
     */
    public static final int PADDING = DYDensityUtils.dip2px(6.0F);

    /**
     * Scale used by mode 3; mode 2 sits halfway between 1 and this value.
     */
    private float maxScale = 1f;
    private float scale = 1f;

    /**
     * Current size mode, 1 to 3 in normal use. It picks the scale through computeScale, and
     * scaleTo compares against it to tell zooming in from zooming out.
     */
    private int mode = 1;
    /**
     * Direction in which stepMode moves the mode. It flips at the ends, so repeated steps go 1, 2,
     * 3, 2, 1, 2.
     */
    private boolean scaleUp = true;

    public FloatPlayer(Context context) {
        this.context = context;
    }

    public void showView(View mFloatView) {
        // Below Android M overlays need no runtime grant. From M on, the window is added only when
        // the overlay permission is held; otherwise nothing happens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            try {
                this.floatView = mFloatView;
                // The params are rebuilt from the stored position, size and scale on every show,
                // so setPosition, setSize and setMode must come before this call.
                updateLayoutParams();

                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    wm.addView(floatView, layoutParams);
                } else {
                    StepLog.info(TAG, "PIP FloatPlayer showFloatView  wm is Null ~");
                }

            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
                ToastUtils.showResId(R.string.pip_no_permission);
            }
        }
    }

    public void setPosition(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public void setSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * Recomputes the scale from the current maxScale at once, so setMaxScale must be called first
     * for modes 2 and 3 to use it. The window itself is not resized here.
     */
    public void setMode(int mode) {
        this.mode = mode;
        scale = computeScale(mode);
    }

    public void setScaleUp(boolean up) {
        scaleUp = up;
    }

    public boolean isScaleUp() {
        return scaleUp;
    }

    public float getScale() {
        return scale;
    }

    public void setMaxScale(float factor) {
        this.maxScale = factor;
    }

    /**
     * Initial window position, read only when showView builds the params. Later moves change the
     * params directly and leave these fields as they were.
     */
    private int posX;
    private int posY;

    private void updateLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // above api26, only type WindowManager.TYPE_APPLICATION_OVERLAY
            // can work
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.alpha = 1.0f;
        // The window is not focusable and not touch-modal, so key input stays with the app beneath
        // it and touches outside it pass through. It also keeps the screen on while shown.
        layoutParams.flags = layoutParams.flags
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = posX;
        layoutParams.y = posY;
        // Example: viewWidth 320 at scale 1.5 gives 480 plus two PADDING.
        layoutParams.width = (int) (viewWidth * scale) + PADDING * 2;
        layoutParams.height = (int) (viewHeight * scale) + PADDING * 2;
    }

    public void removeFloatView() {
        StepLog.info(TAG, "PIP FloatPlayer closeFloatView mFloatView : " + floatView);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.removeView(floatView);
        } else {
            StepLog.info(TAG, "PIP FloatPlayer closeFloatView  wm is Null ~");
        }
    }

    public void clearView() {
        floatView = null;
    }


    /**
     * Moves the window to absolute screen coordinates. It is ignored after clearView, and it does
     * not update posX and posY.
     */
    public void updatePosition(int x, int y) {
        if (floatView != null) {
            layoutParams.x = x;
            layoutParams.y = y;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.updateViewLayout(floatView, layoutParams);
            }
        }
    }

    /**
     * Window center captured when a scale animation starts; every frame re-centers the resized
     * window on it.
     */
    private int centerX;
    private int centerY;

    /**
     * Applies one animation frame. The window is sized to the view scaled by value, plus padding,
     * and x and y are chosen so the window stays centered, except that a growing window stays
     * against a screen edge it already touches.
     */
    private void updateSize(float value, boolean zoomed) {
        if (floatView != null) {
            final int scaledWidth = (int) (viewWidth * value);
            final int scaledHeight = (int) (viewHeight * value);
            layoutParams.width = scaledWidth + PADDING * 2;
            layoutParams.height = scaledHeight + PADDING * 2;

            // Limit for the view's right edge: the screen width minus both paddings.
            int outWidth = DYWindowUtils.getScreenWidth() - PADDING * 2;
            final int maxX = outWidth;
            int left = layoutParams.x;
            int right = layoutParams.x + scaledWidth;

            int x = 0;
            // When growing, a window at the left edge stays at x 0, and one reaching the limit is
            // pinned so its scaled width ends at maxX; otherwise it grows around the center.
            if (zoomed) {
                // 放大，仅向左右移动
                if (left <= 0) {
                    x = 0;
                } else if (right >= maxX) {
                    x = maxX - scaledWidth;
                } else {//中间位置
                    // PADDING is subtracted because the window width is scaledWidth plus two
                    // paddings. For example, centerX 500 and scaledWidth 400 give x = 300 -
                    // PADDING, which puts the window's middle back at 500.
                    x = centerX - scaledWidth / 2 - PADDING;
                }
            } else {
                x = centerX - scaledWidth / 2 - PADDING;
            }

            int y = centerY - scaledHeight / 2 - PADDING;
            Log.e(TAG, "Marlow centerX :" + centerX + "  centerY : " + centerY + " X :" + x + "  Y : " + y);
            // Negative results are clamped to 0 so the window never starts above or left of the
            // screen.
            layoutParams.x = x < 0 ? 0 : x;
            layoutParams.y = y < 0 ? 0 : y;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.updateViewLayout(floatView, layoutParams);
            } else {
                StepLog.info(TAG, "PIP FloatPlayer updateSize  wm is Null ~");
            }
        }
    }

    /**
     * Animates the scale to the target mode's value over 200 ms, and needs showView first because
     * it reads layoutParams. It never changes the stored mode, so zoomed compares the target with
     * whatever setMode or stepMode last stored.
     */
    public void scaleTo(int mode, OnScaleListener listener) {
        float targetScale = computeScale(mode);
        float startScale = this.scale;
        final boolean zoomed = mode > this.mode;

        centerX = layoutParams.x + layoutParams.width / 2;
        centerY = layoutParams.y + layoutParams.height / 2;

        ValueAnimator animator = ValueAnimator.ofFloat(startScale, targetScale);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                updateSize(value, zoomed);
                // scale follows each frame, so getScale returns the in-between value during the
                // animation and the target value at the end.
                scale = value;
                if (listener != null) {
                    listener.onScaleChanged(value);
                }
            }
        });
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Mode 2 gives the midpoint (maxScale 2 gives 1.5), mode 3 gives maxScale, and any other value
     * gives 1.
     */
    private float computeScale(int mode) {
        float scale = 1f;
        if (mode == 2) {
            scale = 1f + (maxScale - 1f) / 2;
        } else if (mode == 3) {
            scale = maxScale;
        }
        return scale;
    }

    /**
     * Reads the live window params, so the result reflects updatePosition and resizes; showView
     * must have run first.
     */
    public Point getPosition() {
        return new Point(layoutParams.x, layoutParams.y);
    }

    public int getMode() {
        return mode;
    }


    /**
     * Moves the given mode one step in the current direction, stores it, and flips scaleUp on
     * reaching 3 or 1. For example, mode 2 with scaleUp true becomes 3 and scaleUp turns false.
     * The scale is not recomputed here.
     */
    public void stepMode(int mode) {
        // 在1到3之间往返切换
        if (scaleUp) {
            mode++;
            if (mode == 3) {
                scaleUp = false;
            }
        } else {
            mode--;
            if (mode == 1) {
                scaleUp = true;
            }
        }
        this.mode = mode;
    }

    public interface OnScaleListener {
        void onScaleChanged(float scale);
    }

}
