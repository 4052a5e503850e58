/*
 * Robolectric tests that drive the settings screens against a TribeServer started for each test.
 * setUp logs out any session left in UserKit, then logs in the seeded account by password, and
 * restoreTheSeededPhone puts that account's phone back afterwards. Each screen is built from the
 * intent the screen before it started, caught with shadowOf(...).getNextStartedActivity(). Results
 * that arrive later are waited for with AccountTest.await. The two phone tests share submit, which
 * reads the verification code out of the server's own data instead of a message.
 */
package com.evmeto.tribe.module.setting;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalroro.tribe.module.setting.api.IModuleSettingProvider;
import com.dranorex.module.msgcenter.view.MessageEntryView;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.sdk.user.UserInfoManger;
import com.evmeto.sdk.user.UserKit;
import com.evmeto.tribe.module.setting.activity.AccountBindActivity;
import com.evmeto.tribe.module.setting.activity.AccountBindPhoneActivity;
import com.evmeto.tribe.module.setting.activity.SettingActivity;
import com.waiji.tribe.server.TribeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.evmeto.sdk.user.AccountTest.await;
import static com.evmeto.sdk.user.AccountTest.passwordLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings module's screens as the app starts them, logged in against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * The server for the current test; its data() JSON is read by submit for sent codes and
     * written by restoreTheSeededPhone.
     */
    private TribeServer server;

    @Before
    public void setUp() {
        server = TribeServer.start();
        // Logging out first makes the assert below check a fresh password login, not a session
        // still held from earlier.
        UserKit.logout();
        assertEquals("ok", passwordLogin("13800000001", "tribe-pass-1"));
    }

    @After
    public void restoreTheSeededPhone() {
        // The phone tests rebind this first seeded user's phone (to 13700000003 or 13600000004);
        // writing 13800000001 back keeps the next test's login and the binding test's phone
        // expectation valid.
        JSONObject user = server.data().getJSONArray("users").getJSONObject(0);
        user.put("phone", "13800000001");
        UserKit.logout();
    }

    /**
     * Settings is opened as other modules open it, through the router's IModuleSettingProvider,
     * which starts an activity from the caller; that started intent is then built into the real
     * SettingActivity.
     */
    @Test
    public void settingsShowTheAccountCopyItClearTheCacheAndLogOut() throws Exception {
        // A file in the app cache gives the clear-cache click something to delete; createNewFile
        // returns false if it already exists, so the assert also requires a clean cache.
        File cached = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "img.tmp");
        assertTrue(cached.createNewFile());
        // A bare Activity serves only as the caller whose started intent shadowOf can catch.
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        DYRouter.getInstance().navigation(IModuleSettingProvider.class).openSettings(caller);
        Intent opened = shadowOf(caller).getNextStartedActivity();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
        TextView accountId = settings.findViewById(R.id.user_id);
        assertEquals("10001", accountId.getText().toString());

        settings.findViewById(R.id.account_user_id_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("10001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Clearing is checked on disk (the file is gone) and by the success toast text.
        settings.findViewById(R.id.clear_cache_rl).performClick();
        assertFalse(cached.exists());
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.logout_current_user_rl).performClick();
        // Logout asks first; only the OK button of that confirmation dialog logs out.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.confirm_dialog_ok).performClick();

        assertFalse(UserInfoManger.getInstance().isLoggedIn());
        // The same TextView read before shows an empty id once logged out, and the screen then
        // finishes.
        assertEquals("", accountId.getText().toString());
        assertTrue(settings.isFinishing());
    }

    /**
     * The account-security row starts AccountBindActivity; the QQ name arrives later and is
     * awaited, while the phone row shows the bare number and, when clicked, opens change mode.
     */
    @Test
    public void accountBindingShowsTheBoundAccountsAndOpensTheChangePhoneMode() {
        // Built directly, without the router, since only the row click is under test.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.account_security_rl).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        AccountBindActivity bind = Robolectric.buildActivity(AccountBindActivity.class, started).setup().get();

        TextView qq = bind.findViewById(R.id.qq_binded_tv);
        await(() -> "阿木Q".contentEquals(qq.getText()));
        assertEquals(android.view.View.VISIBLE, bind.findViewById(R.id.wechat_bind_tv).getVisibility());
        assertEquals("13800000001", ((TextView) bind.findViewById(R.id.phone_binded_tv)).getText().toString());

        bind.findViewById(R.id.phone_binded_tv).performClick();
        Intent change = shadowOf(bind).getNextStartedActivity();
        assertEquals(AccountBindPhoneActivity.class.getName(), change.getComponent().getClassName());
        // Mode 2 is change-phone; 0 as the default makes a missing extra fail rather than match.
        assertEquals(2, change.getIntExtra("account_bind_action_type", 0));
        // The extra carries country code, a space and the number, unlike the bare number shown on
        // screen.
        assertEquals("86 13800000001", change.getStringExtra("account_bind_phone_num"));
    }

    /**
     * Mode 1 binds a phone from an empty field; submit types 13700000003, and the code key matches
     * how the server records it.
     */
    @Test
    public void bindingAPhoneSendsACodeCountsDownAndBindsIt() {
        // mode 1, as PhoneNumItemView starts it: no phone extra
        Intent intent = new Intent().putExtra("account_bind_action_type", 1);
        AccountBindPhoneActivity screen = Robolectric.buildActivity(AccountBindPhoneActivity.class, intent).setup().get();

        submit(screen, "13700000003", "bindPhone 86 13700000003");

        // Both the toast and the stored phone are awaited because the bind finishes
        // asynchronously.
        await(() -> ShadowToast.showedToast("绑定成功"));
        await(() -> "86 13700000003".equals(UserInfoManger.getInstance().getPhone()));
    }

    /**
     * Mode 2 runs in two rounds: the first sends a code to the old phone, prefilled from the extra
     * without its "86 " prefix; the second binds the new number.
     */
    @Test
    public void changingThePhoneVerifiesTheOldOneThenBindsTheNewOne() {
        Intent intent = new Intent().putExtra("account_bind_action_type", 2)
                .putExtra("account_bind_phone_num", "86 13800000001");
        AccountBindPhoneActivity screen = Robolectric.buildActivity(AccountBindPhoneActivity.class, intent).setup().get();
        EditText phone = screen.findViewById(R.id.phone_num_input);
        assertEquals("13800000001", phone.getText().toString());

        // null leaves the prefilled old number in the field.
        submit(screen, null, "changeOld 86 13800000001");
        // An emptied field and the send label reset from its countdown show that the old phone
        // passed and the screen waits for the new one.
        await(() -> phone.getText().length() == 0);
        assertEquals("发送验证码", ((TextView) screen.findViewById(R.id.please_send_code)).getText().toString());

        submit(screen, "13600000004", "changeNew 86 13600000004");
        await(() -> ShadowToast.showedToast("修改手机号成功"));
        await(() -> "86 13600000004".equals(UserInfoManger.getInstance().getPhone()));
    }

    /**
     * getSettingView returns a MessageEntryView; once added to the settings root it shows the
     * server's unread count of 3.
     */
    @Test
    public void theMessageEntryShowsTheUnreadCountAndHidesItOnLogout() {
        SettingActivity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        MessageEntryView entry = (MessageEntryView) DYRouter.getInstance().navigation(IModuleSettingProvider.class).getSettingView(host);
        ((ViewGroup) host.findViewById(R.id.setting_root)).addView(entry);
        TextView count = entry.findViewById(R.id.msg_entry_count);

        await(() -> "3".contentEquals(count.getText()));
        assertEquals(android.view.View.VISIBLE, count.getVisibility());

        UserKit.logout();
        // Checked without await, so the count is hidden as soon as logout returns.
        assertEquals(android.view.View.GONE, count.getVisibility());
    }

    /** Types the phone (when given), sends the code, then types what the server sent and commits. */
    private void submit(AccountBindPhoneActivity screen, String phone, String codeKey) {
        // null is for change mode's first round, where the field already holds the old number.
        if (phone != null) {
            ((EditText) screen.findViewById(R.id.phone_num_input)).setText(phone);
        }
        TextView send = screen.findViewById(R.id.please_send_code);
        send.performClick();
        // The countdown label starts at 60 seconds right at the click, before any server reply.
        assertEquals("重新发送60s", send.getText().toString());
        // The server records each code in data's "sentCodes" under keys like "bindPhone 86
        // 13700000003"; both the object and the key are awaited because sending is asynchronous.
        await(() -> server.data().getJSONObject("sentCodes") != null
                && server.data().getJSONObject("sentCodes").getString(codeKey) != null);
        ((EditText) screen.findViewById(R.id.verify_code_input))
                .setText(server.data().getJSONObject("sentCodes").getString(codeKey));
        // The outcome of the commit is checked by the calling test.
        screen.findViewById(R.id.phone_num_commit).performClick();
    }
}
