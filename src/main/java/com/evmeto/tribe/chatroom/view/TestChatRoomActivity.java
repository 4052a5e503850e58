/*
 * Standalone screen that shows the chat room layout with empty member and message lists, a fixed
 * title and a working exit button, with no presenter, login or input handling. It sets up the same
 * layout managers, adapters and decorations as the chat room screen, so the layout can be viewed
 * on its own.
 */
package com.evmeto.tribe.chatroom.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evmeto.tribe.chatroom.R;
import com.evmeto.tribe.chatroom.view.adapter.MemberAdapter;
import com.evmeto.tribe.chatroom.view.adapter.MsgAdapter;
import com.evmeto.tribe.chatroom.view.adapter.decoration.MemberItemDecoration;
import com.evmeto.tribe.chatroom.view.adapter.decoration.MsgItemDecoration;
import com.orhanobut.logger.MasterLog;

public class TestChatRoomActivity extends AppCompatActivity {
    /**
     * The log tag reuses the chat room screen's name, so logs from both screens appear under the
     * same tag.
     */
    private static final String TAG = "ChatRoomActivity";
    private View exitButton;
    private TextView titleText;
    private RecyclerView memberList;
    private RecyclerView messageList;
    private MemberAdapter memberAdapter;
    private MsgAdapter messageAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去除标题
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // 去除 Activity 在顶部的“电池、信号”那一栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The window feature and fullscreen flags above are set before super.onCreate and
        // setContentView, because a window feature can only be requested before content is added.
        super.onCreate(savedInstanceState);
        MasterLog.g(TAG, "ChatRoomActivity onCreate");
        setContentView(R.layout.chat_room_activity);
        initViews();
    }

    private void initViews() {
        exitButton = findViewById(R.id.chat_room_exit);
        titleText = findViewById(R.id.chat_room_title);
        titleText.setText("地表最强");

        memberList = findViewById(R.id.chat_room_member_rv);
        messageList = findViewById(R.id.chat_room_msg_rv);

        LinearLayoutManager memberLayoutManager = new LinearLayoutManager(this);
        memberLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        memberList.setLayoutManager(memberLayoutManager);

        memberAdapter = new MemberAdapter();
        memberList.setAdapter(memberAdapter);
        memberList.addItemDecoration(new MemberItemDecoration());

        LinearLayoutManager messageLayoutManager = new LinearLayoutManager(this);
        messageLayoutManager.setOrientation(RecyclerView.VERTICAL);
        messageList.setLayoutManager(messageLayoutManager);

        // The message adapter gets no share-click listener here, unlike in
        // ChatRoomActivity.initView.
        messageAdapter = new MsgAdapter();
        messageList.setAdapter(messageAdapter);
        messageList.addItemDecoration(new MsgItemDecoration());

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        onInitDone();
    }

    private void onInitDone() {

    }
}
