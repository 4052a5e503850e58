/*
 * Shows one shared-content panel in a chat room by inflating a ViewStub on first use and animating
 * the panel's height. show() ignores a repeated content id, picks a target height from the content
 * type and gets a view holder from ShareContentFactory. It then either expands from zero or first
 * collapses the current panel to a 24dp strip and swaps the content in the collapse callback.
 * reset() removes the old view and releases its holder, while the close button and hide() clear
 * everything without animation. As a LifecycleObserver it forwards resume and stop events to the
 * current holder.
 */
package com.evmeto.tribe.chatroom.share.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.lib.utils.DYWindowUtils;
import com.evmeto.tribe.chatroom.R;
import com.evmeto.tribe.chatroom.bean.ChatMsgShareBean;
import com.evmeto.tribe.chatroom.share.bean.ShareBean;
import com.evmeto.tribe.chatroom.share.view.ShareContentFactory;
import com.evmeto.tribe.chatroom.share.view.ShareViewHolder;
import com.orhanobut.logger.MasterLog;

public class ShareContentManager implements LifecycleObserver {

    /**
     * Called by animateCollapse when the collapse ends, so the content swap waits until the shrink
     * has finished.
     */
    interface AnimateCallback {
        void onComplete();
    }

    /**
     * Guards inflateViews, since a ViewStub can be inflated only once.
     */
    private boolean inflated = false;
    private View parentView;
    private TextView closeView;
    private ConstraintLayout container;
    private FrameLayout holder;
    /**
     * A single object shared by both animators, which write heights into it and reapply it to the
     * container.
     */
    private ViewGroup.LayoutParams layoutParams;

    /**
     * currentHeight and targetHeight are the start and end values of the next expand animation.
     */
    private int currentHeight;
    private int targetHeight;
    private int pictureHeight;
    private int collapsedHeight;
    private int largeHeight;
    /**
     * Holds the id of the content on screen; reset sets it to null, which lets the same id be
     * shown again after hide.
     */
    private String currentContentId;

    private ShareViewHolder viewHolder;
    private ShareContentFactory factory;

    public ShareContentManager(View view) {
        parentView = view;
        factory = new ShareContentFactory(view.getContext());
        // The grid height is 63dp plus one square cell (the same width formula as
        // SharePictureListAdapter) plus the 24dp strip; on a 1080px screen at 3px per dp that is
        // 189 + 348 + 72 = 609px.
        pictureHeight = DYDensityUtils.dip2px(63.0F) + (DYWindowUtils.getScreenWidth() - DYDensityUtils.dip2px(12.0F)) / 3 + DYDensityUtils.dip2px(24.0F);
        // The large height is a 16:9 box across the screen plus 24dp; a 1080px-wide screen at 3px
        // per dp gives 607 + 72 = 679px.
        largeHeight = DYWindowUtils.getScreenWidth() * 9 / 16 + DYDensityUtils.dip2px(24.0F);
        collapsedHeight = DYDensityUtils.dip2px(24.0F);
    }

    private void inflateViews() {
        if (!inflated) {
            ViewStub stub = parentView.findViewById(R.id.chatRoom_share_viewStub);
            container = (ConstraintLayout) stub.inflate();
            layoutParams = container.getLayoutParams();
            closeView = container.findViewById(R.id.share_close);
            holder = container.findViewById(R.id.share_holder);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
            inflated = true;
        }
    }

    public void show(ChatMsgShareBean bean) {
        inflateViews();

        // If the content id matches the one showing, nothing happens.
        if (!TextUtils.equals(currentContentId, bean.contentId)) {
            // The container's height is read only while content is attached; on the first show or
            // after hide, the animation starts from 0.
            if (holder != null && holder.getChildCount() > 0) {
                currentHeight = container.getLayoutParams().height;
            } else {
                currentHeight = 0;
            }

            // Any other type leaves targetHeight at its previous value.
            if (TextUtils.equals(bean.type, ShareBean.TYPE_GRID)) {
                targetHeight = pictureHeight;
            } else if (TextUtils.equals(bean.type, ShareBean.TYPE_LARGE)) {
                targetHeight = largeHeight;
            }

            final ShareViewHolder newHolder = factory.getHolder(bean);
            // Returning here keeps the old content on screen, although currentHeight and
            // targetHeight have already been overwritten.
            if (newHolder == null) {
                return;
            }

            // Visible content first collapses to the strip; the callback then swaps the content
            // and expands from collapsedHeight, which onAnimationEnd stored in currentHeight.
            if (currentHeight > 0) {
                animateCollapse(new AnimateCallback() {
                    @Override
                    public void onComplete() {
                        reset();
                        viewHolder = newHolder;
                        addContent(viewHolder.getView(), viewHolder.getBean().contentId);
                        animateExpand();
                    }
                });
            } else {
                // reset hides the container, and the expand update listener makes it visible again
                // once the height goes above 0.
                reset();
                viewHolder = newHolder;
                addContent(viewHolder.getView(), viewHolder.getBean().contentId);
                animateExpand();
            }
        }
    }


    private void reset() {
        if (holder != null && holder.getChildCount() > 0) {
            holder.removeAllViews();
        }
        if (viewHolder != null) {
            viewHolder.release();
        }
        if (container != null) {
            container.setVisibility(View.GONE);
        }
        currentContentId = null;
    }

    private void addContent(View contentView, String contentId) {
        // Playback starts only after the view is attached, and the id is recorded last so show()
        // can skip repeats.
        holder.addView(contentView);
        if (viewHolder != null) {
            viewHolder.startPlayback();
        }
        currentContentId = contentId;
    }

    public void hide() {
        // The height in layoutParams is left as it is; the next show() finds no children and
        // expands from 0.
        targetHeight = 0;
        reset();
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    private void animateExpand() {
        ValueAnimator animator = new ValueAnimator();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.height = (Integer) animation.getAnimatedValue();
                MasterLog.g("onAnimationUpdate", "layoutParams.height = " + layoutParams.height);
                if (container != null) {
                    container.setLayoutParams(layoutParams);
                    if (layoutParams.height > 0) {
                        container.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                MasterLog.g("onAnimationUpdate", "onAnimationStart");
            }
        });
        animator.setIntValues(currentHeight, targetHeight);
        // The duration is two thirds of a millisecond per pixel, so expanding from 0 to 609px
        // takes 406ms.
        animator.setDuration(Math.abs(2 * (targetHeight - currentHeight) / 3));
        animator.start();
    }

    private void animateCollapse(final AnimateCallback callback) {
        ValueAnimator animator = new ValueAnimator();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.height = (Integer) animation.getAnimatedValue();
                MasterLog.g("onAnimationUpdate", "layoutParams.height = " + layoutParams.height);
                if (container != null) {
                    container.setLayoutParams(layoutParams);
                    if (layoutParams.height > 0) {
                        container.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                currentHeight = collapsedHeight;
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                MasterLog.g("onAnimationUpdate", "onAnimationStart");
            }
        });
        animator.setIntValues(currentHeight, collapsedHeight);
        // The duration is half a millisecond per pixel of shrink; going from 609 to 72 gives |-537
        // / 2| = 268ms after integer truncation.
        animator.setDuration(Math.abs((collapsedHeight - currentHeight) / 2));
        animator.start();
    }

    /**
     * Runs only once this manager is registered with a Lifecycle, and does nothing until a holder
     * exists.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (viewHolder != null) {
            viewHolder.onStart();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        if (viewHolder != null) {
            viewHolder.onResume();
        }
    }


    /**
     * Forwards to the holder's onPause without removing views or clearing any state.
     */
    public void release() {
        if (viewHolder != null) {
            viewHolder.onPause();
        }
    }
}
