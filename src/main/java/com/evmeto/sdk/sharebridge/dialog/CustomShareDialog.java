/*
 * A fragment dialog that previews a share to one picked user before sending. newInstance packs the
 * user avatar and name and the content icon, title and type into arguments. onCreate reads these
 * back into fields, and bindViews looks up the layout views and fills them. showDialog shows it
 * only on a live FragmentActivity where it is not already added.
 */
package com.evmeto.sdk.sharebridge.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.sdk.libsharebridge.R;
import com.orhanobut.logger.MasterLog;

import tv.douyu.lib.ui.dialog2.InputFragmentDialog;

public class CustomShareDialog extends InputFragmentDialog {

    public static final String KEY_USER_ICON = "userIcon";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_INFO_ICON = "infoIcon";
    public static final String KEY_INFO_TITLE = "infoTitle";
    public static final String KEY_INFO_TYPE = "infoType";

    private String userIconUrl;
    private String userName;
    private String infoIconUrl;
    private String infoTitle;
    private String infoType; // 2:视频
    private DYImageView headerIconView;
    private TextView userNameView;
    private DYImageView infoIconView;
    private TextView infoTitleView;
    private ImageView coverView;

    /**
     * The values travel as fragment arguments rather than fields, so they are restored if the
     * fragment is recreated. "content" is set under a key this class does not declare.
     */
    public static CustomShareDialog newInstance(String userIcon, String userName, String infoIcon, String infoTitle, String infoType) {
        Bundle args = new Bundle();
        args.putString("content", "发送给");
        args.putString(KEY_USER_ICON, userIcon);
        args.putString(KEY_USER_NAME, userName);
        args.putString(KEY_INFO_ICON, infoIcon);
        args.putString(KEY_INFO_TITLE, infoTitle);
        args.putString(KEY_INFO_TYPE, infoType);
        CustomShareDialog fragment = new CustomShareDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each field is null when its key was never put or was put with a null value.
        Bundle bundle = getArguments();
        userIconUrl = bundle.getString(KEY_USER_ICON);
        userName = bundle.getString(KEY_USER_NAME);
        infoIconUrl = bundle.getString(KEY_INFO_ICON);
        infoTitle = bundle.getString(KEY_INFO_TITLE);
        infoType = bundle.getString(KEY_INFO_TYPE);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // Views are looked up in rootView, which is inflated from the layout given by getLayoutId,
        // and are filled right after the lookup.
        headerIconView = (DYImageView) rootView.findViewById(R.id.icon_header);
        userNameView = (TextView) rootView.findViewById(R.id.user_name);
        infoIconView = (DYImageView) rootView.findViewById(R.id.icon_info);
        infoTitleView = (TextView) rootView.findViewById(R.id.info_title);
        coverView = (ImageView) rootView.findViewById(R.id.video_cover);

        fillViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_input_layout;
    }

    private void fillViews(){
        // Both images load by URL through DYImageLoader into the looked-up DYImageViews.
        DYImageLoader.getInstance().loadUrl(context, headerIconView, this.userIconUrl);
        userNameView.setText(userName);
        DYImageLoader.getInstance().loadUrl(context, infoIconView, this.infoIconUrl);
        infoTitleView.setText(infoTitle);
        // TextUtils.equals accepts null, so a null type hides the cover, as any type other than
        // "2" does.
        if(TextUtils.equals(infoType, "2")){
            coverView.setVisibility(View.VISIBLE);
        } else {
            coverView.setVisibility(View.GONE);
        }
    }


    public void showDialog(Context context, final String tag) {
        // Any other kind of context is silently ignored, and so is an activity that is finishing
        // or destroyed.
        if (context instanceof FragmentActivity) {
            if (((FragmentActivity) context).isFinishing() || ((FragmentActivity) context).isDestroyed()) {
                return;
            }
            FragmentActivity activity = (FragmentActivity) context;
            try {
                // An already added dialog is logged rather than shown a second time; exceptions
                // thrown by show are caught and printed.
                if (!this.isAdded()) {
                    show(activity.getFragmentManager(), tag);
                } else {
                    MasterLog.f("isAdded(): " + this.isAdded() + " getActivity(): " + activity);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
