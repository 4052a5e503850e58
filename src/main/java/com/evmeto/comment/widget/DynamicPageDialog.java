/*
 * Shows a bottom sheet of actions for a post or comment (reply, report, delete, three ban options,
 * cancel), with an optional title showing a name and parsed content. setPermissions and
 * setTitleInfo must run before the first show, since onCreate reads them once to decide which rows
 * and title are visible. Every row click is turned into a fixed integer tag for the
 * SettingDialogItemClickListener. Any key release while the dialog is showing cancels it.
 */
package com.evmeto.comment.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmeto.comment.R;
import com.evmeto.comment.widget.spannable.ContentManager;
import com.evmeto.comment.widget.spannable.widget.SpannableTextView;

/**
 * des 评论、帖子通用dialog 信息展示
 */

public class DynamicPageDialog extends AlertDialog implements View.OnClickListener {
    private Context context;
    private SettingDialogItemClickListener itemClickListener;
    private boolean isOwnPost;
    private boolean canDelete;
    private boolean canBan;
    private boolean showTitle = false;
    private String titleName;
    private String titleContent;

    public DynamicPageDialog(Context context, int themeResId) {
        // 指定窗体主题
        super(context, themeResId);
        this.context = context;
    }

    /**
     * 权限配置
     *
     * @param canDelete 是否有删帖权限
     * @param canBan    是否有封号权限
     * @param isOwnPost 自己的贴子
     */
    public void setPermissions(boolean canDelete, boolean canBan, boolean isOwnPost) {
        // Read only in initViews during onCreate, so later calls do not change the rows already
        // shown.
        this.canDelete = canDelete;
        this.canBan = canBan;
        this.isOwnPost = isOwnPost;
    }


    /**
     * @param showTitle 标题是否显示
     * @param nickName  标题名称
     * @param title     标题内容
     */
    public void setTitleInfo(boolean showTitle, String nickName, String title) {
        // Also read once in onCreate. titleContent goes through ContentManager's parser before
        // display.
        this.showTitle = showTitle;
        this.titleName = nickName;
        this.titleContent = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window gravity, width and animation are applied before the content view is set.
        applyWindowStyle();
        initViews();
    }

    private void initViews() {
        LinearLayout mRootView = (LinearLayout) View.inflate(context, R.layout.comment_dynaimc_dialog, null);
        LinearLayout answerView = mRootView.findViewById(R.id.answer_view);
        LinearLayout reportView = mRootView.findViewById(R.id.report_view);
        LinearLayout delView = mRootView.findViewById(R.id.del_view);
        LinearLayout banView = mRootView.findViewById(R.id.ban_view);
        LinearLayout banDel7View = mRootView.findViewById(R.id.ban_del_7_view);
        LinearLayout banDelV = mRootView.findViewById(R.id.ban_del_view);
        LinearLayout cancelView = mRootView.findViewById(R.id.cancel_view);
        LinearLayout title = mRootView.findViewById(R.id.title);
        TextView titleName_v = mRootView.findViewById(R.id.title_name);
        SpannableTextView titleContent_v = mRootView.findViewById(R.id.title_content);
        // 自己的贴子或有删帖权限才显示删除；非自己的贴子才显示举报，有封号权限时显示封号
        answerView.setVisibility(View.VISIBLE);

        delView.setVisibility(View.GONE);
        // Delete shows for the user's own post or when canDelete is set. Example: isOwnPost false
        // and canDelete true still shows it.
        if (isOwnPost || canDelete) {
            delView.setVisibility(View.VISIBLE);
        }

        banView.setVisibility(View.GONE);
        banDel7View.setVisibility(View.GONE);
        banDelV.setVisibility(View.GONE);
        // All three ban rows appear or hide together, only for someone else's post when canBan is
        // set. Own posts never show them, even with canBan.
        if (!isOwnPost) {
            if (canBan) {
                banView.setVisibility(View.VISIBLE);
                banDel7View.setVisibility(View.VISIBLE);
                banDelV.setVisibility(View.VISIBLE);
            }
        }

        reportView.setVisibility(View.GONE);
        // Report is offered only for posts that are not the user's own.
        if (!isOwnPost) {
            reportView.setVisibility(View.VISIBLE);
        }

        if (showTitle) {
            title.setVisibility(View.VISIBLE);
            titleName_v.setText(titleName);
            titleContent_v.setContent(ContentManager.getInstance().with(context).parse(titleContent, true));
        } else {
            title.setVisibility(View.GONE);
        }

        answerView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        delView.setOnClickListener(this);
        banView.setOnClickListener(this);
        banDel7View.setOnClickListener(this);
        banDelV.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // Set as the whole content view, replacing the AlertDialog's default layout.
        setContentView(mRootView);

    }


    private void applyWindowStyle() {
        Window window = getWindow();
        if (window != null) {
            // Slides in with this animation, pinned to the bottom edge at full screen width.
            window.setWindowAnimations(R.style.yb_setting_dialog_anim);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setTitle("");
            window.setAttributes(layoutParams);
        }
    }


    @Override
    public void onClick(View v) {
        // Tags are fixed: reply 0, report 1, delete 2, ban 3, ban_del_7_view 4, ban_del_view 5,
        // cancel 6. The dialog does not dismiss itself on any of them, so the listener must be set
        // before the dialog is shown.
        if (v.getId() == R.id.answer_view) {
            itemClickListener.onItemClick(0);
        } else if (v.getId() == R.id.report_view) {
            itemClickListener.onItemClick(1);
        } else if (v.getId() == R.id.del_view) {
            itemClickListener.onItemClick(2);
        } else if (v.getId() == R.id.ban_view) { // 封号
            itemClickListener.onItemClick(3);
        } else if (v.getId() == R.id.ban_del_7_view) {
            itemClickListener.onItemClick(4);
        } else if (v.getId() == R.id.ban_del_view) {
            itemClickListener.onItemClick(5);
        } else if (v.getId() == R.id.cancel_view) {
            itemClickListener.onItemClick(6);
        }
    }

    public void setItemClickListener(SettingDialogItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * 显示时按键抬起即关闭弹窗
     */
    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Key-up of any key cancels the dialog and consumes the event. Key-down events and events
        // while hidden go to the default handling.
        if (isShowing() && event.getAction() == KeyEvent.ACTION_UP) {
            this.cancel();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Receives the tags 0–6 that onClick assigns to each row.
     */
    public interface SettingDialogItemClickListener {
        void onItemClick(int tag);
    }
}
