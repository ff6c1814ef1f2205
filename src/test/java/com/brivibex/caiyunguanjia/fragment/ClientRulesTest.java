/*
 * Drives the clients screens under Robolectric to check the rules their jobs rest on: what the
 * add-client form refuses locally or on the server's word, what the stop and dispatch menu items
 * do with nothing ticked, how a stop reason is checked and saved, what each account may see, and
 * where an expired session leads. Each test logs in through Backend, clicks real views, then
 * checks either the expected toast text or the clients table in the server's shared state. The
 * save and latestPopup helpers at the end are shared by the form and popup tests.
 */
package com.brivibex.caiyunguanjia.fragment;

import static com.brivibex.caiyunguanjia.Backend.later;
import static com.brivibex.caiyunguanjia.fragment.ClientKit.names;
import static com.brivibex.caiyunguanjia.fragment.ClientKit.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.activity.AddClientActivity;
import com.brivibex.caiyunguanjia.activity.LoginActivity;
import com.brivibex.caiyunguanjia.activity.TZFWActivity;
import com.brivibex.caiyunguanjia.bean.CommonBean;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.State;

/** The rules and error paths the clients jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ClientRulesTest {

    @Test
    public void addClientRequiredFieldsGetTheAppsMessageAndSendNothing() {
        // The nanoTime suffix keeps the name unlike any client an earlier test added, so the final
        // null lookup proves that this run sent nothing.
        String name = ClientKit.unique("必填客户");
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        AddClientActivity add = Backend.start(AddClientActivity.class, new Intent());
        // Each save expects the message of the first field still empty; filling exactly that field
        // before the next save moves the check one field on: tax id, company, contact, phone, then
        // phone format.
        save(add, "请输入税务登记号");
        ((EditText) add.findViewById(R.id.add_flow_et_nsrsbh)).setText("91" + name.hashCode());
        save(add, "请输入公司名称");
        ((EditText) add.findViewById(R.id.add_flow_et_company)).setText(name);
        save(add, "请输入联系人姓名");
        ((EditText) add.findViewById(R.id.add_flow_et_fr)).setText("孙八");
        save(add, "请输入手机号码");
        ((EditText) add.findViewById(R.id.add_flow_et_tel)).setText("1234567");
        // "1234567" is not empty, so it passes the required check and only fails the phone format
        // check.
        save(add, "请输入正确格式手机号");
        // ClientKit.client finds the row by gsmc under the state's lock; null means no add request
        // reached the server.
        assertNull(ClientKit.client(name));
        assertFalse(add.isFinishing());
    }

    @Test
    public void addClientWithATaxIdAlreadyTakenShowsTheServersMessageAndStays() {
        String name = ClientKit.unique("重复税号客户");
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        AddClientActivity add = Backend.start(AddClientActivity.class, new Intent());
        ((EditText) add.findViewById(R.id.add_flow_et_nsrsbh)).setText("91110105MA01XC0011");
        ((EditText) add.findViewById(R.id.add_flow_et_company)).setText(name);
        ((EditText) add.findViewById(R.id.add_flow_et_fr)).setText("钱七");
        ((EditText) add.findViewById(R.id.add_flow_et_tel)).setText("13712345678");
        // All four fields pass the local checks, so this save goes to the server, which refuses
        // the tax id.
        add.findViewById(R.id.add_client_tv_save).performClick();
        Backend.settle();
        // The expected text names the company that already holds this tax id in the server's data,
        // so it must change if that data changes.
        Backend.toast("该税务登记号的客户已存在：北京星辰科技有限公司");
        assertNull(ClientKit.client(name));
        assertFalse(add.isFinishing());
    }

    @Test
    public void stopAndDispatchWithNothingCheckedAskForAClientAndOpenNothing() {
        FragmentClient tab = ClientKit.openTab(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        View root = tab.getView();
        root.findViewById(R.id.client_img_menu).performClick();
        // Both menu items share the same rule, so one loop clicks each with no row ticked.
        for (int id : new int[]{R.id.client_menu_tv_stop_serve, R.id.client_menu_tv_pg}) {
            root.findViewById(id).performClick();
            Backend.toast("请至少选择一个客户");
            // getNextStartedActivity also consumes the intent, so each pass of the loop sees only
            // what its own click started.
            assertNull(Shadows.shadowOf(tab.getActivity()).getNextStartedActivity());
        }
    }

    @Test
    public void stopNeedsAReasonAndACustomReasonIsCheckedAddedAndListed() {
        // The returned object is the row added to the clients table, so the asserts at the end
        // read whatever the server wrote into it.
        JsonObject client = ClientKit.backOffice(ClientKit.unique("自定义原因客户"), 1, "").get(0);
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // The stop screen takes "id#khbm" in one extra; a row with id 42 would give "42#KH42".
        Intent intent = new Intent().putExtra("id", State.text(client, "id") + "#" + State.text(client, "khbm"));
        TZFWActivity stop = Backend.start(TZFWActivity.class, intent);
        stop.findViewById(R.id.zxxj_baocun).performClick();
        Backend.toast("请选择停止原因");
        // Runs the posted toast and UI work so the chooser click below starts from a settled
        // screen.
        ShadowLooper.idleMainLooper();

        stop.findViewById(R.id.tzfw_yy_choosetype).performClick();
        Backend.settle();
        // latestPopup returns the last popup Robolectric recorded for the application, which here
        // is the reason chooser just opened.
        View popup = latestPopup().getContentView();
        EditText reason = popup.findViewById(R.id.add_yy_et);
        // "迁址" plus at most four digits stays under the ten-character limit and differs from run
        // to run.
        String custom = "迁址" + (System.nanoTime() % 10000);
        // Pairs of input and expected message: two spaces count as no reason, and the
        // eleven-character sentence is one over the limit.
        String[][] steps = {{"  ", "请输入原因"}, {"客户搬到外省不再续约了", "停止原因不能超过10个字"}};
        for (String[] step : steps) {
            reason.setText(step[0]);
            later();
            popup.findViewById(R.id.add_yy_save).performClick();
            Backend.toast(step[1]);
        }
        reason.setText(custom);
        later();
        popup.findViewById(R.id.add_yy_save).performClick();
        Backend.settle();
        // The chooser's text turning into the custom reason shows that the save both closed the
        // input and selected it.
        assertEquals(custom, ((TextView) stop.findViewById(R.id.tzfw_yy_choosetype)).getText().toString());

        stop.findViewById(R.id.tzfw_yy_choosetype).performClick();
        Backend.settle();
        ListView list = latestPopup().getContentView().findViewById(R.id.pop_common_list);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed.add(((CommonBean) list.getAdapter().getItem(i)).getName());
        }
        // The reopened list must offer the two built-in reasons and also the one just added.
        assertTrue(listed.containsAll(Arrays.asList("客户原因", "其它原因", custom)));
        // Selecting by the index found in listed keeps the click on the custom reason wherever the
        // adapter places it.
        list.performItemClick(null, listed.indexOf(custom), 0);
        ShadowLooper.idleMainLooper();
        stop.findViewById(R.id.zxxj_baocun).performClick();
        Backend.settle();
        // backOffice set fwzt to "1"; "0" and the saved reason name show the stop reached the
        // server.
        assertEquals("0", State.text(client, "fwzt"));
        assertEquals(custom, State.text(client, "fwtzyymc"));
    }

    @Test
    public void stopServiceTheServerRefusesShowsTheAppsFailureAndStays() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // No client with id 999999 is in the server's data, so the server refuses the stop.
        TZFWActivity stop = Backend.start(TZFWActivity.class, new Intent().putExtra("id", "999999#KH999999"));
        stop.findViewById(R.id.tzfw_yy_choosetype).performClick();
        Backend.settle();
        ((ListView) latestPopup().getContentView().findViewById(R.id.pop_common_list)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        stop.findViewById(R.id.zxxj_baocun).performClick();
        Backend.settle();
        // The app's own generic failure text is expected, not a message from the server.
        Backend.toast("操作失败,请稍后重试");
        assertFalse(stop.isFinishing());
    }

    @Test
    public void staffSeesOnlyTheClientsHeManagesOrServes() {
        String prefix = ClientKit.unique("员工可见客户");
        // backOffice appends the index, so these rows are named prefix + "甲1" and prefix + "乙1";
        // only the second has fwzydm Z002.
        ClientKit.backOffice(prefix + "甲", 1, "");
        ClientKit.backOffice(prefix + "乙", 1, "Z002");
        FragmentClient tab = ClientKit.openTab(Backend.STAFF, Backend.STAFF_PASSWORD);
        View root = tab.getView();
        search(root, prefix);
        // The staff account's plain search lists neither row; only after client_tv_btn_one does
        // the row served by Z002 appear.
        assertTrue(names(root).isEmpty());
        root.findViewById(R.id.client_tv_btn_one).performClick();
        Backend.settle();
        assertEquals(Arrays.asList(prefix + "乙1"), names(root));

        tab = ClientKit.openTab(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        search(tab.getView(), prefix);
        assertEquals(Arrays.asList(prefix + "甲1"), names(tab.getView()));
    }

    @Test
    public void anExpiredSessionSendsTheClientListToLogin() {
        FragmentClient tab = ClientKit.openTab(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        synchronized (Backend.server().state) {
            // Emptying the sessions under the state's lock, the same lock the helpers take, ends
            // the login on the server side while the tab stays open.
            Backend.server().state.sessions.clear();
        }
        search(tab.getView(), "北京");
        Backend.toast("登录超时，请重新登录");
        Intent next = Shadows.shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra defaults to 0, so 1 proves the login screen was started with the mark extra
        // set.
        assertEquals(1, next.getIntExtra("mark", 0));
    }

    /**
     * Clicks Save and hands the expected toast text to Backend.toast, running later before the
     * click as search does.
     */
    private static void save(AddClientActivity add, String message) {
        later();
        add.findViewById(R.id.add_client_tv_save).performClick();
        Backend.settle();
        Backend.toast(message);
    }

    private static PopupWindow latestPopup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
