/*
 * Provides a base DialogFragment that fills the window, anchors its content to the bottom, can
 * hide the system bars and can play a window animation. Its show and dismiss wrappers swallow
 * fragment-state errors instead of throwing. Subclasses supply the layout through getLayoutRes.
 * onCreateView inflates that layout, routes taps on its root to onOutsideClick and configures the
 * window from the immersive, animated and animationStyle fields. Those fields are set through
 * chainable setters and take effect only when onCreateView runs, so they must be set before the
 * dialog is shown.
 */
package com.evmeto.tribe.module.publish.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evmeto.tribe.module.publish.R;
import com.orhanobut.logger.MasterLog;

public abstract class BaseDialog extends DialogFragment {
    private static final String TAG = "BaseDialog";

    private boolean immersive = true;
    private boolean animated = true;
    private int animationStyle = R.style.DialogAnimation_Vertical;
    private OnDialogDismiss dismissListener;

    /**
     * Attached to the root of the inflated layout, so taps that no child view consumes reach
     * onOutsideClick.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onOutsideClick();
        }
    };

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle must run before super.onCreateDialog builds the dialog, or the no-frame style
        // and theme are not applied.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PublishBaseDialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @LayoutRes
    public abstract int getLayoutRes(boolean immersive);

    protected void onOutsideClick() {
        dismissSafely();
    }

    /**
     * The cast to T is unchecked: chaining works for any BaseDialog subtype, but assigning the
     * result to the wrong type fails with a ClassCastException at the call site.
     */
    public <T extends BaseDialog> T setImmersive(boolean immersive) {
        this.immersive = immersive;
        return (T) this;
    }

    public <T extends BaseDialog> T setAnimationEnabled(boolean animated) {
        this.animated = animated;
        return (T) this;
    }

    public <T extends BaseDialog> T setDimAmount2(float amount) {
        // This only takes effect once the dialog exists; called earlier, it does nothing but still
        // returns this.
        if (null != getDialog() && getDialog().getWindow() != null) {
            getDialog().getWindow().setDimAmount(amount);
        }
        return (T) this;
    }

    public <T extends BaseDialog> T setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
        return (T) this;
    }

    /**
     * 安全地显示弹层
     *
     * @param context 上下文
     * @param tag     区别ID
     */
    public void showSafely(Context context, String tag) {
        // Anything other than a live FragmentActivity is silently ignored, and an already added
        // dialog is only logged. Exceptions from show, such as a call made after state is saved,
        // are printed rather than thrown.
        if (context instanceof FragmentActivity && !((FragmentActivity) context).isFinishing() && !((FragmentActivity) context).isDestroyed()) {
            FragmentActivity activity = (FragmentActivity) context;
            try {
                if (!isAdded()) {
                    show(activity.getSupportFragmentManager(), tag);
                } else {
                    MasterLog.f(TAG, "isAdded(): " + isAdded() + " getActivity(): " + activity);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 安全地移除弹层
     */
    public void dismissSafely() {
        try {
            if (null != getFragmentManager()) {
                // Allowing state loss avoids the exception that dismiss throws after
                // onSaveInstanceState. With no fragment manager the fragment is not attached, so
                // nothing is done.
                dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(getLayoutRes(immersive), container, false);
        if (null != layout) {
            layout.setOnClickListener(clickListener);
        }
        // DialogFragment creates the dialog before inflating its view, so getDialog is available
        // here.
        Window window = getDialog().getWindow();
        if (null != window) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.BOTTOM);
            // 沉浸
            if (immersive) {
                // If the system bars reappear, this listener hides them again.
                window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        applyImmersiveFlags();
                    }
                });
                applyImmersiveFlags();
            }
            // 动画
            if (animated) {
                window.setWindowAnimations(animationStyle);
            }
        }
        return layout;
    }

    protected void applyImmersiveFlags() {
        if (null != getDialog()) {
            Window window = getDialog().getWindow();
            // flags starts at a fixed fallback value and is replaced by the named immersive set on
            // KitKat and newer.
            int flags = 1798;
            if (null != window && null != window.getDecorView()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                // A change made here can fire the visibility listener, which calls back into this
                // method; the equality check makes that second call do nothing.
                if (window.getDecorView().getSystemUiVisibility() != flags) {
                    window.getDecorView().setSystemUiVisibility(flags);
                }
            }
        }
    }

    public boolean isImmersive() {
        return immersive;
    }

    public boolean isShowing2() {
        return null != getDialog() && getDialog().isShowing();
    }

    public void setOnDialogDismissListener(OnDialogDismiss listener) {
        this.dismissListener = listener;
    }

    @CallSuper
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // @CallSuper makes subclass overrides call this method, so a registered listener is
        // notified after the framework's own dismissal handling.
        if (null != dismissListener) {
            dismissListener.onDismissed();
        }
    }
}
