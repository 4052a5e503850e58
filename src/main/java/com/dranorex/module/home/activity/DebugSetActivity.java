/*
 * A developer settings screen whose controls are all wired in onCreate. The IM default-user toggle
 * writes to DYKV, and the chat room button opens a room by id. The timeout button patches a static
 * config field through reflection, so the change lasts only until the process ends. The
 * environment radio group and the RN debug-tool switch write to the private "DebugSp" preferences
 * and then end the process after 500 ms.
 */
package com.dranorex.module.home.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evmeto.commentbridge.router.ICommentNetProvider;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.lib.utils.DYNumberUtils;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.home.R;
import com.evmeto.sdk.user.UserInfoManger;
import com.evmeto.sdk.user.UserKit;
import com.evmeto.tribe.api.chatroom.IModuleChatRoomApi;

import java.lang.reflect.Field;

public class DebugSetActivity extends AppCompatActivity {
    public static final String DEBUG_ENVIRONMENTAL = "DEBUG_ENVIRONMENTAL";

    private RadioGroup radioGroup;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_set);
        ToggleButton testImDefaultUser = findViewById(R.id.test_im_use_default);
        radioGroup = findViewById(R.id.change_dev_environment_group);
        // The toggle starts from the stored value, false if never set, and each change is written
        // back under the same key.
        testImDefaultUser.setChecked(DYKV.getDefault().getBoolean("IMUseDefaultUser", false));
        testImDefaultUser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DYKV.getDefault().putBooleanAlt("IMUseDefaultUser", isChecked);

            }
        });

        findViewById(R.id.chatRoomTest_gotoChatroom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field falls back to a fixed room id. When no chat room module is
                // routed, nothing happens and the screen stays open.
                final EditText editText = (EditText) findViewById(R.id.chatRoomTest_IDInputEdit);
                String inputId = editText.getText().toString();
                IModuleChatRoomApi api = DYRouter.getInstance().navigation(IModuleChatRoomApi.class);
                if (api != null) {
                    api.openChatRoom(DebugSetActivity.this, TextUtils.isEmpty(inputId)
                            ? "1002001"
                            : inputId, "TribeChatroom");
                    finish();
                }


            }
        });

        TextView loginStatus = (TextView)findViewById(R.id.test_login_state);
        // The login state is read once at creation and is not refreshed while this screen stays
        // open.
        loginStatus.setText(UserInfoManger.getInstance().isLoggedIn()?"已登录":"未登录");

        findViewById(R.id.chatRoomTest_modifyIntervalBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText editText = (EditText) findViewById(R.id.chatRoomTest_modifyInterval);
                String text = editText.getText().toString();
                // Non-numeric or non-positive input yields an interval of 0 or less, so the update
                // is skipped; for example, 5 minutes gives 5 * 60 * 1000 = 300000 ms.
                int minute = DYNumberUtils.parseInt(text, 0);
                long interval = minute * 60 * 1000L;
                if (interval > 0) {
                    // Overwrite the static ChatRoomConfig.SESSION_TIMEOUT_MS via reflection
                    try {
                        // Any lookup or access failure, such as a missing class or field, is
                        // caught and reported with a failure toast.
                        Class cls = Class.forName("com.evmeto.tribe.chatroom.constant.ChatRoomConfig");
                        java.lang.reflect.Field mf = cls.getDeclaredField("SESSION_TIMEOUT_MS");
                        mf.setAccessible(true);
                        // Because the field is static, the object argument passed to setLong is
                        // ignored.
                        mf.setLong(cls, interval);
                        ToastUtils.show("修改成功");
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show("修改失败");
                    }
                }
            }
        });

        final SharedPreferences prefs = DYEnvConfig.application.getSharedPreferences("DebugSp", Context.MODE_PRIVATE);
        // This value is captured once here, and the listener below compares against it, not
        // against the last saved mode.
        final int runMode = prefs.getInt("run_mode", 0);
        // Mode 3 selects trunk, 1 selects live, and 0 or any other value falls back to release.
        if (runMode == 3) {
            radioGroup.check(R.id.trunk);
        } else if(runMode == 1){
            radioGroup.check(R.id.live);
        }else {
            radioGroup.check(R.id.release);
        }
        // The initial check above runs before this listener is attached, so showing the saved mode
        // does not trigger a restart.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int modeNote = 0;
                if(checkedId == R.id.trunk){
                    modeNote=3;
                }else if(checkedId==R.id.live){
                    modeNote=1;
                }else{
                    modeNote=0;
                }
                prefs.edit().putInt("run_mode",modeNote).apply();
                ICommentNetProvider netProvider = DYRouter.getInstance().navigation(ICommentNetProvider.class);
                // The network provider hears about the new mode only when it exists, the mode is
                // not release (0), and it differs from the start-up mode; switching from release
                // to trunk, for example, passes 3.
                if (netProvider != null && modeNote != 0 && runMode != modeNote) netProvider.setTimeout(modeNote);
                // Every mode change logs the user out, and the process is killed half a second
                // later, which gives the asynchronous apply() time to run first.
                UserKit.logout();

                radioGroup.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                }, 500);
            }
        });

        final Switch rnDebugToolSwitch = (Switch)findViewById(R.id.rn_debug_tool_switch);
        // The switch shows the saved flag, false by default. Both branches store isChecked itself
        // and then exit the process after 500 ms.
        rnDebugToolSwitch.setChecked(prefs.getBoolean("debug_tool_switch",false));
        rnDebugToolSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    prefs.edit().putBoolean("debug_tool_switch",true).apply();
                }else{
                    prefs.edit().putBoolean("debug_tool_switch",false).apply();
                }
                rnDebugToolSwitch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                }, 500);
            }
        });
    }
}
