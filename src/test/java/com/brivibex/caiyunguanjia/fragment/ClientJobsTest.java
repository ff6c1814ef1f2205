/*
 * Drives the client tab (FragmentClient) as the app reaches it: listing and paging, adding a
 * client, stopping service, dispatching to a colleague and the swipe menu shortcuts. Clients are
 * seeded through ClientKit.backOffice and the tab is opened as the manager. Each screen the tab
 * launches is caught as an Intent through Robolectric shadows, started with Backend.start, and its
 * result is handed back with ClientKit.deliver so the list reloads. Backend.settle runs after each
 * server call, and stored fields are read as JsonObjects through State.text.
 */
package com.brivibex.caiyunguanjia.fragment;

import static com.brivibex.caiyunguanjia.fragment.ClientKit.check;
import static com.brivibex.caiyunguanjia.fragment.ClientKit.names;
import static com.brivibex.caiyunguanjia.fragment.ClientKit.search;
import static org.junit.Assert.assertEquals;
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
import com.brivibex.caiyunguanjia.activity.AddContractNActivity;
import com.brivibex.caiyunguanjia.activity.AddTaskActivity;
import com.brivibex.caiyunguanjia.activity.ChargeStandingBookActivity;
import com.brivibex.caiyunguanjia.activity.ContactsBookActivity;
import com.brivibex.caiyunguanjia.activity.IntentionToFollowUpNActivity;
import com.brivibex.caiyunguanjia.activity.TZFWActivity;
import com.brivibex.caiyunguanjia.bean.ClientBean;
import com.brivibex.caiyunguanjia.util.Util;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import stubserver.State;

/** The jobs of the clients area from the 客户 tab, each as the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class ClientJobsTest {

    @Test
    public void listHasTwoTabsSearchRefreshAndPaging() {
        String prefix = ClientKit.unique("分页客户");
        // Twelve clients are seeded under the "-" prefix with an empty last argument and one under
        // "+" with Z002, so the two groups fall under different tabs.
        ClientKit.backOffice(prefix + "-", 12, "");
        ClientKit.backOffice(prefix + "+", 1, "Z002");
        FragmentClient tab = ClientKit.openTab(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        View root = tab.getView();

        search(root, prefix);
        List<String> page = names(root);
        // A page holds 10 rows, newest first, so of clients 1 to 12 the first page runs from 12
        // down to 3.
        assertEquals(10, page.size());
        assertEquals(prefix + "-12", page.get(0));
        // Pulling up loads the next page: all 12 rows, ending with client 1. Pulling down then
        // reloads only the first page, the same 10 rows as before.
        ClientKit.pull(root, false);
        assertEquals(12, names(root).size());
        assertEquals(prefix + "-1", names(root).get(11));
        ClientKit.pull(root, true);
        assertEquals(page, names(root));

        root.findViewById(R.id.client_tv_btn_one).performClick();
        Backend.settle();
        // The other tab lists only the client seeded with Z002.
        assertEquals(Arrays.asList(prefix + "+1"), names(root));

        search(root, prefix + "无此客户");
        assertTrue(names(root).isEmpty());
        // A search that matches nothing empties the list and shows the no-data view.
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_not_data).getVisibility());
    }

    @Test
    public void addClientFromTheTopRightButtonShowsInTheList() {
        String name = ClientKit.unique("新增客户有限公司");
        FragmentClient tab = ClientKit.openTab(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        tab.getView().findViewById(R.id.client_tv_right_menu).performClick();
        Intent started = Shadows.shadowOf(tab.getActivity()).getNextStartedActivity();
        AddClientActivity add = Backend.start(AddClientActivity.class, started);

        ((EditText) add.findViewById(R.id.add_flow_et_nsrsbh)).setText("91" + name.hashCode());
        ((EditText) add.findViewById(R.id.add_flow_et_company)).setText(name);
        add.findViewById(R.id.add_client_tv__chose_type).performClick();
        // The ID type list is a popup window, not a dialog, so it is found through the
        // application's latest popup.
        ListView types = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_common_list);
        types.performItemClick(null, 0, 0);
        assertEquals("居民身份证", ((TextView) add.findViewById(R.id.add_client_tv__chose_type)).getText().toString());
        ((EditText) add.findViewById(R.id.add_flow_et_number)).setText("110105199001011234");
        ((EditText) add.findViewById(R.id.add_flow_et_fr)).setText("赵六");
        ((EditText) add.findViewById(R.id.add_flow_et_tel)).setText("13712345678");
        add.findViewById(R.id.add_client_dai_click).performClick();
        add.findViewById(R.id.add_client_tv_save).performClick();
        Backend.settle();

        Backend.toast("添加成功");
        assertTrue(add.isFinishing());
        JsonObject client = ClientKit.client(name);
        // The agency's province, city and district codes must be copied onto the new client, and
        // khsx and khjl_dm take fixed values for a client added here.
        JsonObject agency = Backend.server().state.data.getAsJsonObject("agency");
        assertEquals("赵六", State.text(client, "lxrmc"));
        assertEquals("13712345678", State.text(client, "sjhm"));
        assertEquals("001", State.text(client, "khsx"));
        assertEquals("Z001", State.text(client, "khjl_dm"));
        assertEquals(Arrays.asList(State.text(agency, "szsf"), State.text(agency, "szcs"), State.text(agency, "qxdm")),
                Arrays.asList(State.text(client, "sfdm"), State.text(client, "csdm"), State.text(client, "qxdm")));

        // The tab reloads only when the add screen's result is delivered back to it, after which
        // the new client heads the list.
        ClientKit.deliver(tab.getActivity(), started, add);
        assertEquals(name, names(tab.getView()).get(0));
    }

    @Test
    public void stopServiceForCheckedClientsMovesThemToTheStoppedList() {
        String prefix = ClientKit.unique("停止服务客户");
        List<JsonObject> rows = ClientKit.backOffice(prefix, 2, "");
        FragmentClient tab = ClientKit.openTab(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        View root = tab.getView();
        search(root, prefix);
        check(root, prefix + "1");
        check(root, prefix + "2");
        root.findViewById(R.id.client_img_menu).performClick();
        root.findViewById(R.id.client_menu_tv_stop_serve).performClick();
        Intent started = Shadows.shadowOf(tab.getActivity()).getNextStartedActivity();
        // The id extra joins id and khbm with '#' for each checked client, and lists the second
        // client checked before the first.
        String id2 = State.text(rows.get(1), "id") + "#" + State.text(rows.get(1), "khbm");
        String id1 = State.text(rows.get(0), "id") + "#" + State.text(rows.get(0), "khbm");
        assertEquals(id2 + "," + id1, started.getStringExtra("id"));

        TZFWActivity stop = Backend.start(TZFWActivity.class, started);
        stop.findViewById(R.id.tzfw_time_choose).performClick();
        // Confirming the date dialog without changing it sets today's date, formatted yyyy-MM-dd.
        ShadowDialog.getLatestDialog().findViewById(R.id.date_btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        String today = Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd");
        assertEquals(today, ((TextView) stop.findViewById(R.id.tzfw_time_choose)).getText().toString());
        stop.findViewById(R.id.tzfw_yy_choosetype).performClick();
        // The reasons come from the server, so the popup exists only after settling.
        Backend.settle();
        PopupWindow reasons = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = reasons.getContentView().findViewById(R.id.pop_common_list);
        // The third reason is picked, shown as its label and stored as code 003.
        list.performItemClick(null, 2, 2);
        assertEquals("时间太长", ((TextView) stop.findViewById(R.id.tzfw_yy_choosetype)).getText().toString());
        ShadowLooper.idleMainLooper();
        stop.findViewById(R.id.zxxj_baocun).performClick();
        Backend.settle();

        Backend.toast("停止服务成功");
        // The rows returned by backOffice are checked after the save, so these objects must
        // reflect the server's changes: service state 0, the reason code and today's date.
        for (JsonObject row : rows) {
            assertEquals("0", State.text(row, "fwzt"));
            assertEquals("003", State.text(row, "fwtzyydm"));
            assertEquals(today, State.text(row, "tzfwrq"));
        }
        ClientKit.deliver(tab.getActivity(), started, stop);
        search(root, prefix);
        // After the result is delivered and the list reloads, stopped clients are gone from it.
        assertTrue(names(root).isEmpty());
    }

    @Test
    public void dispatchCheckedClientsToTheStaffMemberPickedInTheAddressBook() {
        String prefix = ClientKit.unique("派工客户");
        ClientKit.backOffice(prefix, 1, "");
        FragmentClient tab = ClientKit.openTab(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        View root = tab.getView();
        search(root, prefix);
        check(root, prefix + "1");
        root.findViewById(R.id.client_img_menu).performClick();
        root.findViewById(R.id.client_menu_tv_pg).performClick();
        Intent started = Shadows.shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(ContactsBookActivity.class.getName(), started.getComponent().getClassName());
        // Dispatch reuses the address book in pick mode, marked by is_pg and mark add.
        assertTrue(started.getBooleanExtra("is_pg", false));
        assertEquals("add", started.getStringExtra("mark"));

        // What ContactsBookActivity returns for a tapped colleague (picking is the address book's own job)
        JsonObject li = Backend.server().state.find("users", "zydm", "Z002");
        Intent picked = new Intent().putExtra("zydm", "Z002").putExtra("zymc", State.text(li, "name"))
                .putExtra("zyid", State.text(li, "id")).putExtra("bmuuid", "").putExtra("bmdm", State.text(li, "bmdm"));
        // Delivering the pick to the tab's activity makes the tab send the dispatch request
        // itself.
        Shadows.shadowOf(tab.getActivity()).receiveResult(started, 0, picked);
        Backend.settle();

        Backend.toast("共享客户成功");
        JsonObject client = ClientKit.client(prefix + "1");
        // The client now carries Z002 as fwzydm and the name of that user.
        assertEquals("李会计", State.text(client, "staffname"));
        assertEquals("Z002", State.text(client, "fwzydm"));
        // The dispatched client leaves the current tab and shows under the other tab, as the
        // client seeded with Z002 does.
        assertTrue(names(root).isEmpty());
        root.findViewById(R.id.client_tv_btn_one).performClick();
        Backend.settle();
        assertEquals(Arrays.asList(prefix + "1"), names(root));
    }

    @Test
    public void swipeMenuOpensContractChargesTaskAndFollowUp() {
        String prefix = ClientKit.unique("侧滑客户");
        JsonObject client = ClientKit.backOffice(prefix, 1, "").get(0);
        String name = prefix + "1";
        FragmentClient tab = ClientKit.openTab(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        View root = tab.getView();
        search(root, name);

        // ClientKit.swipe opens the row's side menu and taps the item with this label, and each
        // item starts a different screen.
        ClientKit.swipe(root, name, "合同");
        Intent contract = Shadows.shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(AddContractNActivity.class.getName(), contract.getComponent().getClassName());
        assertEquals("add_contract", contract.getStringExtra("mark"));
        // The contract and task screens receive the whole ClientBean under client_ben, the charges
        // screen only the name, and the follow-up screen the uuid and name.
        ClientBean bean = (ClientBean) contract.getSerializableExtra("client_ben");
        assertEquals(State.text(client, "khbm"), bean.getKhbm());
        assertEquals(State.text(client, "uuid"), bean.getUuid());

        ClientKit.swipe(root, name, "收费");
        Intent charges = Shadows.shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(ChargeStandingBookActivity.class.getName(), charges.getComponent().getClassName());
        assertEquals(name, charges.getStringExtra("khmc"));

        ClientKit.swipe(root, name, "任务");
        Intent task = Shadows.shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(AddTaskActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("0", task.getStringExtra("type"));
        assertEquals(name, ((ClientBean) task.getSerializableExtra("client_ben")).getGsmc());

        ClientKit.swipe(root, name, "跟进");
        Intent follow = Shadows.shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(IntentionToFollowUpNActivity.class.getName(), follow.getComponent().getClassName());
        assertEquals(State.text(client, "uuid"), follow.getStringExtra("khuuid"));
        assertEquals(name, follow.getStringExtra("khmc"));
        // Follow-up opened from the client list carries dtjlly 004 and allows new notes.
        assertEquals("004", follow.getStringExtra("dtjlly"));
        assertTrue(follow.getBooleanExtra("canGenjin", false));
    }
}
