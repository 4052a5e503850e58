package com.dranorex.module.msgcenter.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dranorex.module.msgcenter.api.MessageCenterApi;
import com.dranorex.module.msgcenter.bean.MsgNumBean;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.sdk.user.UserInfoManger;
import com.evmeto.sdk.user.UserKit;
import com.evmeto.sdk.user.callback.DefaultUserStateInterface;
import com.evmeto.tribe.module.setting.R;

import java.util.List;

/**
 * The message center entry of the home header: an icon with the unread count (GET /v1/msg/number)
 * as a badge, hidden at zero and while no user is logged in. It loads when attached and again on
 * login; a logout hides the badge.
 */
public class MessageEntryView extends FrameLayout {

    /**
     * Message status asked for: unread.
     */
    private static final String STATUS_UNREAD = "0";

    private final TextView countView;

    private final DefaultUserStateInterface userStateListener = new DefaultUserStateInterface() {
        @Override
        public void onLogin() {
            loadUnreadCount();
        }

        @Override
        public void onLogout() {
            showCount(0);
        }
    };

    public MessageEntryView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_message_entry, this, true);
        countView = findViewById(R.id.msg_entry_count);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        UserKit.addStateListener(userStateListener);
        loadUnreadCount();
    }

    @Override
    protected void onDetachedFromWindow() {
        UserKit.removeStateListener(userStateListener);
        super.onDetachedFromWindow();
    }

    /**
     * Asks the server for the unread numbers of each message kind and shows their sum.
     */
    public void loadUnreadCount() {
        if (!UserInfoManger.getInstance().isLoggedIn()) {
            showCount(0);
            return;
        }
        ServiceGenerator.createHostService(MessageCenterApi.class)
                .getMsgNumbers(STATUS_UNREAD)
                .subscribe(new APISubscriber<List<MsgNumBean>>() {
                    @Override
                    public void onNext(List<MsgNumBean> numbers) {
                        long total = 0;
                        if (numbers != null) {
                            for (MsgNumBean number : numbers) {
                                total += number.value;
                            }
                        }
                        showCount(total);
                    }

                    @Override
                    protected void onError(int code, String msg, Throwable t) {
                        // The badge keeps what it showed.
                    }
                });
    }

    private void showCount(long count) {
        countView.setText(String.valueOf(count));
        countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
