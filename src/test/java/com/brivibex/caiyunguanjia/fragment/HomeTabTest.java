/*
 * Checks the Home tab of the main screen against figures recomputed from the server's shared
 * state, then clicks every card and checks the screen and extras it starts. contractFigures
 * recomputes the three contract counters, field reads private fragment fields by reflection, and
 * text and next read a view's text and pop the next started intent. The second test replaces the
 * shared OkHttp client with one whose replies fail only after the main screen is destroyed, once
 * for each tab's load.
 */
package com.brivibex.caiyunguanjia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.activity.ChargeStandingBookActivity;
import com.brivibex.caiyunguanjia.activity.HistoryContractActivity;
import com.brivibex.caiyunguanjia.activity.MainActivity;
import com.brivibex.caiyunguanjia.activity.MessageCenterActivity;
import com.brivibex.caiyunguanjia.activity.MessageServeNoticeListActivity;
import com.brivibex.caiyunguanjia.activity.MessageSystemNoticeActivity;
import com.brivibex.caiyunguanjia.activity.PotentialClientsNActivity;
import com.brivibex.caiyunguanjia.activity.TaskManagerActivity;
import com.brivibex.caiyunguanjia.util.Util;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import q.rorbin.badgeview.QBadgeView;
import stubserver.State;
import stubserver.Tasks;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /** The Home tab shows the server's banner, counters, task pie, latest notices and unread badge; each card opens its screen. */
    @Test
    public void homeDashboardShowsTheServersFiguresAndOpensEachScreen() throws Exception {
        // Backend.login returns the intent the main screen is started with.
        MainActivity main = Backend.start(MainActivity.class, Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD));
        State state = Backend.server().state;
        FragmentHome home = (FragmentHome) main.getFragmentManager().findFragmentById(R.id.content);

        // 轮播图：两张，地址由本服务提供
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_ll_hint_all).getVisibility());
        // Reads private fields by name, so renaming mBannerUrlArgs or mqvMsgSum in FragmentHome
        // breaks this test.
        String[] banners = (String[]) field(home, "mBannerUrlArgs");
        assertEquals(2, banners.length);
        // Opening the first banner URL confirms the server answers there with a PNG.
        HttpURLConnection image = (HttpURLConnection) new URL(banners[0]).openConnection();
        assertEquals("image/png", image.getContentType());
        ViewGroup pagerRoot = (ViewGroup) home.getChildFragmentManager().findFragmentById(R.id.replace).getView();
        // The pager's adapter reports four pages for the two banner URLs.
        assertEquals(4, ((ViewPager) pagerRoot.getChildAt(0)).getAdapter().getCount());

        // 汇总数字
        int[] contracts = contractFigures(state);
        assertEquals(String.valueOf(contracts[0]), text(main, R.id.home_hetong_dsh));
        assertEquals(String.valueOf(contracts[1]), text(main, R.id.home_hetong_dqd));
        assertEquals(String.valueOf(contracts[2]), text(main, R.id.home_hetong_dxy));
        // Owed is the sum of ysk over charges with sfzt 002, formatted with the app's
        // Util.changeDouble so the text compares exactly.
        double owed = 0;
        for (JsonObject charge : state.where("charges", "sfzt", "002")) {
            owed += charge.get("ysk").getAsDouble();
        }
        assertEquals(Util.changeDouble(owed), text(main, R.id.home_qianfei));
        int overdue = 0;
        for (JsonElement task : state.table("tasks")) {
            overdue += Tasks.overdue(task.getAsJsonObject()) ? 1 : 0;
        }
        assertEquals(String.valueOf(overdue), text(main, R.id.home_renwu));
        assertEquals(String.valueOf(state.where("leads", "SJZT", "001").size()), text(main, R.id.home_shangji));

        // 任务状态条数
        assertEquals(String.valueOf(state.where("tasks", "blzt", "006").size()), text(main, R.id.home_tv_wks_number));
        // Each status row's number is the count of tasks with that blzt.
        assertEquals(String.valueOf(state.where("tasks", "blzt", "002").size()), text(main, R.id.home_tv_zxz_number));
        assertEquals(String.valueOf(state.where("tasks", "blzt", "001").size()), text(main, R.id.home_tv_ywc_number));
        assertEquals(String.valueOf(state.where("tasks", "blzt", "003").size()), text(main, R.id.home_tv_yzz_number));
        assertEquals(String.valueOf(state.where("tasks", "blzt", "005").size()), text(main, R.id.home_tv_zgz_number));

        // 最新两条消息：系统维护通知（系统通知），任务已推迟（消息提醒）
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_rl_msg).getVisibility());
        // These two texts are fixed in the server's notice data.
        assertEquals("4 月 20 日凌晨系统维护", text(main, R.id.home_tv_msg1));
        assertEquals("任务已推迟", text(main, R.id.home_tv_msg2));

        // 未读角标 = 本人未读的消息提醒
        int unread = 0;
        // Unread counts only messages to zydm Z001 whose read flag is false; three such messages
        // with one read would give 2.
        for (JsonObject msg : state.where("msgReminders", "zydm", "Z001")) {
            unread += msg.get("read").getAsBoolean() ? 0 : 1;
        }
        assertEquals(unread, ((QBadgeView) field(home, "mqvMsgSum")).getBadgeNumber());

        ShadowActivity shadow = Shadows.shadowOf(main);
        main.findViewById(R.id.home_shangji_click).performClick();
        // next pops the next started intent and fails if its class is not the expected screen.
        assertEquals("001", next(shadow, PotentialClientsNActivity.class).getStringExtra("sjzt"));
        main.findViewById(R.id.home_renwu_click).performClick();
        assertEquals("099", next(shadow, TaskManagerActivity.class).getStringExtra("status"));
        main.findViewById(R.id.pie_tv_right_top).performClick();
        assertEquals("000", next(shadow, TaskManagerActivity.class).getStringExtra("status"));
        // rows and statuses are paired by index, matching the counts checked above: wks 006, zxz
        // 002, yzz 003, ywc 001, zgz 005.
        int[] rows = {R.id.home_rl_wks, R.id.home_rl_zxz, R.id.home_rl_yzz, R.id.home_rl_ywc, R.id.home_rl_zgz};
        String[] statuses = {"006", "002", "003", "001", "005"};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(statuses[i], next(shadow, TaskManagerActivity.class).getStringExtra("status"));
        }
        main.findViewById(R.id.home_hetong_click).performClick();
        assertTrue(next(shadow, HistoryContractActivity.class).getBooleanExtra("is_history", false));
        main.findViewById(R.id.home_qianfei_click).performClick();
        assertTrue(next(shadow, ChargeStandingBookActivity.class).getBooleanExtra("isQianFei", false));
        main.findViewById(R.id.home_rl_msg_chat).performClick();
        // The message center is started for a result, so it is read from the for-result queue; the
        // -1 default shows whether sum was sent at all.
        ShadowActivity.IntentForResult center = shadow.getNextStartedActivityForResult();
        assertEquals(MessageCenterActivity.class.getName(), center.intent.getComponent().getClassName());
        assertEquals(unread, center.intent.getIntExtra("sum", -1));
        main.findViewById(R.id.home_tv_msg1).performClick();
        next(shadow, MessageSystemNoticeActivity.class);
        main.findViewById(R.id.home_tv_msg2).performClick();
        assertEquals("002", next(shadow, MessageServeNoticeListActivity.class).getStringExtra("txlx_dm"));
    }

    /** The manager's contracts to audit (SHZT_DM 000), to sign (approved, HTZT 001) and to renew (signed, not renewed, ending this or next month). */
    private static int[] contractFigures(State state) {
        Calendar calendar = Calendar.getInstance();
        String thisMonth = new SimpleDateFormat("yyyy-MM").format(calendar.getTime());
        // Moving to the first of the month before adding one gives next month's yyyy-MM, with
        // December rolling into January of the next year.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 1);
        String nextMonth = new SimpleDateFormat("yyyy-MM").format(calendar.getTime());
        int[] figures = new int[3];
        for (JsonObject contract : state.where("contracts", "DLJG_BM", "DL001")) {
            String htzt = State.text(contract, "HTZT");
            String shzt = State.text(contract, "SHZT_DM");
            String end = State.text(contract, "FWQXZ");
            // live leaves out HTZT 003 and SHZT_DM 000 or 002; the audit count instead takes
            // exactly SHZT_DM 000.
            boolean live = !htzt.equals("003") && !shzt.equals("000") && !shzt.equals("002");
            figures[0] += !htzt.equals("003") && shzt.equals("000") ? 1 : 0;
            figures[1] += live && !htzt.equals("002") ? 1 : 0;
            // A contract counts as to renew when live, HTZT 002, with no XQHTBM and an FWQXZ in
            // this or next month; such a contract is never counted as to sign.
            figures[2] += live && htzt.equals("002") && State.text(contract, "XQHTBM").isEmpty()
                    && (end.startsWith(thisMonth) || end.startsWith(nextMonth)) ? 1 : 0;
        }
        return figures;
    }

    /** Each tab's load (the Me tab's update check) that fails after the main screen is gone is dropped, not shown on the gone screen. */
    @Test
    public void aTabsReplyThatArrivesAfterTheMainScreenIsGoneIsDropped() {
        Intent toMain = Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // One round per tab load: the empty row only starts the main screen, the others click that
        // tab, and the Me round then clicks me_ll_upload.
        int[][] taps = {{}, {R.id.ll_menu_kh}, {R.id.ll_menu_sj}, {R.id.ll_menu_sp}, {R.id.ll_menu_me, R.id.me_ll_upload}};
        // The shared client is kept so each round can restore it.
        OkHttpClient client = Global.mOkHttpClient;
        for (int[] tap : taps) {
            CountDownLatch gone = new CountDownLatch(1);
            // The interceptor holds each request until gone is counted down, then answers 500 with
            // an empty body, so the failure always arrives after the screen is destroyed.
            Global.mOkHttpClient = client.newBuilder().addInterceptor(chain -> {
                try {
                    gone.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(500).message("Server Error")
                        .body(ResponseBody.create(null, "")).build();
            }).build();
            try {
                ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, toMain).setup();
                for (int id : tap) {
                    main.get().findViewById(id).performClick();
                    ShadowLooper.idleMainLooper();
                }
                // The screen is destroyed before the latch is released, so any reply meets a gone
                // screen.
                main.pause().stop().destroy();
                gone.countDown();
                // Runs the failed replies' callbacks; the round passes if nothing they do throws.
                Backend.settle();
            } finally {
                // Counting down again frees a held request if the round threw before the release;
                // on a latch already at zero it does nothing.
                gone.countDown();
                Global.mOkHttpClient = client;
            }
        }
    }

    /**
     * getDeclaredField looks only at the runtime class, so a field declared in a superclass is not
     * found.
     */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static Intent next(ShadowActivity shadow, Class<?> type) {
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
