/*
 * Drives the message and info screens end to end under Robolectric against the local backend. Each
 * test logs in through Backend, starts a screen with Backend.start, clicks its views, and follows
 * the intents the shadow activity recorded into the next screen, which it starts itself. Results
 * do not flow back on their own: a test reads the finished screen's result code and intent and
 * hands them to the caller's shadow with receiveResult, so the caller's onActivityResult runs.
 * Shown counts and rows are checked against the server state tables. The static helpers at the
 * bottom (popup, unread) are also used by MessageRulesTest.
 */
package com.brivibex.caiyunguanjia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.ServeNoticeAdapter;
import com.brivibex.caiyunguanjia.bean.GSGGBean;
import com.brivibex.caiyunguanjia.bean.MsgNoticeBean;
import com.brivibex.caiyunguanjia.fragment.FragmentHome;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import q.rorbin.badgeview.QBadgeView;
import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /**
     * The centre's rows open the three notice screens and the 会话 page, which names the staff member; the unread
     * sum it hands back updates the Home badge.
     */
    @Test
    public void messageCentreOpensItsRowsAndReturnsTheUnreadSumToHome() throws Exception {
        // The value Backend.login returns is the intent MainActivity starts with, and the home
        // fragment is then looked up in the R.id.content container.
        MainActivity main = Backend.start(MainActivity.class, Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD));
        FragmentHome home = (FragmentHome) main.getFragmentManager().findFragmentById(R.id.content);
        // The badge is read before the extra reminder is added, so the later checks can expect
        // exactly before + 1 whatever the seeded data holds.
        int before = badge(home);
        // 后台新发一条提醒给经理
        JsonObject msg = new JsonObject();
        msg.addProperty("id", "M-job2");
        // Z001 is the staff code the manager's reminders are filed under, the same code
        // serviceNoticeTypesAndTheMessagesOfOneType counts with; read false makes this reminder
        // count toward the unread sum.
        msg.addProperty("zydm", "Z001");
        msg.addProperty("TXLX_DM", "003");
        msg.addProperty("TXBT", "收费提醒 job2");
        msg.addProperty("TXNR", "请催收服务费。");
        msg.addProperty("FSSJ", 1700000000000L);
        msg.addProperty("FSRY_MC", "");
        msg.addProperty("read", false);
        // The table is changed under the state's lock, the same lock orderNumbers and newOrder
        // take when they read serviceOrders.
        synchronized (Backend.server().state) {
            Backend.server().state.table("msgReminders").add(msg);
        }

        main.findViewById(R.id.home_rl_msg_chat).performClick();
        // The centre is started for a result, and this record is kept so the centre's result can
        // be delivered back to main at the end.
        ShadowActivity.IntentForResult toCentre = Shadows.shadowOf(main).getNextStartedActivityForResult();
        MessageCenterActivity centre = Backend.start(MessageCenterActivity.class, toCentre.intent);
        ShadowActivity centreShadow = Shadows.shadowOf(centre);
        // The first two rows start their screens without a result, so getNextStartedActivity sees
        // them; the service notice row starts its screen for a result, with request code 1.
        centre.findViewById(R.id.msg_center_rl_xtxx).performClick();
        assertEquals(MessageSystemNoticeActivity.class.getName(), centreShadow.getNextStartedActivity().getComponent().getClassName());
        centre.findViewById(R.id.msg_center_rl_gsgg).performClick();
        assertEquals(MessageGSGGActivity.class.getName(), centreShadow.getNextStartedActivity().getComponent().getClassName());
        centre.findViewById(R.id.msg_center_rl_fwtz).performClick();
        ShadowActivity.IntentForResult toServe = centreShadow.getNextStartedActivityForResult();
        assertEquals(1, toServe.requestCode);
        // 会话：WebViewActivity 拿到的网页由本服务给出，写着登录的职员
        centre.findViewById(R.id.msg_center_rl_khfw).performClick();
        // The chat row only passes a URL extra, so the page is fetched over HTTP here to check
        // that it names the logged-in manager.
        Request chat = new Request.Builder().url(centreShadow.getNextStartedActivity().getStringExtra("URL")).build();
        assertTrue(new OkHttpClient().newCall(chat).execute().body().string().contains("王经理"));

        // The service notice screen is started from the recorded intent; leaving through its back
        // view must set result code 1.
        MessageServeNoticeActivity serve = Backend.start(MessageServeNoticeActivity.class, toServe.intent);
        serve.findViewById(R.id.back).performClick();
        assertEquals(1, Shadows.shadowOf(serve).getResultCode());
        // Handing code 1 and the result intent to the centre runs its onActivityResult; its back
        // then returns code 7 with a sum extra.
        centreShadow.receiveResult(toServe.intent, 1, Shadows.shadowOf(serve).getResultIntent());
        centre.findViewById(R.id.back).performClick();
        assertEquals(7, centreShadow.getResultCode());
        // The -1 default makes a missing sum extra fail instead of passing as 0; the expected
        // value is the starting badge plus the one reminder added above.
        assertEquals(before + 1, centreShadow.getResultIntent().getIntExtra("sum", -1));
        // Delivering the centre's result to main is what lets FragmentHome set its badge from the
        // sum.
        Shadows.shadowOf(main).receiveResult(toCentre.intent, 7, centreShadow.getResultIntent());
        assertEquals(before + 1, badge(home));

        // 用手机的返回键离开，两页交回的也一样
        MessageServeNoticeActivity serveByKey = Backend.start(MessageServeNoticeActivity.class, toServe.intent);
        // onKeyDown is called directly with a back press to check that the hardware back path sets
        // the same code as the back view.
        serveByKey.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, Shadows.shadowOf(serveByKey).getResultCode());
        // A fresh centre started from the same intent receives the service screen's result before
        // its own back key, so what it returns does not rest on the first centre.
        MessageCenterActivity centreByKey = Backend.start(MessageCenterActivity.class, toCentre.intent);
        ShadowActivity byKeyShadow = Shadows.shadowOf(centreByKey);
        byKeyShadow.receiveResult(toServe.intent, 1, Shadows.shadowOf(serveByKey).getResultIntent());
        centreByKey.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(7, byKeyShadow.getResultCode());
        assertEquals(before + 1, byKeyShadow.getResultIntent().getIntExtra("sum", -1));
    }

    /** Service notice types with their unread counts and icons; one type's messages; after reading them its count is 0. */
    @Test
    public void serviceNoticeTypesAndTheMessagesOfOneType() throws Exception {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // setup runs create, start and resume; the controller is kept so the screen can later be
        // paused and resumed to load again.
        ActivityController<MessageServeNoticeActivity> controller =
                Robolectric.buildActivity(MessageServeNoticeActivity.class, new Intent()).setup();
        Backend.settle();
        MessageServeNoticeActivity serve = controller.get();
        ListView types = serve.findViewById(R.id.notice_listview);
        // position throws when the title is absent, so a missing 合同提醒 type fails here rather than
        // at a later cast.
        int row = position(types, "合同提醒");
        MsgNoticeBean contracts = (MsgNoticeBean) types.getAdapter().getItem(row);
        assertEquals("001", contracts.getTXLX_DM());
        // The expected count comes straight from the server state: unread reminders for Z001 with
        // type code 001.
        assertEquals(unread("Z001", "001"), contracts.getSum());
        // 每类提醒的图标地址都答以一张图
        Field url = ServeNoticeAdapter.class.getDeclaredField("url");
        // The adapter's private url field holds the icon address of the row getView last bound, so
        // each row is bound before its url is read; ImageIO.read returns null when the bytes are
        // not a readable image.
        url.setAccessible(true);
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            types.getAdapter().getView(i, null, types);
            assertNotNull(ImageIO.read(new URL((String) url.get(types.getAdapter()))));
        }

        // The click starts the message list for that type, passing the type code as txlx_dm.
        types.performItemClick(null, row, row);
        Intent toList = Shadows.shadowOf(serve).getNextStartedActivity();
        assertEquals("001", toList.getStringExtra("txlx_dm"));
        MessageServeNoticeListActivity list = Backend.start(MessageServeNoticeListActivity.class, toList);
        ListView messages = list.findViewById(R.id.notice_listview);
        // The manager holds two reminders of type 001; row 0 shows its sender 李会计 and row 1 shows
        // 系统 as the sender name.
        assertEquals(2, messages.getAdapter().getCount());
        View first = messages.getAdapter().getView(0, null, messages);
        assertEquals("合同待审核", text(first, R.id.item_notice_tv_txlx));
        assertEquals("李会计", text(first, R.id.item_serve_notice_tv_name));
        assertEquals("系统", text(messages.getAdapter().getView(1, null, messages), R.id.item_serve_notice_tv_name));

        // Pausing and resuming makes the type screen load again; opening the list marked the 001
        // reminders read, so the count for 合同提醒 is now 0.
        controller.pause().resume();
        Backend.settle();
        // The list view is looked up again after the reload instead of reusing the earlier
        // reference.
        types = serve.findViewById(R.id.notice_listview);
        assertEquals(0, ((MsgNoticeBean) types.getAdapter().getItem(position(types, "合同提醒"))).getSum());
    }

    /** The Android system notices, newest first; a row opens MessageItemActivity with the notice's HTML. */
    @Test
    public void systemNoticeRowOpensItsHtml() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        MessageSystemNoticeActivity notices = Backend.start(MessageSystemNoticeActivity.class, new Intent());
        ListView list = notices.findViewById(R.id.notice_listview);
        // The notice list has two rows, and row 0 is the newest.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("4 月 20 日凌晨系统维护", text(list.getAdapter().getView(0, null, list), R.id.notice_tv_jj));

        // Row 0 opens MessageItemActivity, which loads the notice's HTML as data, so the shadow's
        // last loadData content is checked rather than a URL.
        list.performItemClick(null, 0, 0);
        Intent toItem = Shadows.shadowOf(notices).getNextStartedActivity();
        MessageItemActivity item = Backend.start(MessageItemActivity.class, toItem);
        WebView web = item.findViewById(R.id.msg_webview);
        assertTrue(Shadows.shadowOf(web).getLastLoadData().data.contains("暂停服务"));
    }

    /** Company notices; opening an unread one marks it read: back in the list it shows read and the unread list is one shorter. */
    @Test
    public void openingACompanyNoticeMarksItRead() throws InterruptedException {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        MessageGSGGActivity gsgg = Backend.start(MessageGSGGActivity.class, new Intent());
        ListView list = gsgg.findViewById(R.id.gsgg_listview);
        assertEquals("五一放假安排", ((GSGGBean) list.getAdapter().getItem(0)).getTZTGBT());

        // Picking 未读 in the filter popup leaves only unread notices, so the count taken after it
        // is the unread count.
        gsgg.findViewById(R.id.gsgg_ll_change).performClick();
        popup().findViewById(R.id.pop_tv_wd).performClick();
        Backend.settle();
        list = gsgg.findViewById(R.id.gsgg_listview);
        int unreadBefore = list.getAdapter().getCount();
        int row = titled(list, "季度例会");
        // gsgg_tv_point is the unread dot; 季度例会 shows it before it is opened.
        assertEquals(View.VISIBLE, list.getAdapter().getView(row, null, list).findViewById(R.id.gsgg_tv_point).getVisibility());

        list.performItemClick(null, row, row);
        // Notice rows are opened for a result, with the notice id, here G003, in the id extra.
        ShadowActivity.IntentForResult toItem = Shadows.shadowOf(gsgg).getNextStartedActivityForResult();
        assertEquals("G003", toItem.intent.getStringExtra("id"));
        MessageItemActivity item = Backend.start(MessageItemActivity.class, toItem.intent);
        assertTrue(Shadows.shadowOf((WebView) item.findViewById(R.id.msg_webview)).getLastLoadData().data.contains("会议室"));
        item.findViewById(R.id.back).performClick();
        // Only the item screen's result code is passed back, with null data; receiving it makes
        // the list load again.
        Shadows.shadowOf(gsgg).receiveResult(toItem.intent, Shadows.shadowOf(item).getResultCode(), null);
        Backend.settle();
        list = gsgg.findViewById(R.id.gsgg_listview);
        // The 未读 filter is still on, so the notice just read leaves the list: one row fewer, and
        // titled returns -1.
        assertEquals(unreadBefore - 1, list.getAdapter().getCount());
        assertEquals(-1, titled(list, "季度例会"));

        Backend.later();
        gsgg.findViewById(R.id.gsgg_ll_change).performClick();
        popup().findViewById(R.id.pop_tv_all).performClick();
        Backend.settle();
        list = gsgg.findViewById(R.id.gsgg_listview);
        row = titled(list, "季度例会");
        // Under 全部 the notice is listed again, now without the dot.
        assertEquals(View.GONE, list.getAdapter().getView(row, null, list).findViewById(R.id.gsgg_tv_point).getVisibility());
    }

    /** The Me tab's intro and about rows open WebViewActivity on pages the server serves. */
    @Test
    public void introAndAboutPagesOpenInTheWebView() throws Exception {
        MainActivity main = Backend.start(MainActivity.class, Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD));
        main.findViewById(R.id.ll_menu_me).performClick();
        Backend.settle();
        // The three arrays are parallel by index: the row to tap, the page title expected, and the
        // URL expected.
        String[] expected = {"功能介绍", "关于我们"};
        int[] rows = {R.id.me_ll_function, R.id.me_ll_about};
        String[] urls = {Constant.introduceUrl, Constant.aboutMeUrl};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            WebViewActivity web = Backend.start(WebViewActivity.class, Shadows.shadowOf(main).getNextStartedActivity());
            assertEquals(urls[i], Shadows.shadowOf((WebView) web.findViewById(R.id.about_me_webview)).getLastLoadedUrl());
            // A volume key press must leave the web screen running.
            web.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            assertFalse(web.isFinishing());
            // The same URL is fetched directly to check the served page's title and company name.
            try (InputStream in = new URL(urls[i]).openStream()) {
                String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(page.contains("<title>" + expected[i] + "</title>"));
                assertTrue(page.contains("诚信财税代理有限公司"));
            }
        }
    }

    /**
     * Counts reminders for one staff code whose TXLX_DM equals the given type and whose read flag
     * is false; each matching row must carry a read field.
     */
    static int unread(String zydm, String type) {
        int n = 0;
        for (JsonObject msg : Backend.server().state.where("msgReminders", "zydm", zydm)) {
            if (State.text(msg, "TXLX_DM").equals(type) && !msg.get("read").getAsBoolean()) {
                n++;
            }
        }
        return n;
    }

    /**
     * Reads the fragment's private mqvMsgSum badge view by reflection and returns the number it
     * shows.
     */
    static int badge(FragmentHome home) throws Exception {
        Field field = FragmentHome.class.getDeclaredField("mqvMsgSum");
        field.setAccessible(true);
        return ((QBadgeView) field.get(home)).getBadgeNumber();
    }

    /**
     * Returns the first row whose MsgNoticeBean title equals the given title; if no row matches,
     * the test fails with an AssertionError.
     */
    static int position(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MsgNoticeBean) list.getAdapter().getItem(i)).getTXBT())) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Works like position but on GSGGBean titles, and returns -1 instead of failing so a test can
     * assert that a notice is absent.
     */
    static int titled(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((GSGGBean) list.getAdapter().getItem(i)).getTZTGBT())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the content view of the latest popup window the app showed, which is the filter menu
     * opened by gsgg_ll_change.
     */
    static View popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Reads the text of the TextView with the given id inside a row or screen view.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
