/*
 * Builds and shows a share picker dialog for an Activity and hands the actual sharing to a
 * DYShareHandler. A Builder collects the activity, listeners, optional-entry flags, anchor view,
 * share types and media indexes, and build() passes them to the private constructor, which creates
 * the handler. Each showDialog call that finds no visible dialog refills the bean list, either
 * with a default platform set plus the enabled optional entries or with the chosen types, and
 * creates a fresh dialog with the anchor view as its header. Item clicks come back through
 * onShareItemClick, which may dismiss the dialog and then notifies the click listener, while
 * share(...) forwards a bean to the handler.
 */
package com.evmeto.sdk.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.evmeto.sdk.share.listener.DYShareClickListener;
import com.evmeto.sdk.share.listener.DYShareDialogDismissListener;
import com.evmeto.sdk.share.listener.DYShareStatusCallback;
import com.evmeto.sdk.share.listener.OnShareItemClickListener;
import com.evmeto.sdk.share.model.DYShareBean;
import com.evmeto.sdk.share.model.DYShareType;
import com.evmeto.sdk.share.model.DYShareTypeBean;
import com.evmeto.sdk.share.util.DYShareUtils;
import com.evmeto.sdk.share.view.DYShareDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the dialog's item click listener, so every picked entry is routed through
 * onShareItemClick to the caller's DYShareClickListener.
 */
public class DYShareApi implements OnShareItemClickListener {
    private static final String TAG = DYShareApi.class.getName();

    private Activity activity;
    private DYShareHandler handler;

    /**
     * Cleared and refilled each time showDialog creates a dialog, then passed to that new dialog,
     * so it reflects only the most recent dialog's entries.
     */
    private List<DYShareTypeBean> beans;
    private boolean showYuba, showScreenShot, showVideoPublish;
    private boolean showFriends;
    private boolean silent;
    /**
     * show() uses this value, which starts at 1 and changes only through setStyle; the builder's
     * style goes to the handler position instead.
     */
    private int style = 1;
    /**
     * When true, a picked item asks the dialog to close before the click listener is called.
     */
    private boolean dismissOnClick = true;

    private View anchorView;
    /**
     * Null or empty means the default entries are used; otherwise exactly these types, in this
     * order, minus any for which createShareTypeBean returns null.
     */
    private DYShareType[] shareTypes;
    /**
     * Keyed by a share type's shareMedia value; this is the builder's own map object, so entries
     * put through Builder.setMediaIndex appear here.
     */
    private SparseIntArray mediaIndexes;

    private DYShareDialog dialog;
    private DYShareClickListener clickListener;
    private DYShareDialogDismissListener dismissListener;

    /**
     * Called only from Builder.build(); the handler keeps the status callback and a weak reference
     * to the activity, while this object holds the activity directly.
     */
    private DYShareApi(Activity activity, DYShareClickListener clickListener,
                       DYShareStatusCallback statusCallback,
                       DYShareDialogDismissListener dismissListener, boolean showYuba, boolean showScreenShot,
                       boolean showFriends, boolean showVideoPublish, int style,
                       View anchorView, DYShareType[] shareTypes, SparseIntArray mediaIndexes, boolean showToast) {
        this.activity = activity;
        this.clickListener = clickListener;
        this.dismissListener = dismissListener;
        this.showYuba = showYuba;
        this.showScreenShot = showScreenShot;
        this.showFriends = showFriends;
        this.anchorView = anchorView;
        this.shareTypes = shareTypes;
        this.mediaIndexes = mediaIndexes;
        this.showVideoPublish = showVideoPublish;
        beans = new ArrayList<DYShareTypeBean>();
        handler = new DYShareHandler(activity, statusCallback);
        // The builder's style value becomes the handler position, not the dialog layout style kept
        // in the style field.
        handler.setPosition(style);
        handler.setShowToast(showToast);
    }

    /**
     * Uses the silent flag set through setSilent, which is false until set.
     */
    public void share(DYShareBean bean) {
        share(bean, silent);
    }

    public void share(DYShareBean bean, boolean silent) {
        if (handler != null) {
            // Any exception thrown while sharing is logged and swallowed, so the caller gets no
            // error back; outcomes are reported through the status callback.
            try {
                handler.share(bean, silent);
            } catch (Exception e) {
                Log.e(TAG, "share faild:::" + e.getMessage());
            }
        }
    }

    public void show() {
        showDialog(style);
    }

    /**
     * Stores the view for the next dialog and, if a dialog exists, sets it as header now; a null
     * view only clears the field and leaves the existing header as is.
     */
    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        if (dialog != null) {
            if (this.anchorView != null) {
                dialog.setHeaderView(this.anchorView);
            }
        }
    }

    public void showDialog(int style) {
        // Does nothing once the activity is finishing or destroyed, so no window is shown for an
        // activity that is going away.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            // A dialog already on screen is left alone; calling again while it shows changes
            // nothing.
            if (dialog == null || !dialog.isShowing()) {
                // The previous dialog still holds the anchor as its header; clearing it first lets
                // the view be moved into the new dialog below.
                if (dialog != null && anchorView != null) {
                    dialog.clearHeader();
                }
                beans.clear();
                if (shareTypes == null || shareTypes.length == 0) {
                    addDefaultTypes();
                } else {
                    addSelectedTypes();
                }
                dialog = new DYShareDialog(activity, beans);
                dialog.setLayoutStyle(style);
                dialog.setItemClickListener(this);
                dialog.show();
                // Reports each close of this dialog to the dismiss listener, if one was given.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dismissListener != null) dismissListener.onShareDialogDismiss();
                    }
                });
                if (anchorView != null) {
                    // An Android view can have only one parent, so the anchor is removed from
                    // wherever it sits before becoming the header; the cast assumes that parent is
                    // a ViewGroup.
                    ViewParent parent = anchorView.getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).removeView(anchorView);
                    }
                    dialog.setHeaderView(anchorView);
                }
            }
        }
    }

    /**
     * Takes effect on the next show(); a dialog already showing keeps its layout.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Changes only the handler's position value, not the dialog's layout.
     */
    public void setHandlerPosition(int position) {
        if (handler != null) {
            handler.setPosition(position);
        }
    }

    /**
     * Removes the entry keyed by this type's shareMedia, and a missing key is ignored; the share
     * types and dialog entries are not touched.
     */
    public void removeShareType(DYShareType shareType) {
        if (mediaIndexes != null) {
            mediaIndexes.delete(shareType.shareMedia);
        }
    }

    public void clearMediaIndexes() {
        if (mediaIndexes != null) {
            mediaIndexes.clear();
        }
    }

    /**
     * Null or empty input is ignored and keeps the previous selection; otherwise any current
     * dialog is dismissed and dropped, so the next show() builds its entries from the new types.
     */
    public void setShareTypes(DYShareType... types) {
        if (types != null && types.length != 0) {
            shareTypes = types;
            releaseDialog();
        }
    }

    /**
     * Fills beans in a fixed order: the five platform entries first, then friends, Yuba,
     * screenshot and video publish, each only if its flag is set, so with all flags false the
     * dialog gets at most five entries.
     */
    private void addDefaultTypes() {
        //微信
        addBean(DYShareUtils.createShareTypeBean(activity, DYShareType.DY_WEIXIN));
        // 微信朋友圈
        addBean(DYShareUtils.createShareTypeBean(activity, DYShareType.DY_WEIXIN_CIRCLE));
        // 微博
        addBean(DYShareUtils.createShareTypeBean(activity, DYShareType.DY_SINA));
        // qq
        addBean(DYShareUtils.createShareTypeBean(activity, DYShareType.DY_QQ));
        // qq空间
        addBean(DYShareUtils.createShareTypeBean(activity, DYShareType.DY_QZONE));
        // 关注好友
        if (showFriends)
            addBean(DYShareUtils.createShareTypeBean(activity, DYShareType.DY_FRIENDS));
        // 鱼吧
        if (showYuba)
            addBean(DYShareUtils.createShareTypeBean(activity, DYShareType.DY_YUBA));
        // 截屏
        if (showScreenShot)
            addBean(DYShareUtils.createShareTypeBean(activity, DYShareType.DY_SCREEN_SHOT));
        // 发视频
        if (showVideoPublish)
            addBean(DYShareUtils.createShareTypeBean(activity, DYShareType.DY_VIDEO_PUBLISH));
    }

    /**
     * The dialog reference is kept, but the next showDialog still builds a new dialog because this
     * one is no longer showing.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void releaseDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void addSelectedTypes() {
        for (DYShareType type : shareTypes) {
            addBean(DYShareUtils.createShareTypeBean(activity, type));
        }
    }

    /**
     * Skips null beans, so a type that createShareTypeBean cannot build leaves no gap in the list.
     */
    private void addBean(DYShareTypeBean bean) {
        if (bean != null) {
            beans.add(bean);
        }
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }

    /**
     * With no click listener set the click does nothing, not even closing the dialog; otherwise
     * the dialog is asked to close before onShareClick is called.
     */
    @Override
    public void onShareItemClick(DYShareTypeBean bean) {
        if (clickListener != null) {
            if (dismissOnClick) dismiss();
            clickListener.onShareClick(bean.shareType);
        }
    }

    /**
     * Collects settings for build(), with every setter returning the builder so calls chain; unset
     * listeners stay null and unset flags stay false, which hides the optional entries.
     */
    public static class Builder {
        private Activity activity;
        private DYShareStatusCallback statusCallback;
        private DYShareClickListener clickListener;
        private DYShareDialogDismissListener dismissListener;
        private boolean showYuba, showScreenShot, showVideoPublish;
        private boolean showFriends;

        private View anchorView;
        private int style = 0;
        private DYShareType[] shareTypes;
        /**
         * This map object itself is handed to the built DYShareApi, so its removeShareType and
         * clearMediaIndexes calls act on the same map.
         */
        private SparseIntArray mediaIndexes = new SparseIntArray();

        // 是否显示toast
        private boolean showToast = true;

        private boolean enableAnimation = true;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setStatusCallback(DYShareStatusCallback statusCallback) {
            this.statusCallback = statusCallback;
            return this;
        }

        public Builder setClickListener(DYShareClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public Builder setDismissListener(DYShareDialogDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public Builder setShowYuba(boolean showYuba) {
            this.showYuba = showYuba;
            return this;
        }

        public Builder setShowScreenShot(boolean showScreenShot) {
            this.showScreenShot = showScreenShot;
            return this;
        }

        public Builder setShowVideoPublish(boolean showVideoPublish) {
            this.showVideoPublish = showVideoPublish;
            return this;
        }

        public Builder setShowFriends(boolean showFriends) {
            this.showFriends = showFriends;
            return this;
        }

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setShareTypes(DYShareType... types) {
            this.shareTypes = types;
            return this;
        }

        public Builder setAnchorView(View view) {
            this.anchorView = view;
            return this;
        }

        /**
         * Maps the type's shareMedia value to index; setting the same type again overwrites the
         * earlier index.
         */
        public Builder setMediaIndex(DYShareType type, int index) {
            mediaIndexes.put(type.shareMedia, index);
            return this;
        }

        public Builder setShowToast(boolean showToast) {
            this.showToast = showToast;
            return this;
        }

        /**
         * Each call creates a new DYShareApi with its own handler, but all of them share this
         * builder's mediaIndexes map.
         */
        public DYShareApi build() {
            return new DYShareApi(activity, clickListener, statusCallback, dismissListener,
                    showYuba, showScreenShot, showFriends, showVideoPublish, style,
                    anchorView, shareTypes, mediaIndexes, showToast);
        }
    }
}
