/*
 * Lets a user pick a ban length for the account passed in the launching Intent, then sends a ban
 * request for it. start packs an AccountBannedBean under "account_banned", and onCreate reads it
 * back in initData. onDeleteClick then binds the views, fills in avatar, name and group, and
 * builds the duration dialog. Choosing a dialog entry stores banDuration and restyles the submit
 * button. The submit click calls submitBan only when both the bean and a duration are present, and
 * a successful reply closes the screen.
 */
package com.evmeto.comment.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evmeto.comment.R;
import com.evmeto.comment.bean.AccountBannedBean;
import com.evmeto.comment.bean.ApiPBProto;
import com.evmeto.comment.data.http.ApiHelper;
import com.evmeto.comment.data.http.retrofit.CommonCallback;
import com.evmeto.comment.data.http.retrofit.RetrofitHelper;
import com.evmeto.comment.module.HeaderHelper;
import com.evmeto.comment.utils.DialogUtil;
import com.evmeto.previewimage.module_image_preview.widget.ActionSelectorDialog;
import com.evmeto.comment.widget.ToastDialog;
import com.evmeto.previewimage.imageload.ImageLoaderHelper;
import com.evmeto.previewimage.imageload.view.ImageLoaderView;
import com.evmeto.ybtoast.ToastUtils;
import com.google.protobuf.ByteString;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AccountBannedActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * data
     */
    private List<String> durations;
    /**
     * Null when the Intent carries no "account_banned" extra; the header views are then left
     * unfilled and submitting does nothing.
     */
    private AccountBannedBean bannedBean;

    /**
     * view
     */
    private ActionSelectorDialog durationDialog;
    private ImageLoaderView iconView;
    private TextView nameView;
    private TextView bannedTimeView;
    private TextView groupNameView;
    private TextView submitView;

    /**
     * Stays null until a dialog entry is picked, which keeps a submit click from sending a request
     * before a duration is chosen.
     */
    private ApiPBProto.BanDurationType banDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_activity_account_banned);
        // initData must run first, because onDeleteClick builds the dialog from durations and
        // reads bannedBean.
        initData();
        onDeleteClick();
    }

    private void onDeleteClick() {
        setStatusBar(this, 0, true);
        /*account info*/
        iconView = (ImageLoaderView) findViewById(R.id.banned_user_icon);
        nameView = (TextView) findViewById(R.id.banned_user_name);
        bannedTimeView = (TextView) findViewById(R.id.banned_time);
        groupNameView = (TextView) findViewById(R.id.banned_area);

        /*submit button*/
        submitView = (TextView) findViewById(R.id.bt_banned_submit);
        submitView.setClickable(false);
        // The button starts with the grey background; the dialog listener swaps in the orange one
        // once a non-empty entry is chosen.
        submitView.setBackground(ContextCompat.getDrawable(this, R.drawable.comment_bg_corners_999));

        submitView.setOnClickListener(this);
        ((TextView) findViewById(R.id.comment_toolbar_title)).setText("账号封禁");
        findViewById(R.id.comment_toolbar_back).setOnClickListener(this);
        bannedTimeView.setOnClickListener(this);
        initDurationDialog();

        if (bannedBean != null) {
            ImageLoaderHelper.with(this).load(bannedBean.avatar).into(iconView);
            nameView.setText(bannedBean.nickname);
            // The group label keeps its layout text when groupName is null or empty.
            if (!TextUtils.isEmpty(bannedBean.groupName)) {
                groupNameView.setText(bannedBean.groupName);
            }
        }
    }


    private void initData() {
        // The order of this array must match the position switch in the dialog listener, so the
        // third entry (position 2) becomes ONE_WEEK.
        durations = Arrays.asList(getResources().getStringArray(R.array.yb_account_banned_time_action_list));
        bannedBean = getIntent().getParcelableExtra("account_banned");
    }

    private void initDurationDialog() {
        durationDialog = new ActionSelectorDialog(this, R.style.yb_setting_dialog, durations, R.color.orange_ff7700);
        durationDialog.setOnMenuSelectListener(new ActionSelectorDialog.OnMenuSelectListener() {
            @Override
            public void onMenuSelect(View view, int position, String menu) {
                // An empty entry leaves the label and button untouched, but the switch below still
                // records its duration.
                if (!TextUtils.isEmpty(menu)) {
                    bannedTimeView.setText(menu);
                    bannedTimeView.setTextColor(ContextCompat.getColor(AccountBannedActivity.this, R.color.gray_333333));
                    submitView.setClickable(true);
                    submitView.setBackground(ContextCompat.getDrawable(AccountBannedActivity.this, R.drawable.comment_bg_corners_ff7700));
                }
                // Positions outside 0 to 4 match no case and keep the previous banDuration.
                switch (position) {
                    case 0:
                        banDuration = ApiPBProto.BanDurationType.ONE_HOUR;
                        break;
                    case 1:
                        banDuration = ApiPBProto.BanDurationType.ONE_DAY;
                        break;
                    case 2:
                        banDuration = ApiPBProto.BanDurationType.ONE_WEEK;

                        break;
                    case 3:
                        banDuration = ApiPBProto.BanDurationType.ONE_MONTH;

                        break;
                    case 4:
                        banDuration = ApiPBProto.BanDurationType.FOREVER;

                        break;

                }

                durationDialog.cancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.banned_time) {
            // The isShowing check stops repeated taps from showing the dialog again while it is
            // open.
            if (durationDialog != null && !durationDialog.isShowing()) {
                durationDialog.show();
            }
        } else if (id == R.id.comment_toolbar_back) {
            finish();
        } else if (id == R.id.bt_banned_submit) {
            if (bannedBean != null && banDuration != null) {
                submitBan();
            }
        }

    }

    private void submitBan() {
        // The loading dialog is dismissed in both callbacks, so every reply clears it.
        final ToastDialog dialog = DialogUtil.showLoadingDialog(this);
        ApiPBProto.BanReq.Builder builder = ApiPBProto.BanReq.newBuilder();
        builder.setDurationType(banDuration);
        builder.setUid(bannedBean.bannedUid);
        // The request carries only the chosen duration and the banned user's uid.
        ApiPBProto.BanReq req = builder.build();

        Map<String, String> headers = new HeaderHelper().buildHeaders("cmt/ban");
        ApiHelper helper = RetrofitHelper.createProtoRetrofit().create(ApiHelper.class);
        helper.banAccount(headers, req).enqueue(new CommonCallback<ApiPBProto.CommonRsp>() {
            @Override
            public void onSuccess(ByteString byteString) {
                dialog.dismiss();
                ToastUtils.show("封禁成功");
                // Closing goes through the overridden finish, so the close animation plays when
                // animations are enabled.
                AccountBannedActivity.this.finish();

            }

            @Override
            public void onFailure(int code, String errorMessage) {
                dialog.dismiss();
                // On failure the screen stays open with the chosen duration, so the user can
                // submit again.
                ToastUtils.show("封禁失败");
            }
        });
    }

    /**
     * initData reads the bean back under the same "account_banned" key, so the two keys must stay
     * equal.
     */
    public static void start(Context context, AccountBannedBean banBean) {
        Intent intent = new Intent(context, AccountBannedActivity.class);
        intent.putExtra("account_banned", banBean);
        context.startActivity(intent);
    }
}
