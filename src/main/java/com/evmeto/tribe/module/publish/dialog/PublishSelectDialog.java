/*
 * Shows a bottom sheet with video and picture choices that opens the publish flow through the
 * router-provided publish module, either for a group or in general. An optional group id, name and
 * joined flag arrive as fragment arguments and are read in onViewCreated. Those values decide
 * which provider method is called. Choosing an option needs a logged-in user, and the sheet closes
 * only after the provider is found.
 */
package com.evmeto.tribe.module.publish.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.sdk.user.UserInfoManger;
import com.evmeto.tribe.module.publish.R;
import com.dranorex.api.publish.IModulePublishProvider;


public class PublishSelectDialog extends BaseDialog implements View.OnClickListener {

    public static final String KEY_GID = "gid";
    public static final String KEY_GNAME = "gname";
    public static final String KEY_IS_JOIN = "is_join";

    private String gid;
    private String gname;
    private boolean isJoin = false;

    private LinearLayout videoLayout;
    private LinearLayout picLayout;
    private ImageView closeIcon;

    /**
     * With no arguments, gid and gname stay null, so navigateToPublish takes the non-group path.
     */
    public static PublishSelectDialog newInstance() {
        PublishSelectDialog publishSelectDialog = new PublishSelectDialog();
        return publishSelectDialog;
    }

    public static PublishSelectDialog newInstance(String gid, String gname, boolean isJoin) {
        PublishSelectDialog publishSelectDialog = new PublishSelectDialog();
        Bundle args = new Bundle();
        args.putString(KEY_GID, gid);
        args.putString(KEY_GNAME, gname);
        args.putBoolean(KEY_IS_JOIN, isJoin);
        publishSelectDialog.setArguments(args);
        return publishSelectDialog;
    }

    @Override
    public int getLayoutRes(boolean immersive) {
        return R.layout.dialog_publish_select;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (null != window) {
            // Runs after BaseDialog.onCreateView has made the window full screen, replacing that
            // with full width and a fixed 211dp height at the bottom.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DYDensityUtils.dip2px(211f));
            window.setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog already exists once the view is created, so the 0.5 dim amount takes effect.
        setDimAmount2(0.5f);
        bindViews(view);
        loadArguments();
    }

    // 点击dialog周围地方，不关闭dialog
    @Override
    protected void onOutsideClick() {
    }

    /**
     * The layout must contain all three ids; otherwise findViewById returns null and setting the
     * listener throws.
     */
    private void bindViews(View view) {
        videoLayout = (LinearLayout) view.findViewById(R.id.publish_video);
        picLayout = (LinearLayout) view.findViewById(R.id.publish_pic);
        closeIcon = (ImageView) view.findViewById(R.id.icon_publish_select_close);

        videoLayout.setOnClickListener(this);
        picLayout.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }

    private void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            gid = arguments.getString(KEY_GID);
            gname = arguments.getString(KEY_GNAME);
            isJoin = arguments.getBoolean(KEY_IS_JOIN, false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Video maps to type 2 and picture to type 1, while the close icon only dismisses.
        if (id == R.id.publish_video) {
            navigateToPublish(2);
        } else if (id == R.id.publish_pic) {
            navigateToPublish(1);
        } else if (id == R.id.icon_publish_select_close) {
            dismissSafely();
        }
    }

    private void navigateToPublish(int type) {
        // When no user is logged in, a toast is shown and the sheet stays open.
        if (!UserInfoManger.getInstance().isLoggedIn()) {
            ToastUtils.show("请先登录");
            return;
        }
        IModulePublishProvider publishProvider = DYRouter.getInstance().navigation(IModulePublishProvider.class);
        if (null != publishProvider) {
            // Both gid and gname must be non-empty to publish into the group; if either is
            // missing, the plain typed entry is used.
            if (!TextUtils.isEmpty(gid) && !TextUtils.isEmpty(gname)) {
                publishProvider.openPublishForGroup(getActivity(), type, gid, gname, isJoin);
            } else {
                publishProvider.openPublishWithType(getActivity(), type);
            }
            // Because dismissal happens only here, a null provider leaves the sheet open and
            // nothing happens.
            dismissSafely();
        }
    }
}
