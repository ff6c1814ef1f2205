/*
 * These Robolectric tests check the rules behind the lead screens: who may see and act on a lead,
 * deleting from the list, the new-lead wizard's input checks, invalidation and follow-up input,
 * and the older prospect screens. Each test logs in through Backend as the manager or the staff
 * member and creates or edits rows in the stub server's state. It then drives activities by clicks
 * and by injected activity results, and checks toasts, view visibility and server rows. Several
 * tests call record() before the blocked steps and then assert that no request path was collected.
 */
package com.brivibex.caiyunguanjia.activity;

import static com.brivibex.caiyunguanjia.activity.LeadJobsTest.click;
import static com.brivibex.caiyunguanjia.activity.LeadJobsTest.lead;
import static com.brivibex.caiyunguanjia.activity.LeadJobsTest.names;
import static com.brivibex.caiyunguanjia.activity.LeadJobsTest.open;
import static com.brivibex.caiyunguanjia.activity.LeadJobsTest.openRow;
import static com.brivibex.caiyunguanjia.activity.LeadJobsTest.search;
import static com.brivibex.caiyunguanjia.activity.LeadJobsTest.shown;
import static com.brivibex.caiyunguanjia.activity.LeadJobsTest.text;
import static com.brivibex.caiyunguanjia.Backend.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.AddSJ;
import com.brivibex.caiyunguanjia.bean.ClientBean;
import com.brivibex.caiyunguanjia.bean.CommercialManagerBean;
import com.brivibex.caiyunguanjia.bean.ContactsBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import stubserver.State;

/** The rules and error paths the lead and follow-up jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LeadRulesTest {

    // ---- who sees and may do what ----

    @Test
    public void staffSeeOnlyTheLeadsTheyOwnOrShare() {
        // The suffix is nanoTime modulo 100000, so it runs from 0 to 99999. It sets this lead's
        // name apart from leads that other tests left in the shared server state, so the search
        // below should match only this lead.
        String name = "可见" + System.nanoTime() % 100000;
        // The test uses the returned object as the live server row. Later edits to it, such as the
        // sharer added below, are expected to change what the next search returns.
        JsonObject lead = lead(name, "001", System.currentTimeMillis());
        Backend.login(Backend.STAFF, Backend.STAFF_PASSWORD);
        // The staff member neither owns nor shares the lead yet, so the search must not list it.
        assertFalse(names(search(name)).contains(name));

        // Adding the staff user's id U002 to the lead's gxrys array makes that user a sharer, and
        // that alone must make the lead visible.
        JsonObject sharer = new JsonObject();
        sharer.addProperty("id", "U002");
        sharer.addProperty("name", "李会计");
        lead.getAsJsonArray("gxrys").add(sharer);
        assertTrue(names(search(name)).contains(name));
    }

    /**
     * The details screen is opened twice: once as a staff sharer, and again after the lead's SJZT
     * is set to 003. Each time the test checks which menu entries are shown.
     */
    @Test
    public void detailMenuFollowsOwnerSharerAndStatus() {
        String name = "菜单" + System.nanoTime() % 100000;
        JsonObject lead = lead(name, "001", System.currentTimeMillis());
        Backend.login(Backend.STAFF, Backend.STAFF_PASSWORD);
        JsonObject sharer = new JsonObject();
        sharer.addProperty("id", "U002");
        lead.getAsJsonArray("gxrys").add(sharer);
        // openRow(search(name), 0) builds the intent for the first search result, which is this
        // lead because its name is unique.
        CommercialDetailsNActivity details = Backend.start(CommercialDetailsNActivity.class, openRow(search(name), 0));
        // a sharer may follow up and edit, not transfer or invalidate
        assertShown(details, R.id.pc_menu_tv_genjin_show, R.id.pc_menu_tv_edit_show);
        assertHidden(details, R.id.pc_menu_tv_zhuanchu_show, R.id.pc_menu_tv_shixiao_show);

        // once the lead is lost, only the follow-up stays, and the timeline opens read-only
        lead.addProperty("SJZT", "003");
        // A new details screen is started after the status change, so its menu and status text
        // come from the lead as it now stands.
        details = Backend.start(CommercialDetailsNActivity.class, openRow(search(name), 0));
        // Status code 003 must display as 失效.
        assertEquals("失效", text(details, R.id.item_cm_tv_status));
        assertHidden(details, R.id.pc_menu_tv_edit_show, R.id.pc_menu_tv_zhuanchu_show, R.id.pc_menu_tv_shixiao_show);
        click(details.findViewById(R.id.pc_menu_tv_genjin));
        // The follow-up tap starts the timeline. open builds that activity from the intent the
        // details screen just started.
        IntentionToFollowUpNActivity timeline = open(IntentionToFollowUpNActivity.class, Shadows.shadowOf(details).getNextStartedActivity());
        // add_show being GONE means the timeline offers no way to add a follow-up for this lead.
        assertEquals(View.GONE, timeline.findViewById(R.id.add_show).getVisibility());
    }

    /**
     * As the manager, the test checks two things. Share and transfer pickers that return no one
     * must send nothing. Picking U002 must make that user the lead's owner in the server row.
     */
    @Test
    public void transferHandsTheLeadToTheStaffMemberPicked() {
        String name = "转出" + System.nanoTime() % 100000;
        JsonObject lead = lead(name, "001", System.currentTimeMillis());
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        CommercialDetailsNActivity details = Backend.start(CommercialDetailsNActivity.class, openRow(search(name), 0));
        // From here on, the path of every request the app sends is collected in sent.
        List<String> sent = record();

        // sharing with nobody checked sends nothing
        ArrayList<ContactsBean> unchecked = LeadJobsTest.staff();
        // The test expects that unchecking the first staff entry leaves no one chosen in the list
        // handed back under the more extra.
        unchecked.get(0).setCheck(false);
        click(details.findViewById(R.id.pc_menu_tv_gongxiang));
        // receiveResult hands that list to the details screen with result code 0, as the reply to
        // the picker it just started.
        Shadows.shadowOf(details).receiveResult(Shadows.shadowOf(details).getNextStartedActivity(), 0, new Intent().putExtra("more", unchecked));
        toast("请选择共享人");
        assertTrue(sent.isEmpty());

        click(details.findViewById(R.id.pc_menu_tv_zhuanchu));
        Intent toPick = Shadows.shadowOf(details).getNextStartedActivity();
        // The picker's reply carries an empty zyid. The screen must refuse it with a toast and
        // send nothing.
        Shadows.shadowOf(details).receiveResult(toPick, 0, new Intent().putExtra("zyid", ""));
        toast("请选择转出人");
        assertTrue(sent.isEmpty());

        // The same picker intent is answered a second time, now with U002 and that user's name,
        // and this time the screen must act on it.
        Shadows.shadowOf(details).receiveResult(toPick, 0, new Intent().putExtra("zyid", "U002").putExtra("zymc", "李会计"));
        // Settled twice, so that both the transfer request and the reload of the details it leads
        // to have finished before the checks.
        Backend.settle();
        Backend.settle();
        // The server row's SJFZRUUID field now holds the picked user's id.
        assertEquals("U002", State.text(lead, "SJFZRUUID"));
        // the manager is no longer its owner: the reloaded menu drops edit, transfer and invalidate
        assertHidden(details, R.id.pc_menu_tv_edit_show, R.id.pc_menu_tv_zhuanchu_show, R.id.pc_menu_tv_shixiao_show);
    }

    // ---- lists ----

    @Test
    public void deletingNeedsACheckedLeadThatHasNoContract() {
        String name = "删除" + System.nanoTime() % 100000;
        // The lead is created with status 002. The list shows it as 已签合同 (checked at the end), and
        // that status must block deletion.
        lead(name, "002", System.currentTimeMillis());
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        PotentialClientsNActivity list = search(name);
        List<String> sent = record();

        // With nothing checked, the delete tap only asks for a customer to be picked.
        list.findViewById(R.id.pc_menu_tv_delete).performClick();
        toast("请选择一个客户");
        // getRefreshableView returns the plain ListView inside the pull-to-refresh wrapper, and
        // its adapter can build row views on demand.
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.commercial_listview)).getRefreshableView();
        // The first lead sits at adapter position 1 because the wrapper's header takes position 0.
        // Tapping the row's check area marks that lead as checked.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.cm_rl_check).performClick();
        list.findViewById(R.id.pc_menu_tv_delete).performClick();
        toast("已签合同不能删除");
        // Neither delete tap may have sent a request, even though the second one had a lead
        // checked.
        assertTrue(sent.isEmpty());
        assertEquals("已签合同", LeadJobsTest.rows(list).get(0).getZT());
    }

    // ---- the new-lead wizard ----

    @Test
    public void lookupNeedsATypeAndANumberAndTellsWhenNoCustomerMatches() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // Step 2 is started directly with category 001 and product 001001 in its extras.
        AddCommercialNew2Activity step2 = Backend.start(AddCommercialNew2Activity.class, new Intent()
                .putExtra("CPFLBKDM", "001").putExtra("CPFLBKMC", "工商服务").putExtra("CPDM", "001001").putExtra("CPMC", "注册"));
        List<String> sent = record();
        // Confirming before any contact type is chosen asks for one.
        click(step2.findViewById(R.id.click_add_commercial_new_2_qd));
        toast("请选择联系方式");
        click(step2.findViewById(R.id.add_commercial_new_2_choosetype));
        // shown(id) finds the QQ entry in the popup that the type button just opened.
        click(shown(R.id.pop_tv_x_qq));
        click(step2.findViewById(R.id.click_add_commercial_new_2_qd));
        toast("请输入联系号码");
        assertTrue(sent.isEmpty());

        ((EditText) step2.findViewById(R.id.add_commercial_new_2_num)).setText("99999");
        // The number 99999 matches no customer in the server state, so once settled the lookup
        // reports that no user is linked.
        click(step2.findViewById(R.id.click_add_commercial_new_2_qd));
        Backend.settle();
        toast("该联系方式无关联用户,请以新用户身份创建");
        // exitshow stays GONE because there is no existing customer to show.
        assertEquals(View.GONE, step2.findViewById(R.id.click_add_commercial_new_2_exitshow).getVisibility());

        // so the lead is made for a new customer: step 3 opens with no customer filled in
        click(step2.findViewById(R.id.click_add_commercial_new_2_cj));
        // The create tap starts step 3. The checks below read that intent's extras.
        Intent toStep3 = Shadows.shadowOf(step2).getNextStartedActivity();
        // No khxx extra and type 0 are the hand-off for a new customer, the same type that
        // newLead() passes.
        assertNull(toStep3.getSerializableExtra("khxx"));
        assertEquals("0", toStep3.getStringExtra("type"));
    }

    @Test
    public void stepThreeChecksNameAndContactsBeforeSending() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // Step 3 is opened with newLead()'s extras, the ones step 2 sends for a new customer.
        AddCommercialNew3Activity step3 = open(AddCommercialNew3Activity.class, newLead());
        List<String> sent = record();
        // The three saves meet the checks in order: contact name, then at least one contact
        // method, then mobile format.
        save(step3);
        toast("请输入联系人姓名");
        ((EditText) step3.findViewById(R.id.add_commercial_new_3_lxr)).setText("孙先生");
        save(step3);
        toast("至少填入一种联系方式");
        ((EditText) step3.findViewById(R.id.add_commercial_new_3_mp)).setText("12345");
        save(step3);
        toast("请输入正确格式的手机号码");
        assertTrue(sent.isEmpty());
    }

    @Test
    public void saveAndCreateContractOpensTheContractFormForTheNewLead() {
        String name = "签约" + System.nanoTime() % 100000;
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        AddCommercialNew3Activity step3 = open(AddCommercialNew3Activity.class, newLead());
        ((EditText) step3.findViewById(R.id.add_commercial_new_3_lxr)).setText(name);
        ((EditText) step3.findViewById(R.id.add_commercial_new_3_wx)).setText("wx" + name);
        // The create-contract entry is in the same menu as save, so the menu image is tapped
        // first.
        click(step3.findViewById(R.id.pc_img_menu));
        click(step3.findViewById(R.id.pc_menu_tv_chuangjianhetong));
        // Settling lets the save request finish. The contract form is started only after it
        // completes.
        Backend.settle();

        Intent toContract = Shadows.shadowOf(step3).getNextStartedActivity();
        assertEquals(AddContractNActivity.class.getName(), toContract.getComponent().getClassName());
        assertEquals("add_contract_shangji_addsj", toContract.getStringExtra("mark"));
        // The saved lead is passed on under client_shangji_ben_addsj. Its SJUUID is used to find
        // the row the server stored.
        AddSJ added = (AddSJ) toContract.getSerializableExtra("client_shangji_ben_addsj");
        JsonObject lead = Backend.server().state.find("leads", "SJUUID", added.getData().getSjjbxx().getSJUUID());
        assertEquals(name, State.text(lead, "LXRXM"));
        // 002001 is the product code that newLead() passed in, carried through to the saved lead.
        assertEquals("002001", added.getData().getSjjbxx().getCPFLDM());
        // Step 3 also sets result code 1 for the screen that started it.
        assertEquals(1, Shadows.shadowOf(step3).getResultCode());
    }

    // ---- invalidation and follow-ups ----

    @Test
    public void invalidationNeedsAReasonAndFollowUpsNeedText() {
        String name = "理由" + System.nanoTime() % 100000;
        JsonObject lead = lead(name, "001", System.currentTimeMillis());
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        List<String> sent = record();
        // htbm is passed empty, so no contract number comes with the lead.
        SJSXActivity invalidate = open(SJSXActivity.class, new Intent()
                .putExtra("SJBH", State.text(lead, "SJBH")).putExtra("SJUUID", State.text(lead, "SJUUID")).putExtra("htbm", ""));
        assertEquals("商机失效", text(invalidate, R.id.add_step_tv_title));
        // Confirming with no reason chosen is refused.
        click(invalidate.findViewById(R.id.sjsx_qd));
        toast("请选择失效原因");

        // This timeline is opened with canGenjin true, unlike the lost-lead case above. Saving is
        // reachable here, but it is refused for lack of text.
        IntentionToFollowUpNActivity timeline = open(IntentionToFollowUpNActivity.class, new Intent()
                .putExtra("sjuuid", State.text(lead, "SJUUID")).putExtra("khuuid", "").putExtra("cp", "代理记账")
                .putExtra("dtjlly", "001").putExtra("canGenjin", true));
        // sent is cleared after the timeline opens, so requests it makes while loading do not
        // count. Only the save tap is checked.
        sent.clear();
        click(timeline.findViewById(R.id.intention_to_follow_up_new_tv_save_click));
        toast("请输入跟进内容");
        assertTrue(sent.isEmpty());
        // The empty view still shows, so no follow-up was added.
        assertEquals(View.VISIBLE, timeline.findViewById(R.id.empty).getVisibility());
        // SJZT keeps the 001 it was created with, so the refused invalidation changed nothing on
        // the server.
        assertEquals("001", State.text(lead, "SJZT"));
    }

    // ---- the older screens ----

    @Test
    public void olderLeadFormChecksNameAndMobile() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        AddCommercialActivity add = Backend.start(AddCommercialActivity.class, new Intent());
        List<String> sent = record();
        // Saving with no user name asks for one before anything else is checked.
        add.findViewById(R.id.add_cm_tv_save).performClick();
        toast("请输入用户名");
        ((EditText) add.findViewById(R.id.add_cm_et_username)).setText("周先生");
        ((EditText) add.findViewById(R.id.add_cm_et_tel)).setText("1351234");
        // 1351234 has seven digits, so the phone format check refuses it and nothing is sent.
        LeadJobsTest.tap(add.findViewById(R.id.add_cm_tv_save));
        toast("请输入正确格式的手机号");
        assertTrue(sent.isEmpty());
    }

    @Test
    public void olderListSyncsOnlyCompleteProspectsAndDeletesOnlyUnsyncedOnes() {
        String name = "同步" + System.nanoTime() % 100000;
        // prospect(name) places a prospect on the server. The commit below expects it to lack a
        // tax ID and company name.
        CommercialManagerBean prospect = LeadJobsTest.prospect(name);
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        PotentialClientsActivity list = Backend.start(PotentialClientsActivity.class, new Intent());
        LeadJobsTest.checkProspect(list, LeadJobsTest.prospectRow(list, name));
        // Syncing is refused until the checked prospect has its tax ID and company name filled in.
        list.findViewById(R.id.pc_menu_tv_commit).performClick();
        toast("请补全纳税人识别号，公司名称等信息");

        // The same checked, unsynced prospect can be deleted. After settling, its row is gone from
        // the prospects table.
        list.findViewById(R.id.pc_menu_tv_delete).performClick();
        Backend.settle();
        toast("删除成功");
        assertNull(Backend.server().state.find("prospects", "yxkhid", prospect.getYxkhid()));
    }

    @Test
    public void olderFollowUpsMoveOnlyForwardAndStopForALostProspect() {
        CommercialManagerBean prospect = LeadJobsTest.prospect("阶段" + System.nanoTime() % 100000);
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        IntentionToFollowUpDialogActivity add = open(IntentionToFollowUpDialogActivity.class,
                new Intent().putExtra("bean", prospect).putExtra("followType", "000"));
        add.findViewById(R.id.intention_to_follow_up_cxgj).performClick();
        toast("不能跳过中间状态");

        // sjzt 004 is written straight into the server row. The follow-up screen started after
        // this must treat the prospect as lost.
        Backend.server().state.find("prospects", "yxkhid", prospect.getYxkhid()).addProperty("sjzt", "004");
        IntentionToFollowUpActivity followUps = Backend.start(IntentionToFollowUpActivity.class, new Intent().putExtra("bean", prospect));
        followUps.findViewById(R.id.cm_tv_genjin).performClick();
        toast("已流失客户无法跟进");
        // The refused tap started no other screen.
        assertNull(Shadows.shadowOf(followUps).getNextStartedActivity());
    }

    @Test
    public void onlyTheWritersUnansweredRecordsCanBeDeleted() {
        // The client is built locally. The record below is what the communication screen loads for
        // its khbm.
        ClientBean client = new ClientBean();
        client.setKhbm("KHR" + System.nanoTime() % 100000);
        client.setGsmc("回复规则公司");
        JsonObject others = new JsonObject();
        // newId() returns a string, but the record stores its id as a number.
        others.addProperty("id", Integer.parseInt(Backend.server().state.newId()));
        others.addProperty("khbm", client.getKhbm());
        // The record's writer is Z002, the staff member, while the manager (Z001) is the one
        // logged in below.
        others.addProperty("lrry", "Z002");
        others.addProperty("lrmc", "李会计");
        others.addProperty("gtxx", "李会计的沟通");
        others.addProperty("lrrq", 1714521600000L);
        others.addProperty("gtsj", 1714521600000L);
        // Empty data and list arrays give the record the full shape with no replies.
        others.add("data", new JsonArray());
        others.add("list", new JsonArray());
        Backend.server().state.table("clientCommunications").add(others);
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        CommunicateRecordActivity records = Backend.start(CommunicateRecordActivity.class, new Intent().putExtra("client_ben", client));
        ListView list = records.findViewById(R.id.communicate_lv);
        // Row 0 is that record, and its delete button must be GONE because the manager did not
        // write it.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.communicate_record_tv_delete).getVisibility());
    }

    // ---- helpers ----

    /** What step 2 hands to step 3 for a new customer in 财税服务 / 代理记账. */
    static Intent newLead() {
        // Type 0 matches what step 2 sends when no customer matched, as the lookup test checks.
        return new Intent().putExtra("CPFLBKDM", "002").putExtra("CPFLBKMC", "财税服务").putExtra("CPDM", "002001")
                .putExtra("CPMC", "代理记账").putExtra("type", "0");
    }

    /**
     * Save sits in step 3's menu, so the menu image is tapped before the save entry.
     */
    static void save(AddCommercialNew3Activity step3) {
        click(step3.findViewById(R.id.pc_img_menu));
        click(step3.findViewById(R.id.pc_menu_tv_save));
    }

    /** From now on, the paths of the requests the app sends. */
    static List<String> record() {
        // newBuilder keeps the current client's settings and interceptors and adds one more. That
        // interceptor stores only the encoded path, with no host or query, then lets the request
        // proceed unchanged.
        List<String> sent = new ArrayList<>();
        Global.mOkHttpClient = Global.mOkHttpClient.newBuilder().addInterceptor(chain -> {
            sent.add(chain.request().url().encodedPath());
            return chain.proceed(chain.request());
        }).build();
        // The list fills as requests go through the new client. Each later call to record wraps
        // the client again, so earlier lists keep filling as well.
        return sent;
    }

    /**
     * Requires VISIBLE exactly, so INVISIBLE and GONE both fail.
     */
    static void assertShown(CommercialDetailsNActivity details, int... ids) {
        for (int id : ids) {
            assertEquals(View.VISIBLE, details.findViewById(id).getVisibility());
        }
    }

    /**
     * Requires GONE exactly, so INVISIBLE fails as well.
     */
    static void assertHidden(CommercialDetailsNActivity details, int... ids) {
        for (int id : ids) {
            assertEquals(View.GONE, details.findViewById(id).getVisibility());
        }
    }
}
