// Stands in for EasyFloat (com.github.princekin-f:EasyFloat, not on Maven Central): app-level
// floating windows kept by tag. A float's layout is inflated and added to the window manager as its
// own window; the called members only.
package com.lzf.easyfloat;

import android.animation.Animator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.interfaces.OnInvokeView;

import java.util.HashMap;
import java.util.Map;

public class EasyFloat {
    private static final String DEFAULT_TAG = "default";
    private static final Map<String, View> floats = new HashMap<>();
    private static Application application;
    /**
     * Stored but never read, so isDebug changes nothing here, while EasyFloat uses it to turn on
     * its log output.
     */
    private static boolean debug;

    public static void init(Application app, boolean isDebug) {
        application = app;
        debug = isDebug;
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static boolean appFloatIsShow(String tag) {
        View view = floats.get(tag == null ? DEFAULT_TAG : tag);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static View getAppFloatView(String tag) {
        return floats.get(tag == null ? DEFAULT_TAG : tag);
    }

    public static void dismissAppFloat(Context context, String tag) {
        View view = floats.remove(tag == null ? DEFAULT_TAG : tag);
        if (view != null && view.getWindowToken() != null) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(view);
        }
    }

    public static class Builder {
        private final Activity activity;
        private String tag = DEFAULT_TAG;
        private int layoutId;
        private OnInvokeView invokeView;
        /**
         * Stored but never read. The float is added as a window and stays until it is dismissed,
         * which matches ALL_TIME, the only pattern this stub has.
         */
        private ShowPattern showPattern = ShowPattern.ALL_TIME;
        private boolean dragEnable = true;
        private int gravity = Gravity.LEFT | Gravity.TOP;
        private int x;
        private int y;
        private boolean widthMatch;
        private boolean heightMatch;
        private Animator animator;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setLayout(int layoutId, OnInvokeView invokeView) {
            this.layoutId = layoutId;
            this.invokeView = invokeView;
            return this;
        }

        public Builder setShowPattern(ShowPattern showPattern) {
            this.showPattern = showPattern;
            return this;
        }

        public Builder setDragEnable(boolean dragEnable) {
            this.dragEnable = dragEnable;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setLocation(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder setMatchParent(boolean widthMatch, boolean heightMatch) {
            this.widthMatch = widthMatch;
            this.heightMatch = heightMatch;
            return this;
        }

        public Builder setAppFloatAnimator(Animator animator) {
            this.animator = animator;
            return this;
        }

        public void show() {
            if (appFloatIsShow(tag)) {
                return;
            }
            // Adds the window without checking or requesting the overlay permission, unlike
            // EasyFloat, which asks the user for it first. Without that permission Android refuses
            // the window and addView throws.
            Context context = application != null ? application : activity.getApplication();
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            params.format = PixelFormat.RGBA_8888;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            params.gravity = gravity;
            params.x = x;
            params.y = y;
            params.width = widthMatch ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = heightMatch ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
            final View view = LayoutInflater.from(activity).inflate(layoutId, null);
            if (dragEnable) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    private float lastX, lastY;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            params.x += (int) (event.getRawX() - lastX);
                            params.y += (int) (event.getRawY() - lastY);
                            wm.updateViewLayout(view, params);
                        }
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        return true;
                    }
                });
            }
            wm.addView(view, params);
            floats.put(tag, view);
            if (animator != null) {
                animator.setTarget(view);
                animator.start();
            }
            if (invokeView != null) {
                invokeView.invoke(view);
            }
        }
    }
}
