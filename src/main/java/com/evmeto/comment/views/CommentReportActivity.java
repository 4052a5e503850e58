/*
 * Shows a report screen for a user, comment or reply, and sends the chosen reason to a server. The
 * static start method checks login and passes the avatar, name, title, target id and source
 * through Intent extras. onCreate reads these back into fields, fills the header views and makes
 * this activity the click listener for every control. Five radio buttons act as one toggleable
 * choice held in selectedReason, and the submit button's background shows whether a reason is
 * chosen. Submitting builds a protobuf request whose type comes from source, enqueues it through
 * Retrofit and closes the screen on success.
 */
package com.evmeto.comment.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeto.comment.CommentManager;
import com.evmeto.comment.R;
import com.evmeto.comment.bean.ApiPBProto;
import com.evmeto.comment.data.LoginUserManager;
import com.evmeto.comment.data.http.ApiHelper;
import com.evmeto.comment.data.http.retrofit.CommonCallback;
import com.evmeto.comment.data.http.retrofit.RetrofitHelper;
import com.evmeto.comment.module.HeaderHelper;
import com.evmeto.comment.utils.ToastUtil;
import com.evmeto.comment.widget.spannable.widget.SpannableTextView;
import com.evmeto.previewimage.imageload.ImageLoaderHelper;
import com.evmeto.previewimage.imageload.view.ImageLoaderView;
import com.evmeto.ybutil.YbNetUtil;
import com.google.protobuf.ByteString;

import java.util.Map;

public class CommentReportActivity extends BaseFragmentActivity implements View.OnClickListener {


    /**
     * Values for the source extra. submitReport maps 1, 2 and 3 to the USER, COMMENT and REPLY
     * report types by number.
     */
    public static final int SOURCE_USER = 1;
    public static final int SOURCE_COMMENT = 2;
    public static final int SOURCE_REPLY = 3;

    private ImageLoaderView userIcon;
    private TextView userNameView;
    private SpannableTextView titleText;
    private RadioButton reasonButton1;
    private RadioButton reasonButton2;
    private RadioButton reasonButton3;
    private RadioButton reasonButton4;
    private RadioButton reasonButton5;
    private ImageView backButton;
    private TextView submitButton;

    private int source;
    private String userAvatar = "";
    private String userName = "";
    private String userTitle = "";

    /**
     * 0 means no reason is chosen, and 1 to 5 match the five radio buttons and are sent as the
     * request's reason. Passing 6 to setSelectedReason resets this to 0.
     */
    private int selectedReason = 0;
    private String targetId = "";

    /**
     * Opens the screen only when a user is logged in; otherwise it calls
     * CommentManager.requestLogin and starts nothing. FLAG_ACTIVITY_NEW_TASK lets context be a
     * non-activity context, which startActivity would otherwise reject.
     */
    public static void start(Context context, int source, String userAvatar, String userName, String userTitle, String id) {
        if (LoginUserManager.getInstance().isLogin()) {
            Intent intent = new Intent(context, CommentReportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("user_avatar", userAvatar);
            intent.putExtra("user_name", userName);
            intent.putExtra("user_title", userTitle);
            intent.putExtra("source", source);
            intent.putExtra("id", id);
            context.startActivity(intent);
        } else {
            CommentManager.requestLogin();
        }
    }

    /**
     * The order matters: extras must be read before initViews copies them into the header views,
     * and views must be found before bindListeners attaches listeners to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_activity_report);
        onDeleteClick();
        initViews();
        bindListeners();

    }

    /**
     * Copies the launch extras into fields. getStringExtra returns null for a missing key, which
     * replaces the "" defaults, and source falls back to 0 when absent.
     */
    private void onDeleteClick() {
        userAvatar = getIntent().getStringExtra("user_avatar");
        userName = getIntent().getStringExtra("user_name");
        userTitle = getIntent().getStringExtra("user_title");
        targetId = getIntent().getStringExtra("id");
        source = getIntent().getIntExtra("source", 0);
    }

    private void initViews() {
        setStatusBar(this, 0, true);
        userIcon = findViewById(R.id.report_user_icon);
        userNameView = findViewById(R.id.report_user_name);
        titleText = findViewById(R.id.report_text_tittle);
        reasonButton1 = findViewById(R.id.report_btn_1);
        reasonButton2 = findViewById(R.id.report_btn_2);
        reasonButton3 = findViewById(R.id.report_btn_3);
        reasonButton4 = findViewById(R.id.report_btn_4);
        reasonButton5 = findViewById(R.id.report_btn_5);
        backButton = findViewById(R.id.comment_toolbar_back);
        ((TextView) findViewById(R.id.comment_toolbar_title)).setText("举报");
        submitButton = findViewById(R.id.report_submit);

        // 上面那个部分
        ImageLoaderHelper.with(this).load(userAvatar).into(userIcon);
        userNameView.setText(userName);
        titleText.setContent(userTitle);
        // Caps the reported title text at five lines so long content does not push the reasons off
        // screen.
        titleText.setMaxLines(5);
    }

    /**
     * All seven controls share this activity's onClick, which dispatches on the clicked view's id.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        reasonButton1.setOnClickListener(this);
        reasonButton2.setOnClickListener(this);
        reasonButton3.setOnClickListener(this);
        reasonButton4.setOnClickListener(this);
        reasonButton5.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each reason branch works as a toggle. A RadioButton stays checked when tapped again, so
        // tapping the selected one unchecks it explicitly, sets the comment_bg_corners_999
        // background and clears the choice through code 6. Tapping another unchecks the other
        // four, sets comment_bg_corners_f70 and stores its number. For example, with
        // selectedReason 2, tapping button 2 gives 0, and tapping button 4 unchecks 1, 2, 3 and 5
        // and gives 4.
        int id = v.getId();
        if (id == R.id.report_btn_1) {
            if (selectedReason == 1) {
                reasonButton1.setChecked(false);
                submitButton.setBackground(getResources().getDrawable(R.drawable.comment_bg_corners_999));
                setSelectedReason(6);
            } else {
                reasonButton2.setChecked(false);
                reasonButton3.setChecked(false);
                reasonButton4.setChecked(false);
                reasonButton5.setChecked(false);
                submitButton.setBackground(getResources().getDrawable(R.drawable.comment_bg_corners_f70));
                setSelectedReason(1);
            }

        } else if (id == R.id.report_btn_2) {
            if (selectedReason == 2) {
                reasonButton2.setChecked(false);
                submitButton.setBackground(getResources().getDrawable(R.drawable.comment_bg_corners_999));
                setSelectedReason(6);
            } else {
                reasonButton1.setChecked(false);
                reasonButton3.setChecked(false);
                reasonButton4.setChecked(false);
                reasonButton5.setChecked(false);
                submitButton.setBackground(getResources().getDrawable(R.drawable.comment_bg_corners_f70));
                setSelectedReason(2);
            }
        } else if (id == R.id.report_btn_3) {
            if (selectedReason == 3) {
                reasonButton3.setChecked(false);
                submitButton.setBackground(getResources().getDrawable(R.drawable.comment_bg_corners_999));
                setSelectedReason(6);
            } else {
                reasonButton1.setChecked(false);
                reasonButton2.setChecked(false);
                reasonButton4.setChecked(false);
                reasonButton5.setChecked(false);
                submitButton.setBackground(getResources().getDrawable(R.drawable.comment_bg_corners_f70));
                setSelectedReason(3);
            }
        } else if (id == R.id.report_btn_4) {
            if (selectedReason == 4) {
                reasonButton4.setChecked(false);
                submitButton.setBackground(getResources().getDrawable(R.drawable.comment_bg_corners_999));
                setSelectedReason(6);
            } else {
                reasonButton1.setChecked(false);
                reasonButton2.setChecked(false);
                reasonButton3.setChecked(false);
                reasonButton5.setChecked(false);
                submitButton.setBackground(getResources().getDrawable(R.drawable.comment_bg_corners_f70));
                setSelectedReason(4);
            }
        } else if (id == R.id.report_btn_5) {
            if (selectedReason == 5) {
                reasonButton5.setChecked(false);
                submitButton.setBackground(getResources().getDrawable(R.drawable.comment_bg_corners_999));
                setSelectedReason(6);
            } else {
                reasonButton1.setChecked(false);
                reasonButton2.setChecked(false);
                reasonButton3.setChecked(false);
                reasonButton4.setChecked(false);
                submitButton.setBackground(getResources().getDrawable(R.drawable.comment_bg_corners_f70));
                setSelectedReason(5);
            }
        } else if (id == R.id.comment_toolbar_back) {
            finish();
        } else if (id == R.id.report_submit) {
            // With no reason chosen, submit only shows a toast. With a reason but no connection,
            // it shows the retry message and sends nothing.
            if (selectedReason == 0) {
                ToastUtil.showToast(this, "请选择", Toast.LENGTH_SHORT);

            } else {
                // 调接口,可以成功接口就直接进行finish()
                if (YbNetUtil.isConnected()) {
                    submitReport(selectedReason);
                } else {
                    ToastUtil.showToastRes(this, R.string.yuba_no_connect_retry_after, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * The reason is sent as stored, from 1 to 5. The request carries targetId from the launch
     * extras.
     */
    private void submitReport(int selectedReason2) {
        final ApiPBProto.ReportReq.Builder builder = ApiPBProto.ReportReq.newBuilder();
        builder.setId(targetId);
        builder.setReason(selectedReason2);

        // The type is set only for source 1, 2 or 3. Any other value, such as 0 when the extra was
        // missing, leaves the builder's type unset.
        if (source == 2) {
            builder.setType(ApiPBProto.ReportType.COMMENT);
        } else if (source == 3) {
            builder.setType(ApiPBProto.ReportType.REPLY);
        } else if (source == 1) {
            builder.setType(ApiPBProto.ReportType.USER);
        }
        ApiPBProto.ReportReq commonReq = builder.build();
        // Headers are built for the "cmt/report" path and passed with the request to the report
        // call.
        Map<String, String> header = new HeaderHelper().buildHeaders("cmt/report");
        // enqueue runs the call asynchronously, and the callback decides the outcome. The screen
        // stays open until a success arrives.
        RetrofitHelper.createProtoRetrofit().create(ApiHelper.class).report(header, commonReq).enqueue(new CommonCallback<ApiPBProto.CommonRsp>() {


            @Override
            public void onSuccess(ByteString byteString) {
                ToastUtil.showToast(CommentReportActivity.this, "举报成功", Toast.LENGTH_SHORT);
                finish();
            }


            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.showToast(CommentReportActivity.this, "网络连接异常", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Turns a click code into selectedReason. Codes 1 to 5 are stored as they are, 6 clears the
     * value to 0, and any other value leaves the current selection unchanged.
     */
    private void setSelectedReason(int i) {
        switch (i) {
            case 1:
                selectedReason = 1;
                break;
            case 2:
                selectedReason = 2;
                break;
            case 3:
                selectedReason = 3;
                break;
            case 4:
                selectedReason = 4;
                break;
            case 5:
                selectedReason = 5;
                break;
            case 6:
                selectedReason = 0;
                break;
            default:
                break;
        }

    }

}
