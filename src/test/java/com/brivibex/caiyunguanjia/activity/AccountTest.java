/*
 * Drives the login, SMS-code login, password reset and change, logout, session-expiry, chat-login
 * and Me-tab flows of the app under Robolectric against the server that Backend starts, checking
 * both what the screens show and what the server holds. Each test builds its screens, taps their
 * views, then runs Backend.settle or Backend.await so the server's replies are handled before it
 * asserts. The server and its state are created once and kept in a static field, so they are
 * shared by every test in the JVM. For that reason, tests that change the staff password put it
 * back in a finally block.
 */
package com.brivibex.caiyunguanjia.activity;

import static com.brivibex.caiyunguanjia.Backend.later;
import static com.brivibex.caiyunguanjia.Backend.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs after every test. The code screens' countdown threads run on the real clock, and
     * Backend.endCountdowns interrupts them until they end so they cannot post into the next
     * test's set-up.
     */
    @After
    public void endCountdowns() {
        Backend.endCountdowns();
    }

    @Test
    public void passwordLoginOpensMainWithTheUsersValues() {
        // Backend.login returns the intent LoginActivity started, so a successful login is proven
        // by its target being MainActivity. The Global fields then hold the name and code taken
        // from the server's reply.
        Intent next = Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("王经理", Global.global_yhmc);
        assertEquals("Z001", Global.global_zydm);
    }

    @Test
    public void wrongOrEmptyPasswordStaysOnTheForm() {
        // A wrong password makes LoginActivity start nothing, so login returns null, and the
        // server's message appears as a toast.
        assertNull(Backend.login(Backend.MANAGER, "Wrong123"));
        toast("账号或密码错误");

        // Wraps the shared client with an interceptor that counts requests. An empty password must
        // be refused on the form itself, so the count has to stay 0.
        AtomicInteger sent = new AtomicInteger();
        Global.mOkHttpClient = Global.mOkHttpClient.newBuilder().addInterceptor(chain -> {
            sent.incrementAndGet();
            return chain.proceed(chain.request());
        }).build();
        assertNull(Backend.login(Backend.MANAGER, ""));
        toast("请输入账号或密码!");
        assertEquals(0, sent.get());
    }

    @Test
    public void rememberedPasswordIsFilledAndALoggedInStartGoesToMain() {
        // form() gets past the guide. Clicking the remember-password row before logging in is what
        // makes the account and password be kept for later starts.
        LoginActivity login = form();
        login.findViewById(R.id.login_rl_remember_pwd).performClick();
        assertEquals(MainActivity.class.getName(), submit(login, Backend.STAFF, Backend.STAFF_PASSWORD).getComponent().getClassName());

        // A new LoginActivity, started without an intent, finds the saved login, goes straight on
        // to MainActivity and finishes itself.
        LoginActivity restart = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(restart).getNextStartedActivity().getComponent().getClassName());
        assertTrue(restart.isFinishing());

        // logOut leads back to LoginActivity. That form, built from the logout intent, must show
        // the remembered account and password already filled in.
        Intent afterLogout = logOut();
        LoginActivity filled = Backend.start(LoginActivity.class, afterLogout);
        assertEquals(Backend.STAFF, text(filled, R.id.login_et_telephone));
        assertEquals(Backend.STAFF_PASSWORD, text(filled, R.id.login_et_pwd));
    }

    @Test
    public void firstStartShowsTheGuideOnce() {
        // On a first start the guide has 3 pages and its enter button is GONE on the first one.
        // After moving to index 2, the last page, the button is clicked and the login form shows.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ViewPager pager = login.findViewById(R.id.viewpage);
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_leading).getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, login.findViewById(R.id.login_btn_into_app).getVisibility());
        pager.setCurrentItem(2);
        login.findViewById(R.id.login_btn_into_app).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_scroll).getVisibility());

        // A second start skips the guide, so the choice made on the first start outlives that
        // activity.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, next.findViewById(R.id.rl_leading).getVisibility());
        assertEquals(View.VISIBLE, next.findViewById(R.id.login_scroll).getVisibility());
    }

    @Test
    public void smsCodeLoginOpensMainAndAWrongCodeShowsTheServersMessage() {
        LoginActivity login = form();
        // Switches the form to code login, so the password field now takes the SMS code.
        login.findViewById(R.id.login_tv_code_login).performClick();
        ((EditText) login.findViewById(R.id.login_et_telephone)).setText(Backend.MANAGER);
        // Asking for a code makes the server store one for the phone in state.smsCodes. settle
        // waits for that reply, and code() then reads the stored value.
        login.findViewById(R.id.login_rl_send_code).performClick();
        Backend.settle();
        String code = code(Backend.MANAGER);

        // Builds a code that surely differs from the real one: if the real code is 0000 it sends
        // 1111, otherwise 0000. The server's refusal then shows as a toast.
        assertNull(submit(login, Backend.MANAGER, code.equals("0000") ? "1111" : "0000"));
        toast("验证码错误");
        // NoDoubleClickListener would drop a second tap on the same login button inside its
        // interval on the real clock, so later() waits that interval out first.
        later();
        assertEquals(MainActivity.class.getName(), submit(login, Backend.MANAGER, code).getComponent().getClassName());
        assertEquals("王经理", Global.global_yhmc);
    }

    @Test
    public void anSmsCodeLoginDoesNotLeaveTheCodeAsTheRememberedPassword() {
        LoginActivity login = form();
        // A password login with remember on stores the staff account and password before the code
        // login below replaces them.
        login.findViewById(R.id.login_rl_remember_pwd).performClick();
        submit(login, Backend.STAFF, Backend.STAFF_PASSWORD);
        LoginActivity byCode = Backend.start(LoginActivity.class, logOut());
        byCode.findViewById(R.id.login_tv_code_login).performClick();
        ((EditText) byCode.findViewById(R.id.login_et_telephone)).setText(Backend.MANAGER);
        byCode.findViewById(R.id.login_rl_send_code).performClick();
        Backend.settle();
        assertEquals(MainActivity.class.getName(), submit(byCode, Backend.MANAGER, code(Backend.MANAGER)).getComponent().getClassName());

        // After the code login and logout, the form shows the manager's account but an empty
        // password field. The SMS code that was used is not kept as the remembered password.
        LoginActivity filled = Backend.start(LoginActivity.class, logOut());
        assertEquals(Backend.MANAGER, text(filled, R.id.login_et_telephone));
        assertEquals("", text(filled, R.id.login_et_pwd));
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() {
        // The finally block restores the staff password in the server's users table, since later
        // tests log in with Backend.STAFF_PASSWORD against the same shared state.
        try {
            LoginActivity login = form();
            ((EditText) login.findViewById(R.id.login_et_telephone)).setText(Backend.STAFF);
            login.findViewById(R.id.login_tv_forget_pwd).performClick();
            // The forgot-password link starts ForgetPwdActivity with the phone typed on the login
            // form. Its account field shows that phone.
            ForgetPwdActivity forget = Backend.start(ForgetPwdActivity.class, Shadows.shadowOf(login).getNextStartedActivity());
            assertEquals(Backend.STAFF, text(forget, R.id.forget_pwd_et_account));
            ((EditText) forget.findViewById(R.id.forget_pwd_et_telephone)).setText(Backend.STAFF);
            forget.findViewById(R.id.forget_pwd_rl_send_code).performClick();
            // Polls the server's state instead of calling settle, which only counts calls on
            // Global.mOkHttpClient. This way the wait also covers a request sent on a different
            // client.
            Backend.await(() -> code(Backend.STAFF) != null);
            String code = code(Backend.STAFF);

            // Fills the code, the new password and its confirmation, using a wrong code first so
            // the server's error shows.
            fillAndCommit(forget, new int[]{R.id.forget_pwd_et_code, R.id.forget_pwd_et_new_pwd, R.id.forget_pwd_et_config_pwd},
                    code.equals("0000") ? "1111" : "0000", "Reset456", "Reset456", R.id.forget_pwd_btn_commit);
            toast("验证码错误");
            later();
            // Only the code field is refilled, because fields has length 1. The two passwords
            // typed before stay, and the null values are never read.
            fillAndCommit(forget, new int[]{R.id.forget_pwd_et_code}, code, null, null, R.id.forget_pwd_btn_commit);
            // A successful reset finishes the screen, so the test waits for isFinishing before
            // checking the toast.
            Backend.await(forget::isFinishing);
            toast("修改成功！");

            // Once the reset is done, the old password must fail (null) and the new one must open
            // MainActivity.
            assertNull(Backend.login(Backend.STAFF, Backend.STAFF_PASSWORD));
            assertEquals(MainActivity.class.getName(), Backend.login(Backend.STAFF, "Reset456").getComponent().getClassName());
        } finally {
            Backend.server().state.find("users", "userAccount", Backend.STAFF).addProperty("password", Backend.STAFF_PASSWORD);
        }
    }

    @Test
    public void passwordIsChangedFromTheMeTab() {
        try {
            MainActivity main = Backend.start(MainActivity.class, Backend.login(Backend.STAFF, Backend.STAFF_PASSWORD));
            // changePasswordScreen opens the Me tab and its change-password row, then builds the
            // screen that row started.
            ChangePassWordActivity change = changePasswordScreen(main);
            assertEquals(Backend.STAFF, text(change, R.id.change_pwd_telephone));
            // A wrong old password comes back from the server as 原密码错误.
            fillAndCommit(change, new int[]{R.id.change_pwd_old_pwd, R.id.change_pwd_new_pwd, R.id.change_pwd_config_pwd},
                    "Wrong123", "Change789", "Change789", R.id.change_pwd_btn_commit);
            toast("原密码错误");
            later();
            // Changes the new password to Change780 so it no longer matches the confirmation
            // Change789, which must be reported as a mismatch.
            fillAndCommit(change, new int[]{R.id.change_pwd_new_pwd}, "Change780", null, null, R.id.change_pwd_btn_commit);
            toast("确认密码不一致");
            ((EditText) change.findViewById(R.id.change_pwd_new_pwd)).setText("Change789");
            later();
            fillAndCommit(change, new int[]{R.id.change_pwd_old_pwd}, Backend.STAFF_PASSWORD, null, null, R.id.change_pwd_btn_commit);
            Backend.await(change::isFinishing);
            toast("修改成功！");

            assertEquals(MainActivity.class.getName(), Backend.login(Backend.STAFF, "Change789").getComponent().getClassName());
        } finally {
            Backend.server().state.find("users", "userAccount", Backend.STAFF).addProperty("password", Backend.STAFF_PASSWORD);
        }
    }

    @Test
    public void logoutReturnsToLoginAndEndsTheSession() throws Exception {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // The appkey and token are kept before logging out, so a signed request can be made
        // afterwards with the session that logout ended.
        String appkey = Global.global_appkey;
        String token = Global.global_token;
        Intent next = logOut();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // Builds the same signed form the app sends: dlzh and timestamp are signed by
        // SignToken.createSign with the token prefix. Then appkey, sign and each signed field are
        // added to the body.
        Map<String, String> form = new HashMap<>();
        form.put("dlzh", Backend.MANAGER);
        form.put("timestamp", String.valueOf(System.currentTimeMillis()));
        FormBody.Builder body = new FormBody.Builder().add("appkey", appkey).add("sign", SignToken.createSign(form, true, "token=" + token + "&"));
        for (Map.Entry<String, String> field : form.entrySet()) {
            body.add(field.getKey(), field.getValue());
        }
        // A blocking logout call made with the old session. The test expects code "2" in the reply
        // as the server's answer to a session it has ended.
        String reply = Global.mOkHttpClient.newCall(new Request.Builder().url(Constant.loginOutUrl).post(body.build()).build()).execute().body().string();
        assertEquals("2", JsonParser.parseString(reply).getAsJsonObject().get("code").getAsString());
    }

    @Test
    public void anExpiredSessionLeadsToLoginAndBackToTheScreen() {
        MainActivity main = Backend.start(MainActivity.class, Backend.login(Backend.STAFF, Backend.STAFF_PASSWORD));
        ChangePassWordActivity change = changePasswordScreen(main);
        // Removing the appkey from the server's sessions map expires the session at once, with no
        // waiting.
        Backend.server().state.sessions.remove(Global.global_appkey);
        fillAndCommit(change, new int[]{R.id.change_pwd_old_pwd, R.id.change_pwd_new_pwd, R.id.change_pwd_config_pwd},
                "Wrong123", "Change789", "Change789", R.id.change_pwd_btn_commit);
        // The next request meets the expired session. The app shows the timeout toast and starts
        // LoginActivity with mark 1.
        toast("登录超时，请重新登录");
        Intent relogin = Shadows.shadowOf(change).getNextStartedActivity();
        assertEquals(1, relogin.getIntExtra("mark", 0));

        // With mark 1, the re-login form shows the account. Logging in there starts no new screen;
        // the form only finishes, which returns the user to the change-password screen.
        LoginActivity login = Backend.start(LoginActivity.class, relogin);
        assertEquals(Backend.STAFF, text(login, R.id.login_et_telephone));
        assertNull(submit(login, Backend.STAFF, Backend.STAFF_PASSWORD));
        assertTrue(login.isFinishing());
        later();
        // A second tap sends the same wrong old password with the new session. The server now
        // answers 原密码错误 instead of the timeout, which proves the screen works again.
        change.findViewById(R.id.change_pwd_btn_commit).performClick();
        toast("原密码错误");
    }

    @Test
    public void chatLoginFollowsTheAppLoginAndLeavingTheAppIsRecorded() {
        // Logs the chat client out first, so the current user seen after the app login can only
        // come from that login.
        EMClient.getInstance().logout(true);
        Intent main = Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        assertEquals("Z001", EMClient.getInstance().getCurrentUser());

        JsonArray starts = Backend.server().state.table("appStarts");
        // Counts the appStarts rows before the app goes to the background, so exactly one new row
        // can be expected at index before.
        int before = starts.size();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        // Gives the ActivityManager a process list in which this app's process is cached, so that
        // when MainActivity pauses it sees the app as left.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
        background.processName = RuntimeEnvironment.getApplication().getPackageName();
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));
        // Pausing MainActivity sends the record of the app start. settle waits for it, and the new
        // row must carry the user's code and name, ANDROID and an end time.
        controller.pause();
        Backend.settle();
        assertEquals(before + 1, starts.size());
        JsonObject row = starts.get(before).getAsJsonObject();
        assertEquals("Z001", row.get("zydm").getAsString());
        assertEquals("王经理", row.get("lrry").getAsString());
        assertEquals("ANDROID", row.get("sjlx").getAsString());
        assertFalse(row.get("qdjssj").getAsString().isEmpty());
    }

    @Test
    public void meRowsOpenTheServersPages() throws Exception {
        MainActivity main = Backend.start(MainActivity.class, Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD));
        main.findViewById(R.id.ll_menu_me).performClick();
        Backend.settle();
        // Each Me row starts a screen with a URL extra. Fetching that URL from the server must
        // return the matching page text.
        main.findViewById(R.id.me_ll_function).performClick();
        assertTrue(get(Shadows.shadowOf(main).getNextStartedActivity().getStringExtra("URL")).contains("功能介绍"));
        main.findViewById(R.id.me_ll_about).performClick();
        assertTrue(get(Shadows.shadowOf(main).getNextStartedActivity().getStringExtra("URL")).contains("诚信财税代理有限公司"));
    }

    /** LoginActivity as the launcher starts it, past the first-start guide. */
    private static LoginActivity form() {
        // Starts the server before LoginActivity loads Constant, because Backend.server throws if
        // Constant already holds another base address.
        Backend.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (login.findViewById(R.id.rl_leading).getVisibility() == View.VISIBLE) {
            login.findViewById(R.id.login_btn_into_app).performClick();
        }
        return login;
    }

    /** Types the account and password (or code) and taps login; returns what it started, or null. */
    private static Intent submit(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.login_et_telephone)).setText(account);
        ((EditText) login.findViewById(R.id.login_et_pwd)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
        Backend.settle();
        return Shadows.shadowOf(login).getNextStartedActivity();
    }

    /** From a MainActivity that is logged in: the Me tab's logout row; returns what it started. */
    private static Intent logOut() {
        // Builds MainActivity from a plain intent. It relies on the login state kept by an earlier
        // login, since it carries no user data.
        MainActivity main = Backend.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.ll_menu_me).performClick();
        Backend.settle();
        main.findViewById(R.id.me_ll_login_out).performClick();
        Backend.settle();
        assertTrue(main.isFinishing());
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    private static ChangePassWordActivity changePasswordScreen(MainActivity main) {
        main.findViewById(R.id.ll_menu_me).performClick();
        Backend.settle();
        main.findViewById(R.id.me_ll_change_pwd).performClick();
        return Backend.start(ChangePassWordActivity.class, Shadows.shadowOf(main).getNextStartedActivity());
    }

    /** Fills the first field, and the next two when given, then taps the button. */
    private static void fillAndCommit(android.app.Activity screen, int[] fields, String first, String second, String third, int button) {
        // fields.length decides how many values are set: with 1 field only first is used, so
        // second and third may be null.
        String[] values = {first, second, third};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        }
        screen.findViewById(button).performClick();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    /** The SMS code the server keeps for a phone, or null. */
    private static String code(String phone) {
        // Reads under the lock on the state object, because the server can write codes while the
        // test reads them.
        synchronized (Backend.server().state) {
            return Backend.server().state.smsCodes.get(phone);
        }
    }

    private static String get(String url) throws Exception {
        // A blocking GET on the app's shared client, used only to read a page's text.
        return Global.mOkHttpClient.newCall(new Request.Builder().url(url).build()).execute().body().string();
    }
}
