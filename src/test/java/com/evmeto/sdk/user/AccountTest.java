/*
 * Checks the user SDK, as UserKit and UserInfoManger run it, against a local TribeServer:
 * password, SMS-code and third-party logins, logout with token revocation, token refresh and
 * captcha limits. Each test starts and ends signed out, with a listener recording login and logout
 * events in order. Requests answer on the main looper, so the public static helpers passwordLogin,
 * await and idle pump it until a callback fires; ShareTest reuses them. Server-side effects such
 * as sent codes, refresh tokens and captcha tokens are checked by reading server.data() directly.
 */
package com.evmeto.sdk.user;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.evmeto.module.base.user.UserBox;
import com.evmeto.sdk.net.DYHostAPI;
import com.evmeto.sdk.user.bean.LoginBean;
import com.evmeto.sdk.user.callback.DefaultUserStateInterface;
import com.evmeto.sdk.user.callback.LoginCallback;
import com.evmeto.sdk.user.processor.CaptchaLoginProcessor;
import com.evmeto.sdk.user.processor.LoginProcessor;
import com.evmeto.tribe.module.setting.activity.SettingActivity;
import com.waiji.tribe.server.TribeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user SDK as the app's start sets it up (UserAppInit), against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private TribeServer server;
    /**
     * Event names in the order the listener hears them; asserts compare the list's toString, for
     * example "[login]".
     */
    private final List<String> events = new ArrayList<>();
    private final DefaultUserStateInterface listener = new DefaultUserStateInterface() {
        @Override
        public void onLogin() {
            events.add("login");
        }

        @Override
        public void onLogout() {
            events.add("logout");
        }
    };

    @Before
    public void setUp() {
        server = TribeServer.start();
        // Logging out before adding the listener keeps a leftover session from producing an event
        // here.
        UserKit.logout();
        UserKit.addStateListener(listener);
    }

    @After
    public void tearDown() {
        UserKit.removeStateListener(listener);
        UserKit.logout();
    }

    @Test
    public void theStartSetsUpTheSessionAndAPasswordLoginFillsIt() {
        // The start has pointed the active host at the configured API host and left no one logged
        // in.
        assertEquals(DYHostAPI.activeApiHost, Constants.apiHost);
        assertFalse(UserBox.getUserInfoApi().isLogin());

        assertEquals("ok", passwordLogin("13800000001", "tribe-pass-1"));

        assertEquals("[login]", events.toString());
        UserInfoManger session = UserInfoManger.getInstance();
        assertTrue(session.isLogin());
        // The phone is stored as the area code, a space, then the number.
        assertEquals("86 13800000001", session.getPhone());
        assertEquals("北京", session.getUserField("city"));
        assertEquals("阿木Q", session.getMemberUnion().get(0).nickname);
        assertEquals("10001", UserBox.getUserInfoApi().getUid());
        assertEquals(session.getAccessToken(), UserBox.getUserInfoApi().getToken());
    }

    @Test
    public void logoutRevokesTheTokensClearsTheSessionAndTellsListeners() {
        passwordLogin("13800000001", "tribe-pass-1");
        String refreshToken = UserInfoManger.getInstance().getRefreshToken();
        events.clear();

        UserKit.logout();

        assertEquals("[logout]", events.toString());
        assertFalse(UserInfoManger.getInstance().isLoggedIn());
        // After logout the uid is the empty string, not null.
        assertEquals("", UserInfoManger.getInstance().getUid());
        // Revocation is asynchronous: the server drops the refresh token only when the logout
        // request lands, so the test waits for it.
        await(() -> !server.data().getJSONObject("refreshTokens").containsKey(refreshToken));
    }

    @Test
    public void aPhoneAndSmsCodeLoginRegistersANewUser() {
        Map<String, String> phone = new HashMap<>();
        phone.put("areaCode", "86");
        phone.put("phone", "13900000002");
        AtomicReference<String> sent = new AtomicReference<>();
        UserKit.loginByCaptcha(RuntimeEnvironment.getApplication(), phone, captchaCallback(sent));
        await(() -> sent.get() != null);
        assertEquals("sent", sent.get());

        Map<String, String> code = new HashMap<>();
        // The server keeps each sent code under a key made of "login", the area code and the
        // phone; sentCode reads it back.
        code.put("phoneCaptcha", sentCode("login 86 13900000002"));
        AtomicReference<LoginBean> login = new AtomicReference<>();
        UserKit.loginByCaptchaCode(RuntimeEnvironment.getApplication(), code, new LoginProcessor.LoginCallback() {
            @Override
            public void success(LoginBean data) {
                login.set(data);
            }

            @Override
            public void fail(int errorCode, String message) {
            }
        });
        await(() -> login.get() != null);

        // isReg "1" marks that this login created the account.
        assertEquals("1", login.get().isReg);
        assertEquals("86 13900000002", UserInfoManger.getInstance().getPhone());
        assertEquals("[login]", events.toString());
    }

    @Test
    public void anExpiredSessionIsRefreshedWithNewTokens() {
        passwordLogin("13800000001", "tribe-pass-1");
        String oldAccess = UserInfoManger.getInstance().getAccessToken();
        String oldRefresh = UserInfoManger.getInstance().getRefreshToken();
        // A stored refresh time of "1" makes the session look overdue, so checkTokenExpiry
        // refreshes it.
        UserInfoManger.getInstance().putString(SHARE_PREF_KEYS.Login.keyRefreshTime, "1");

        UserKit.checkTokenExpiry();
        await(() -> !oldAccess.equals(UserInfoManger.getInstance().getAccessToken()));

        assertNotEquals(oldRefresh, UserInfoManger.getInstance().getRefreshToken());
        // The server dropped the old refresh token when it issued the new pair.
        assertFalse(server.data().getJSONObject("refreshTokens").containsKey(oldRefresh));
        assertTrue(UserInfoManger.getInstance().isLoggedIn());
    }

    @Test
    public void aFailedRefreshDoesNotStopLaterRefreshes() {
        passwordLogin("13800000001", "tribe-pass-1");
        // the server has let the refresh token lapse: the refresh is refused
        server.data().getJSONObject("refreshTokens").remove(UserInfoManger.getInstance().getRefreshToken());
        UserInfoManger.getInstance().putString(SHARE_PREF_KEYS.Login.keyRefreshTime, "1");
        UserKit.checkTokenExpiry();

        // the user signs in again; once that session is due, a check (as at each start) renews it
        passwordLogin("13800000001", "tribe-pass-1");
        String oldAccess = UserInfoManger.getInstance().getAccessToken();
        UserInfoManger.getInstance().putString(SHARE_PREF_KEYS.Login.keyRefreshTime, "1");
        // The check runs on every poll, not just once, showing that a later check still refreshes
        // after the earlier failure.
        await(() -> {
            UserKit.checkTokenExpiry();
            return !oldAccess.equals(UserInfoManger.getInstance().getAccessToken());
        });
        assertTrue(UserInfoManger.getInstance().isLoggedIn());
    }

    @Test
    public void aThirdPartyLoginEndsAsThePlatformAnswersNeverSignedIn() {
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        List<Integer> failures = new ArrayList<>();
        LoginProcessor.LoginCallback callback = new LoginProcessor.LoginCallback() {
            @Override
            public void success(LoginBean data) {
                failures.add(0);
            }

            @Override
            public void fail(int errorCode, String message) {
                failures.add(errorCode);
            }
        };

        Map<String, String> weixin = new HashMap<>();
        weixin.put("unionType", "0");
        // Both calls fail before any idling: -10001 for unionType 0, then -10000 for the empty
        // map. A success would add 0 to the list.
        UserKit.loginByUnion(activity, weixin, callback);
        UserKit.loginByUnion(activity, new HashMap<>(), callback);

        assertEquals("[-10001, -10000]", failures.toString());
        assertFalse(UserInfoManger.getInstance().isLoggedIn());
    }

    @Test
    public void wrongPasswordsAndCodesFailAndAQuickResendNeedsTheCaptcha() {
        // A wrong password returns the server's error code as text.
        assertEquals("1407010001", passwordLogin("13800000001", "wrong"));
        assertFalse(UserInfoManger.getInstance().isLoggedIn());

        Map<String, String> phone = new HashMap<>();
        phone.put("areaCode", "86");
        phone.put("phone", "13900000005");
        AtomicReference<String> sent = new AtomicReference<>();
        UserKit.loginByCaptcha(RuntimeEnvironment.getApplication(), phone, captchaCallback(sent));
        await(() -> sent.get() != null);
        String firstCode = sentCode("login 86 13900000005");
        // The captcha token count before the resend; one more token marks the challenge.
        int challenges = challenges();

        // a second code within the minute: the server asks for GeeTest, whose stand-in closes it
        sent.set(null);
        // A second request within a minute raises a captcha challenge instead of sending a code.
        // The challenge closes unpassed, so nothing is sent and the stored code stays the first
        // one.
        UserKit.loginByCaptcha(RuntimeEnvironment.getApplication(), phone, captchaCallback(sent));
        await(() -> challenges() == challenges + 1);
        // Extra idling lets any late callback land before the check that none came.
        idle(200);
        assertNull(sent.get());
        assertEquals(firstCode, sentCode("login 86 13900000005"));

        Map<String, String> code = new HashMap<>();
        // Picks a six-digit code that is sure to differ from the real one.
        code.put("phoneCaptcha", firstCode.equals("000000") ? "111111" : "000000");
        AtomicReference<Integer> failure = new AtomicReference<>();
        UserKit.loginByCaptchaCode(RuntimeEnvironment.getApplication(), code, new LoginProcessor.LoginCallback() {
            @Override
            public void success(LoginBean data) {
            }

            @Override
            public void fail(int errorCode, String message) {
                failure.set(errorCode);
            }
        });
        await(() -> failure.get() != null);
        // The wrong code fails with the server's error code and leaves no session.
        assertEquals(1407030001, (int) failure.get());
        assertFalse(UserInfoManger.getInstance().isLoggedIn());
    }

    /**
     * Returns zero before the server has created the captchaTokens object.
     */
    private int challenges() {
        JSONObject tokens = server.data().getJSONObject("captchaTokens");
        return tokens == null ? 0 : tokens.size();
    }

    private String sentCode(String key) {
        JSONObject codes = server.data().getJSONObject("sentCodes");
        // Fails the test if no code was sent under the key.
        String code = codes == null ? null : codes.getString(key);
        assertNotNull(code);
        return code;
    }

    /**
     * Sets "sent" on success, or the error code as text on failure, so await can stop on either
     * outcome.
     */
    private static CaptchaLoginProcessor.CaptchaCallback captchaCallback(AtomicReference<String> result) {
        return new CaptchaLoginProcessor.CaptchaCallback() {
            @Override
            public void onCaptchaSuccess() {
                result.set("sent");
            }

            @Override
            public void onCaptchaFail(int errorCode, String message) {
                result.set(String.valueOf(errorCode));
            }
        };
    }

    /** Logs in through UserKit.login; "ok" or the failure's code. */
    public static String passwordLogin(String phone, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("areaCode", "86");
        params.put("phone", phone);
        params.put("password", password);
        params.put("bizType", Constants.bizType);
        // Holds "ok" or the error code as text; it stays null until a callback runs, which is what
        // await waits for.
        AtomicReference<String> result = new AtomicReference<>();
        UserKit.login(params, new LoginCallback() {
            @Override
            public void onLoginSuccess() {
                result.set("ok");
            }

            @Override
            public void onLoginFail(int errorCode, String message) {
                result.set(String.valueOf(errorCode));
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    /** Runs the main looper, where requests answer, until done holds (10 s at most). */
    public static void await(BooleanSupplier done) {
        // Checks done before each idle and fails once 10 s have passed.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(10);
        }
    }

    public static void idle(long millis) {
        // Idles both before and after the sleep, so work posted during the sleep also runs. An
        // interrupt ends the sleep early and is restored rather than thrown.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCaptchaRequestSendsTheCodeAndKeepsTheSession() {
        passwordLogin("13800000001", "tribe-pass-1");
        String refreshToken = UserInfoManger.getInstance().getRefreshToken();
        Map<String, String> phone = new HashMap<>();
        phone.put("areaCode", "86");
        phone.put("phone", "13900000003");
        AtomicReference<String> sent = new AtomicReference<>();
        // The error path stores the error's text, so the wait ends either way.
        LoginHelper.getInstance().captchaRequest(phone).subscribe(sent::set, error -> sent.set(String.valueOf(error)));
        await(() -> sent.get() != null);

        sentCode("login 86 13900000003");
        // The refresh token is still on the server, which shows the captcha request kept the
        // session.
        assertTrue(server.data().getJSONObject("refreshTokens").containsKey(refreshToken));
    }
}
