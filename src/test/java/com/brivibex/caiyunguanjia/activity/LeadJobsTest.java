/*
 * Walks the business-leads screens end to end against the stub server's state, which is reached
 * through Backend.server(). Tests seed rows straight into its tables, log in as the manager, and
 * start each activity with the intent the previous screen produced. They then assert both what the
 * screen shows and what the tables now hold. Multi-screen wizards are chained by hand: each
 * started intent is taken from the shadow, and results are fed back with receiveResult from the
 * innermost screen outwards. The helpers at the bottom find rows and popup views, seed leads and
 * prospects, and reproduce picker and pull gestures that the test runner cannot perform.
 */
package com.brivibex.caiyunguanjia.activity;

import static com.brivibex.caiyunguanjia.Backend.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.PotentialClientsAdapter;
import com.brivibex.caiyunguanjia.bean.ClientBean;
import com.brivibex.caiyunguanjia.bean.CommercialDetailsN;
import com.brivibex.caiyunguanjia.bean.CommercialManagerBean;
import com.brivibex.caiyunguanjia.bean.CommunicateRecord;
import com.brivibex.caiyunguanjia.bean.ContactsBean;
import com.brivibex.caiyunguanjia.bean.ImageBean;
import com.brivibex.caiyunguanjia.bean.PotentialClientsN;
import com.brivibex.caiyunguanjia.bean.Tjcp;
import com.brivibex.caiyunguanjia.dialog.DateDialog;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.CheckPhoto.Bimp;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.State;

/** The jobs of the business-leads area, each as the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class LeadJobsTest {

    @Test
    public void leadsTabCountsStagesAndReceptionsAndOpensTheLeadList() {
        // Backend.login's result is what MainActivity is started with. Selecting the leads tab and
        // settling lets its count requests finish before the labels are read.
        MainActivity main = Backend.start(MainActivity.class, Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD));
        main.findViewById(R.id.ll_menu_sj).performClick();
        Backend.settle();

        // Expected counts come from the state table rather than constants, so the test holds
        // however many leads other tests have added. For example, DL001 rows with SJZT 001, 001
        // and 003 give following 2 and invalid 1.
        int following = leads("001"), signed = leads("002"), invalid = leads("003");
        assertEquals(following + "条", text(main, R.id.cm_tv_new_cxgj_number));
        assertEquals(signed + "条", text(main, R.id.cm_tv_new_qy_number));
        assertEquals(invalid + "条", text(main, R.id.cm_tv_new_yls_number));
        // The total label is the sum of the three counts. With 4, 1 and 2 it must read 总数：7条.
        assertEquals("总数：" + (following + signed + invalid) + "条", text(main, R.id.cm_tv_all_cm));
        // Receptions are counted by the agency code alone, with no status split.
        int receptions = Backend.server().state.where("receptions", "dljgbm", "DL001").size();
        assertEquals("总数：" + receptions + "条", text(main, R.id.re_tv_all_re));

        // Tapping the invalid-leads tile must start the list with that tile's two codes. The list
        // is then checked to hold exactly the invalid count, and every row must carry the 失效
        // status text.
        main.findViewById(R.id.cm_rl_new_yls).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("004", next.getStringExtra("chose_status"));
        assertEquals("003", next.getStringExtra("sjzt"));
        PotentialClientsNActivity list = Backend.start(PotentialClientsNActivity.class, next);
        assertEquals(invalid, rows(list).size());
        for (PotentialClientsN row : rows(list)) {
            assertEquals("失效", row.getZT());
        }
    }

    @Test
    public void aDayRangeKeepsTheMonthOfEachEnd() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // Empty chose_status and sjzt open the list without a stage filter.
        PotentialClientsNActivity list = Backend.start(PotentialClientsNActivity.class, new Intent().putExtra("chose_status", "").putExtra("sjzt", ""));
        list.findViewById(R.id.commercial_rl_date).performClick();
        DateDialog dialog = (DateDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_xftj_rl_date_change).performClick();
        dialog.findViewById(R.id.dialog_xftj_date_tv_end).performClick();
        NumberPicker month = dialog.findViewById(R.id.xftj_number_month);
        // Sets the end picker one month past the current one, wrapping around. With
        // Util.getMonth() at 5 the picker gets 5 and the end month is later expected to be 6; at
        // 12 the picker gets 0 and the end month 1.
        month.setValue(Util.getMonth() % 12); // the end a month later
        // setValue does not call the change listener, so scroll invokes it directly to make the
        // dialog record the chosen month.
        scroll(month);
        // Switching to the start side and resting its day wheel must not carry the end's month
        // over: the start keeps the current month.
        dialog.findViewById(R.id.dialog_xftj_date_tv_start).performClick();
        scroll(dialog.findViewById(R.id.xftj_number_date));
        assertEquals(Util.getMonth(), (int) dialog.getMonth());
        // The clock is moved on before the end tab is tapped a second time, so the guard does not
        // drop that tap.
        Backend.later();
        dialog.findViewById(R.id.dialog_xftj_date_tv_end).performClick();
        scroll(dialog.findViewById(R.id.xftj_number_date));
        // Back on the end side, the month chosen earlier is still there.
        assertEquals(Util.getMonth() % 12 + 1, (int) dialog.getEndMonth());
    }

    @Test
    public void leadListFiltersByStageAndDatePagesAndDeletes() {
        // A run-unique prefix (nanoTime mod 100000) keeps this test's leads apart from others in
        // the shared state. Searching by the prefix therefore matches only the 13 leads seeded
        // here.
        String p = "翻页" + System.nanoTime() % 100000;
        long now = System.currentTimeMillis();
        // Eleven following leads, one invalid lead and one old lead make 13 matches, more than one
        // page of 10, so paging gets exercised.
        for (int i = 0; i < 11; i++) {
            lead(p + i, "001", now);
        }
        lead(p + "失效", "003", now);
        // This fixed creation time is what the two date filters below are expected to exclude.
        // Every other lead is created at the current time.
        lead(p + "旧", "001", 1709260800000L);
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        Intent all = new Intent().putExtra("chose_status", "").putExtra("sjzt", "");
        PotentialClientsNActivity list = Backend.start(PotentialClientsNActivity.class, all);

        ((EditText) list.findViewById(R.id.cpgl_et_search)).setText(p);
        list.findViewById(R.id.cpgl_tv_search).performClick();
        Backend.settle();
        // The first page holds 10 rows; one pull-up loads the remaining 3.
        assertEquals(10, rows(list).size());
        pullUp(list);
        assertEquals(13, rows(list).size());

        // The invalid tab narrows the same search to the single lead seeded with status 003.
        list.findViewById(R.id.commercial_tv_btn_yls).performClick();
        Backend.settle();
        assertEquals(1, rows(list).size());
        assertEquals(p + "失效", rows(list).get(0).getLXR());

        // Back to all stages, then a day range is applied. Opening the end side and resting its
        // day wheel records the end date, and OK applies the range. The old lead drops out, which
        // leaves 12 rows once the second page is pulled.
        list.findViewById(R.id.commercial_tv_btn_all).performClick();
        Backend.settle();
        list.findViewById(R.id.commercial_rl_date).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_xftj_rl_date_change).performClick();
        dialog.findViewById(R.id.dialog_xftj_date_tv_end).performClick();
        scroll(dialog.findViewById(R.id.xftj_number_date));
        dialog.findViewById(R.id.date_btn_ok).performClick();
        Backend.settle();
        pullUp(list);
        List<String> names = names(list);
        assertEquals(12, names.size());
        assertFalse(names.contains(p + "旧"));

        // 按月（默认）：只有本月的
        Backend.later();
        // OK without touching the wheels applies the dialog's default range, which must give the
        // same 12 rows.
        list.findViewById(R.id.commercial_rl_date).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.date_btn_ok).performClick();
        Backend.settle();
        pullUp(list);
        assertEquals(12, names(list).size());
        assertFalse(names(list).contains(p + "旧"));

        // delete the first lead: tick it, open the menu, 删除
        PotentialClientsN first = rows(list).get(0);
        // Position 0 of the refreshable list is its header, so getView(1) builds the row view of
        // the first lead. Tapping its check area ticks that lead for the menu's delete.
        ListView view = ((PullToRefreshListView) list.findViewById(R.id.commercial_listview)).getRefreshableView();
        view.getAdapter().getView(1, null, view).findViewById(R.id.cm_rl_check).performClick();
        list.findViewById(R.id.pc_img_menu).performClick();
        list.findViewById(R.id.pc_menu_tv_delete).performClick();
        Backend.settle();
        toast("删除成功");
        assertFalse(names(list).contains(first.getLXR()));
        // The lead must be gone from the server's table, not just from the list.
        assertNull(Backend.server().state.find("leads", "SJUUID", first.getSJUUID()));
    }

    @Test
    public void newLeadWizardSavesALeadForAnExistingCustomer() {
        // The first DL001 client in the table. Its mobile number drives the lookup in step 2 and
        // is expected back in step 3.
        JsonObject client = Backend.server().state.find("clients", "dljgbm", "DL001");
        // An on-sale product in category 002001 of block 002, the same category that step 1's tap
        // selects.
        JsonObject product = product("002", "002001");
        String name = "向导" + System.nanoTime() % 100000;
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        PotentialClientsNActivity list = Backend.start(PotentialClientsNActivity.class,
                new Intent().putExtra("chose_status", "").putExtra("sjzt", ""));
        list.findViewById(R.id.cm_tv_add).performClick();
        Intent toStep1 = Shadows.shadowOf(list).getNextStartedActivity();

        // step 1: 财税服务 → 代理记账
        AddCommercialNew1Activity step1 = Backend.start(AddCommercialNew1Activity.class, toStep1);
        ExpandableListView groups = step1.findViewById(R.id.activity_add_commercial_new_1_lv);
        // getChildView(1, 0) takes the first child of the second group. The first cell of its grid
        // is tapped, and step 1 must pass that category on as CPDM.
        GridView grid = groups.getExpandableListAdapter().getChildView(1, 0, true, null, groups).findViewById(R.id.expand_CPBKXX_gv);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_add_task_rl_name).performClick();
        Intent toStep2 = Shadows.shadowOf(step1).getNextStartedActivity();
        assertEquals("002001", toStep2.getStringExtra("CPDM"));

        // step 2: look the customer up by mobile number and pick him
        AddCommercialNew2Activity step2 = Backend.start(AddCommercialNew2Activity.class, toStep2);
        // The type chooser opens a popup. Its mobile-number option lives in the popup's own
        // window, so shown() is needed to find it.
        click(step2.findViewById(R.id.add_commercial_new_2_choosetype));
        click(shown(R.id.pop_tv_x_mp));
        ((EditText) step2.findViewById(R.id.add_commercial_new_2_num)).setText(State.text(client, "sjhm"));
        click(step2.findViewById(R.id.click_add_commercial_new_2_qd));
        Backend.settle();
        ((ListView) step2.findViewById(R.id.add_commercial_new_2_kh_lv)).performItemClick(null, 0, 0);
        Intent toStep3 = Shadows.shadowOf(step2).getNextStartedActivity();

        // step 3: the customer's contact is filled in, the category's product is offered and checked
        AddCommercialNew3Activity step3 = open(AddCommercialNew3Activity.class, toStep3);
        assertEquals(State.text(client, "sjhm"), text(step3, R.id.add_commercial_new_3_mp));
        assertTrue(tjcp(step3).contains(State.text(product, "cpmc")));
        ((EditText) step3.findViewById(R.id.add_commercial_new_3_lxr)).setText(name);
        click(step3.findViewById(R.id.click_add_commercial_new_3_g));
        click(step3.findViewById(R.id.pc_img_menu));
        click(step3.findViewById(R.id.pc_menu_tv_save));
        Backend.settle();
        toast("保存成功");
        // Step 3 finishes with result code 1. Step 2 receives that code, and the result codes of
        // step 2 and step 1 are then read from their shadows and passed outwards, so each screen
        // reacts as if the screen it started had closed.
        assertEquals(1, Shadows.shadowOf(step3).getResultCode());

        // the wizard closes step by step and the list reloads with the new lead first
        Shadows.shadowOf(step2).receiveResult(toStep3, 1, null);
        Shadows.shadowOf(step1).receiveResult(toStep2, Shadows.shadowOf(step2).getResultCode(), null);
        Shadows.shadowOf(list).receiveResult(toStep1, Shadows.shadowOf(step1).getResultCode(), null);
        Backend.settle();
        // After the list reloads, the new lead is expected as its first row.
        PotentialClientsN row = rows(list).get(0);
        assertEquals(name, row.getLXR());
        assertEquals("跟进中", row.getZT());
        JsonObject lead = Backend.server().state.find("leads", "SJUUID", row.getSJUUID());
        // The stored lead links to the picked client's uuid and the product's cpuuid. Its CW is 1,
        // where seeded leads carry 0.
        assertEquals(State.text(client, "uuid"), State.text(lead, "KHUUID"));
        assertEquals("1", State.text(lead, "CW"));
        assertEquals(State.text(product, "cpuuid"), State.text(lead, "CPUUID"));
    }

    @Test
    public void leadDetailEditsSharesStartsAContractAndInvalidates() {
        String name = "详情" + System.nanoTime() % 100000;
        // The returned object is the same row that was added to the table, so the share and
        // invalidate asserts below read it directly instead of looking it up again.
        JsonObject lead = lead(name, "001", System.currentTimeMillis());
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        PotentialClientsNActivity list = search(name);
        // openRow taps the first row of the searched list. Its intent is kept so the details
        // screen's result can be delivered back to the list at the end.
        Intent toDetails = openRow(list, 0);
        CommercialDetailsNActivity details = Backend.start(CommercialDetailsNActivity.class, toDetails);
        assertEquals(name, text(details, R.id.item_cm_tv_account));
        assertEquals("跟进中", text(details, R.id.item_cm_tv_status));

        // edit the contact's name
        click(details.findViewById(R.id.pc_img_menu));
        click(details.findViewById(R.id.pc_menu_tv_edit));
        Intent toEdit = Shadows.shadowOf(details).getNextStartedActivity();
        // The edit path starts step 3 with type 1 and the lead's current values filled in.
        assertEquals("1", toEdit.getStringExtra("type"));
        AddCommercialNew3Activity edit = open(AddCommercialNew3Activity.class, toEdit);
        assertEquals(name, text(edit, R.id.add_commercial_new_3_lxr));
        ((EditText) edit.findViewById(R.id.add_commercial_new_3_lxr)).setText(name + "改");
        click(edit.findViewById(R.id.pc_img_menu));
        click(edit.findViewById(R.id.pc_menu_tv_save));
        Backend.settle();
        // The edit screen's result is delivered to the details screen, which reloads after
        // settling so the changed name shows.
        Shadows.shadowOf(details).receiveResult(toEdit, Shadows.shadowOf(edit).getResultCode(), null);
        Backend.settle();
        assertEquals(name + "改", text(details, R.id.item_cm_tv_account));

        // share it with the staff member picked in the address book
        click(details.findViewById(R.id.pc_menu_tv_gongxiang));
        Intent toShare = Shadows.shadowOf(details).getNextStartedActivity();
        assertEquals("add_task_more_check", toShare.getStringExtra("mark"));
        // The address-book screen is answered with RESULT_OK and the staff list under "more", as
        // that picker returns it.
        Shadows.shadowOf(details).receiveResult(toShare, Activity.RESULT_OK, new Intent().putExtra("more", staff()));
        Backend.settle();
        toast("商机共享成功");
        // After the share request, the lead's gxrys array holds the picked staff member's id as
        // its first entry.
        assertEquals("U002", State.text(lead.getAsJsonArray("gxrys").get(0).getAsJsonObject(), "id"));

        // create a contract for it: the contract form gets the lead's details
        click(details.findViewById(R.id.pc_menu_tv_chuangjianhetong));
        Intent toContract = Shadows.shadowOf(details).getNextStartedActivity();
        assertEquals(AddContractNActivity.class.getName(), toContract.getComponent().getClassName());
        assertEquals("add_contract_shangji", toContract.getStringExtra("mark"));
        // The contract form receives the full lead details as a serialized CommercialDetailsN, and
        // it must carry this lead's SJUUID.
        assertEquals(State.text(lead, "SJUUID"), ((CommercialDetailsN) toContract.getSerializableExtra("client_shangji_ben"))
                .getData().getSjjbxx().getSJUUID());

        // invalidate it with a reason
        click(details.findViewById(R.id.pc_menu_tv_shixiao));
        Intent toInvalidate = Shadows.shadowOf(details).getNextStartedActivity();
        assertEquals("", toInvalidate.getStringExtra("htbm"));
        SJSXActivity invalidate = open(SJSXActivity.class, toInvalidate);
        click(invalidate.findViewById(R.id.sjsx_choosetype));
        ((ListView) shown(R.id.pop_common_list)).performItemClick(null, 1, 1);
        ((EditText) invalidate.findViewById(R.id.sjsx_yysm)).setText("价格太高");
        click(invalidate.findViewById(R.id.sjsx_qd));
        Backend.settle();
        toast("商机已失效");
        // Delivering the invalidate result makes the details screen finish. Its own result then
        // goes to the list, which reloads and shows the lead as 失效.
        Shadows.shadowOf(details).receiveResult(toInvalidate, Shadows.shadowOf(invalidate).getResultCode(), null);
        assertTrue(details.isFinishing());
        Shadows.shadowOf(list).receiveResult(toDetails, Shadows.shadowOf(details).getResultCode(), null);
        Backend.settle();
        assertEquals("失效", rows(list).get(0).getZT());
        assertEquals("002", State.text(lead, "SXYY"));
        assertEquals("价格太高", State.text(lead, "SXSM"));
    }

    @Test
    public void followUpTimelineAddsRecordsForALeadAndForAClient() throws IOException {
        String name = "跟进" + System.nanoTime() % 100000;
        lead(name, "001", System.currentTimeMillis());
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        CommercialDetailsNActivity details = Backend.start(CommercialDetailsNActivity.class, openRow(search(name), 0));
        click(details.findViewById(R.id.pc_menu_tv_genjin));
        Intent toFollowUp = Shadows.shadowOf(details).getNextStartedActivity();
        // Opened from a lead's details, the timeline gets dtjlly 001 and may add records. The
        // client path below uses 004.
        assertEquals("001", toFollowUp.getStringExtra("dtjlly"));
        assertTrue(toFollowUp.getBooleanExtra("canGenjin", false));

        // a lead's record: 客户上门, @李会计, one photo
        IntentionToFollowUpNActivity timeline = open(IntentionToFollowUpNActivity.class, toFollowUp);
        ((EditText) timeline.findViewById(R.id.intention_to_follow_up_new_et_follow_content)).setText(name + "上门");
        click(timeline.findViewById(R.id.intention_to_follow_up_new_tv_blzt_click));
        ((ListView) shown(R.id.pop_common_list)).performItemClick(null, 4, 4);
        click(timeline.findViewById(R.id.intention_to_follow_up_dialog_a_click));
        // The @ picker is answered the same way as the address book, with the staff list under
        // "more".
        Shadows.shadowOf(timeline).receiveResult(Shadows.shadowOf(timeline).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("more", staff()));
        // a photo from the album (AlbumActivity fills Bimp), uploaded by UpdateOss to the object store on save
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(timeline.findViewById(R.id.intention_to_follow_up_dialog_fujian_click));
        click(shown(R.id.btn_user_album));
        Intent toAlbum = Shadows.shadowOf(timeline).getNextStartedActivity();
        // The album's selection is read from the static Bimp.tempSelectBitmap list, so the photo
        // is added there before the album's result is delivered.
        Bimp.tempSelectBitmap.add(photo());
        Shadows.shadowOf(timeline).receiveResult(toAlbum, Activity.RESULT_OK, null);
        click(timeline.findViewById(R.id.intention_to_follow_up_new_tv_save_click));
        toast("跟进保存成功");
        Backend.settle();
        // The sjuuid the details screen passed to the timeline is the key its follow-ups are
        // stored under.
        String sjuuid = toFollowUp.getStringExtra("sjuuid");
        Gluuid.DataBean shown = (Gluuid.DataBean) ((ListView) timeline.findViewById(R.id.follow_up_lv)).getAdapter().getItem(0);
        assertEquals(name + "上门", shown.getXxnr());
        assertEquals("005", shown.getDtjllx());
        assertEquals(1, shown.getListPtDtjlJbxxFj().size());
        ListView records = timeline.findViewById(R.id.follow_up_lv);
        // The first record's row must show exactly one cell in its photo grid.
        ReceptionJobsTest.showsCells(records.getChildAt(0).findViewById(R.id.noScrollgridview), 1);
        JsonObject stored = Backend.server().state.where("leadFollowUps", "gluuid", sjuuid).get(0);
        // jsry keeps the picked staff member as id and name joined by #.
        assertEquals("U002#李会计", State.text(stored, "jsry"));

        // a client's record, opened as the client list's swipe menu does
        JsonObject client = Backend.server().state.find("clients", "dljgbm", "DL001");
        // The client path passes khuuid, khmc and dtjlly 004 in place of the lead's sjuuid, as the
        // client list's swipe menu does.
        IntentionToFollowUpNActivity clientTimeline = open(IntentionToFollowUpNActivity.class, new Intent()
                .putExtra("khuuid", State.text(client, "uuid")).putExtra("khmc", State.text(client, "gsmc"))
                .putExtra("dtjlly", "004").putExtra("canGenjin", true));
        // a permission dialog that is dismissed hands back empty results
        clientTimeline.onRequestPermissionsResult(1, new String[0], new int[0]);
        ((EditText) clientTimeline.findViewById(R.id.intention_to_follow_up_new_et_follow_content)).setText(name + "回访");
        click(clientTimeline.findViewById(R.id.intention_to_follow_up_new_tv_save_click));
        Backend.settle();
        Gluuid.DataBean first = (Gluuid.DataBean) ((ListView) clientTimeline.findViewById(R.id.follow_up_lv)).getAdapter().getItem(0);
        assertEquals(name + "回访", first.getXxnr());
        // A client record's source text is the company name followed by ——客户详情.
        assertEquals(State.text(client, "gsmc") + "——客户详情", first.getDtjllyxx());
    }

    @Test
    public void olderLeadScreensAddEditShowAndSyncALead() {
        String name = "意向" + System.nanoTime() % 100000;
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        PotentialClientsActivity list = Backend.start(PotentialClientsActivity.class, new Intent());
        list.findViewById(R.id.cm_tv_add).performClick();
        Intent toAdd = Shadows.shadowOf(list).getNextStartedActivity();
        // The older add form is filled with only a name, phone and tax number before saving.
        AddCommercialActivity add = Backend.start(AddCommercialActivity.class, toAdd);
        ((EditText) add.findViewById(R.id.add_cm_et_username)).setText(name);
        ((EditText) add.findViewById(R.id.add_cm_et_tel)).setText("13512345678");
        ((EditText) add.findViewById(R.id.add_cm_et_nsrsbh)).setText("91110105MA01TEST01");
        add.findViewById(R.id.add_cm_tv_save).performClick();
        Backend.settle();
        toast("保存成功");
        // The list reloads on any returned result; code 0 with an empty intent is enough.
        Shadows.shadowOf(list).receiveResult(toAdd, 0, new Intent());
        Backend.settle();
        // prospectRow gives an index counted among prospect rows only, which is what checkProspect
        // expects.
        int row = prospectRow(list, name);

        // edit: fill in the company name
        checkProspect(list, row);
        list.findViewById(R.id.pc_menu_tv_edit).performClick();
        Intent toEdit = Shadows.shadowOf(list).getNextStartedActivity();
        AddCommercialActivity edit = Backend.start(AddCommercialActivity.class, toEdit);
        assertEquals(name, text(edit, R.id.add_cm_et_username));
        ((EditText) edit.findViewById(R.id.add_cm_et_company_name)).setText(name + "公司");
        edit.findViewById(R.id.add_cm_tv_save).performClick();
        Backend.settle();
        toast("编辑成功");
        Shadows.shadowOf(list).receiveResult(toEdit, 0, new Intent());
        Backend.settle();

        // the row opens its details
        row = prospectRow(list, name);
        ((PullToRefreshListView) list.findViewById(R.id.commercial_listview)).getRefreshableView().performItemClick(null, row + 1, row);
        CommercialDetailsActivity details = Backend.start(CommercialDetailsActivity.class, Shadows.shadowOf(list).getNextStartedActivity());
        assertEquals(name + "公司", text(details, R.id.cm_details_tv_company_name));
        assertEquals("13512345678", text(details, R.id.cm_details_tv_tel));

        // sync it: it can then no longer be edited
        checkProspect(list, row);
        list.findViewById(R.id.pc_menu_tv_commit).performClick();
        Backend.settle();
        toast("同步成功");
        // The list reloads after the sync, so the row is looked up again before it is ticked.
        // Editing is then refused with a toast instead of starting the form.
        checkProspect(list, prospectRow(list, name));
        list.findViewById(R.id.pc_menu_tv_edit).performClick();
        toast("已同步客户无法进行编辑");
    }

    @Test
    public void olderFollowUpScreensAddEditAndDeleteAnEntry() {
        // The prospect is seeded directly with stage 000 and is not yet synced.
        CommercialManagerBean prospect = prospect("跟进意向" + System.nanoTime() % 100000);
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        IntentionToFollowUpActivity followUps = Backend.start(IntentionToFollowUpActivity.class, new Intent().putExtra("bean", prospect));
        followUps.findViewById(R.id.cm_tv_genjin).performClick();
        Intent toAdd = Shadows.shadowOf(followUps).getNextStartedActivity();
        // Adding from this screen starts the dialog with followType 000.
        assertEquals("000", toAdd.getStringExtra("followType"));

        // add: move the stage on to 初步沟通
        IntentionToFollowUpDialogActivity add = open(IntentionToFollowUpDialogActivity.class, toAdd);
        // Choosing this stage and saving moves the prospect's sjzt from 000 to 001, as the assert
        // after the reload checks.
        add.findViewById(R.id.intention_to_follow_up_cbgt).performClick();
        ((EditText) add.findViewById(R.id.intention_to_follow_up_dialog_ed)).setText("电话沟通");
        add.findViewById(R.id.intention_to_follow_up_dialog_tv_save).performClick();
        Backend.settle();
        toast("添加跟进成功");
        Shadows.shadowOf(followUps).receiveResult(toAdd, 0, new Intent());
        Backend.settle();
        ListView entries = followUps.findViewById(R.id.follow_up_lv);
        assertEquals(1, entries.getAdapter().getCount());
        assertEquals("001", State.text(Backend.server().state.find("prospects", "yxkhid", prospect.getYxkhid()), "sjzt"));

        // edit its text
        entries.getAdapter().getView(0, null, entries).findViewById(R.id.intention_to_follow_up_tv_edit).performClick();
        Intent toEdit = Shadows.shadowOf(followUps).getNextStartedActivity();
        IntentionToFollowUpDialogActivity edit = open(IntentionToFollowUpDialogActivity.class, toEdit);
        ((EditText) edit.findViewById(R.id.intention_to_follow_up_dialog_ed)).setText("上门沟通");
        edit.findViewById(R.id.intention_to_follow_up_dialog_tv_save).performClick();
        Backend.settle();
        toast("编辑跟进成功");
        Shadows.shadowOf(followUps).receiveResult(toEdit, 0, new Intent());
        Backend.settle();
        // The row view is built again after the reload, so the check reads the edited text rather
        // than a stale view.
        View row = entries.getAdapter().getView(0, null, entries);
        assertEquals("上门沟通", ((TextView) row.findViewById(R.id.intention_to_follow_up_tv_content)).getText().toString());

        // delete it after the confirmation
        row.findViewById(R.id.intention_to_follow_up_tv_delete).performClick();
        // The delete waits for the confirmation dialog's OK. Afterwards the list is empty and the
        // prospect's stage is back to 000.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_ok).performClick();
        Backend.settle();
        assertEquals(0, ((ListView) followUps.findViewById(R.id.follow_up_lv)).getAdapter().getCount());
        assertEquals("000", State.text(Backend.server().state.find("prospects", "yxkhid", prospect.getYxkhid()), "sjzt"));
    }

    @Test
    public void communicationRecordsAddReplyAndDelete() {
        // Only a unique client code and a company name are set, so the screen starts with no
        // records and the counts below are exact.
        ClientBean client = new ClientBean();
        client.setKhbm("KHT" + System.nanoTime() % 100000);
        client.setGsmc("沟通测试公司");
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        CommunicateRecordActivity records = Backend.start(CommunicateRecordActivity.class, new Intent().putExtra("client_ben", client));
        // Both records go through the same add dialog, each result followed by a reload.
        for (String text : new String[]{"第一次沟通", "第二次沟通"}) {
            records.findViewById(R.id.cm_tv_goutong).performClick();
            Intent toAdd = Shadows.shadowOf(records).getNextStartedActivity();
            CommunicateRecordDialogActivity add = open(CommunicateRecordDialogActivity.class, toAdd);
            ((EditText) add.findViewById(R.id.intention_to_follow_up_dialog_ed)).setText(text);
            add.findViewById(R.id.intention_to_follow_up_dialog_tv_save).performClick();
            Backend.settle();
            toast("添加沟通成功");
            Shadows.shadowOf(records).receiveResult(toAdd, 0, new Intent());
            Backend.settle();
        }
        ListView list = records.findViewById(R.id.communicate_lv);
        assertEquals(2, list.getAdapter().getCount());

        // reply to the latest one
        list.getAdapter().getView(0, null, list).findViewById(R.id.communicate_record_tv_huifu).performClick();
        Intent toReply = Shadows.shadowOf(records).getNextStartedActivity();
        CommunicateRecordDialogActivity reply = open(CommunicateRecordDialogActivity.class, toReply);
        ((EditText) reply.findViewById(R.id.intention_to_follow_up_dialog_ed)).setText("收到");
        reply.findViewById(R.id.intention_to_follow_up_dialog_tv_save).performClick();
        Backend.settle();
        toast("回复成功");
        Shadows.shadowOf(records).receiveResult(toReply, 0, new Intent());
        Backend.settle();
        // The reply is stored under its record and shows as the first entry of that record's list.
        CommunicateRecord.DataBeanXX replied = (CommunicateRecord.DataBeanXX) list.getAdapter().getItem(0);
        assertEquals("收到", replied.getList().get(0).getHfxx());

        // the one without replies can be deleted after the confirmation
        list.getAdapter().getView(1, null, list).findViewById(R.id.communicate_record_tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_ok).performClick();
        Backend.settle();
        assertEquals(1, ((ListView) records.findViewById(R.id.communicate_lv)).getAdapter().getCount());
        assertEquals("第二次沟通", ((CommunicateRecord.DataBeanXX) list.getAdapter().getItem(0)).getGtxx());
    }

    // ---- helpers ----

    static String text(android.app.Activity activity, int id) {
        // The view under the id is cast to TextView, so the id must belong to one.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }


    /**
     * Backend.start for the screens that lift their content above the keyboard from an OnGlobalLayoutListener which
     * requests a new layout every time: under Robolectric the frames would then follow each other without end, so the
     * listener is taken off before the first layout.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Only create() runs at first: the activity's fields are set but no layout pass has run
        // yet, so the listener can be removed in time.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        T activity = controller.get();
        try {
            // getDeclaredFields sees only fields declared in this class itself. The == check
            // matches only fields whose declared type is exactly OnGlobalLayoutListener; each
            // matching listener is taken off the decor view.
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == ViewTreeObserver.OnGlobalLayoutListener.class) {
                    field.setAccessible(true);
                    activity.getWindow().getDecorView().getViewTreeObserver()
                            .removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) field.get(activity));
                }
            }
        } catch (ReflectiveOperationException e) {
            // A reflection failure is rethrown unchecked, so the test fails at once.
            throw new IllegalStateException(e);
        }
        // The rest of the lifecycle brings up the screen, and settle lets its first requests
        // finish before the activity is returned.
        controller.start().postCreate(null).resume().visible();
        Backend.settle();
        return activity;
    }

    /** A click, then the main looper runs, as between two taps (ButterKnife re-enables its clicks on the next loop). */
    static void click(View view) {
        view.performClick();
        // Running the main looper after each click lets a click-enabled state restored on the next
        // loop take effect before the next click.
        ShadowLooper.idleMainLooper();
    }

    /** A tap more than a second after the last one, past NoDoubleClickListener's guard (it reads the real clock). */
    static void tap(View view) {
        Backend.later();
        view.performClick();
    }

    /** A view shown in any window (popups), by id. */
    static View shown(int id) {
        // The window roots are searched from the last added to the first. The first visible match
        // wins, so the newest popup is preferred, and a view that is missing or hidden everywhere
        // fails the test.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        List<String> names = Arrays.asList(windows.getViewRootNames());
        for (int i = names.size() - 1; i >= 0; i--) {
            View view = windows.getRootView(names.get(i)).findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("not shown: " + id);
    }

    /** The lead list with the search box used. */
    static PotentialClientsNActivity search(String name) {
        // Empty chose_status and sjzt give the unfiltered list, and searching then leaves only the
        // rows that match the text.
        PotentialClientsNActivity list = Backend.start(PotentialClientsNActivity.class,
                new Intent().putExtra("chose_status", "").putExtra("sjzt", ""));
        ((EditText) list.findViewById(R.id.cpgl_et_search)).setText(name);
        list.findViewById(R.id.cpgl_tv_search).performClick();
        Backend.settle();
        return list;
    }

    /** Taps a row of the lead list (the list's header is position 0) and returns what it started. */
    static Intent openRow(PotentialClientsNActivity list, int index) {
        ((PullToRefreshListView) list.findViewById(R.id.commercial_listview)).getRefreshableView().performItemClick(null, index + 1, index);
        // The started intent is taken from the list's shadow, so nothing is started until the
        // caller passes it to an activity.
        return Shadows.shadowOf(list).getNextStartedActivity();
    }

    /** The staff member 李会计 as the address book returns him, checked. */
    static ArrayList<ContactsBean> staff() {
        // The entry is marked checked, as the address book hands back picked entries, with id U002
        // that the share assert looks for.
        ContactsBean staff = new ContactsBean();
        staff.setId("U002");
        staff.setZYXM("李会计");
        staff.setZYDM("Z002");
        staff.setCheck(true);
        ArrayList<ContactsBean> picked = new ArrayList<>();
        picked.add(staff);
        return picked;
    }

    /** An on-sale product of the agency in a category (the products area's table). */
    static JsonObject product(String cpbkDm, String cpdlDm) {
        // Products are narrowed by category first, then by block, sjzt 1 and the agency id C001.
        // The first match in table order is returned, and no match fails the test.
        for (JsonObject product : Backend.server().state.where("products", "cpdlDm", cpdlDm)) {
            if (cpbkDm.equals(State.text(product, "cpbkDm")) && "1".equals(State.text(product, "sjzt"))
                    && "C001".equals(State.text(product, "dljgId"))) {
                return product;
            }
        }
        throw new AssertionError("no product on sale in " + cpdlDm);
    }

    /** The names of the recommended products step 3 offers. */
    static List<String> tjcp(AddCommercialNew3Activity step3) {
        // A list with no adapter yet gives an empty name list rather than an error.
        ListAdapter adapter = ((ListView) step3.findViewById(R.id.add_commercial_new_3_lv)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((Tjcp.DataBean) adapter.getItem(i)).getCpmc());
        }
        return names;
    }

    /** A photo the album hands back (AlbumActivity adds it to Bimp.tempSelectBitmap): a small JPEG file. */
    static ImageBean photo() throws IOException {
        // An 8 by 8 RGB image written as a JPEG to a temp file. Only its path is set on the bean.
        File file = File.createTempFile("visit", ".jpg");
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "jpg", file);
        ImageBean photo = new ImageBean();
        photo.setPath(file.getAbsolutePath());
        return photo;
    }

    /** An intention customer (old model) as addCommercialUrl stores it; returns the bean its list row gives. */
    static CommercialManagerBean prospect(String name) {
        JsonObject row = new JsonObject();
        // newId is parsed as an int because the bean's id is an int. The same number makes both id
        // and yxkhid (YX plus id), so the stored row and the bean refer to one prospect.
        int id = Integer.parseInt(Backend.server().state.newId());
        row.addProperty("id", id);
        row.addProperty("yxkhid", "YX" + id);
        row.addProperty("dljgbm", "DL001");
        row.addProperty("sqsj", "2024-05-01");
        row.addProperty("sjzt", "000");
        // tbzt false seeds the prospect as not yet synced.
        row.addProperty("tbzt", false);
        row.addProperty("yhmc", name);
        row.addProperty("dlzh", "13512345678");
        Backend.server().state.table("prospects").add(row);
        CommercialManagerBean bean = new CommercialManagerBean();
        bean.setId(id);
        bean.setYxkhid("YX" + id);
        bean.setSjzt("000");
        bean.setCmAccount(name);
        return bean;
    }

    /** The index of the intention customer with this name in the old list. */
    static int prospectRow(PotentialClientsActivity list, String name) {
        // row counts only CommercialManagerBean items, so header entries do not shift it. It is
        // the index among prospects, matching the wrapped adapter that checkProspect reads.
        ListAdapter adapter = ((PullToRefreshListView) list.findViewById(R.id.commercial_listview)).getRefreshableView().getAdapter();
        for (int i = 0, row = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof CommercialManagerBean) {
                if (name.equals(((CommercialManagerBean) adapter.getItem(i)).getCmAccount())) {
                    return row;
                }
                row++;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Ticks a row of the old list and opens its menu. */
    static void checkProspect(PotentialClientsActivity list, int row) {
        ListView view = ((PullToRefreshListView) list.findViewById(R.id.commercial_listview)).getRefreshableView();
        // The wrapped adapter has no header, so row indexes it directly.
        PotentialClientsAdapter adapter = (PotentialClientsAdapter) ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
        // The check area is tapped only when the bean is not yet checked, so a row left ticked by
        // an earlier call is not tapped again.
        if (!((CommercialManagerBean) adapter.getItem(row)).isCheck()) {
            adapter.getView(row, null, view).findViewById(R.id.cm_rl_check).performClick();
        }
        list.findViewById(R.id.pc_img_menu).performClick();
    }

    /** The visible leads of the agency in one status, as the manager sees them. */
    static int leads(String sjzt) {
        // Counts the DL001 rows whose SJZT equals the code. For example, rows with 001, 001 and
        // 003 give leads("001") equal to 2.
        int n = 0;
        for (JsonObject lead : Backend.server().state.where("leads", "dljgbm", "DL001")) {
            n += sjzt.equals(State.text(lead, "SJZT")) ? 1 : 0;
        }
        return n;
    }

    /** A lead as addBusiness stores it, owned by the manager. */
    static JsonObject lead(String name, String sjzt, long created) {
        JsonObject lead = new JsonObject();
        // The id is T plus a fresh server id and doubles as SJBH. The lead is owned by U001, has
        // CW 0, and starts with an empty gxrys array that the share step appends to.
        lead.addProperty("SJUUID", "T" + Backend.server().state.newId());
        lead.addProperty("SJBH", lead.get("SJUUID").getAsString());
        lead.addProperty("dljgbm", "DL001");
        lead.addProperty("SJZT", sjzt);
        lead.addProperty("LXRXM", name);
        lead.addProperty("CW", "0");
        lead.addProperty("SJHM", "13600136000");
        lead.addProperty("SJFZRUUID", "U001");
        lead.addProperty("SJFZRXM", "王经理");
        lead.addProperty("LRRY", "Z001");
        lead.addProperty("LRRYMC", "王经理");
        lead.addProperty("LRRQ", created);
        lead.addProperty("CJHT", "1");
        lead.add("gxrys", new JsonArray());
        // The row goes straight into the table, and the same object is returned to the caller.
        Backend.server().state.table("leads").add(lead);
        return lead;
    }

    static List<PotentialClientsN> rows(PotentialClientsNActivity list) {
        // Only PotentialClientsN items are kept, which drops the header entry. A list with no
        // adapter yet gives an empty result.
        ListAdapter adapter = ((PullToRefreshListView) list.findViewById(R.id.commercial_listview)).getRefreshableView().getAdapter();
        List<PotentialClientsN> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof PotentialClientsN) {
                rows.add((PotentialClientsN) adapter.getItem(i));
            }
        }
        return rows;
    }

    /**
     * The LXR contact names of the loaded rows, in list order, which the filters are checked
     * against.
     */
    static List<String> names(PotentialClientsNActivity list) {
        List<String> names = new ArrayList<>();
        for (PotentialClientsN row : rows(list)) {
            names.add(row.getLXR());
        }
        return names;
    }

    /** The user turns a picker wheel and lets it rest on the same value: its listener hears the value. */
    static void scroll(NumberPicker picker) {
        try {
            // The listener is read from NumberPicker's private field and called with old and new
            // both equal to the current value, so the picker's value is left as it is.
            Field field = NumberPicker.class.getDeclaredField("mOnValueChangeListener");
            field.setAccessible(true);
            ((NumberPicker.OnValueChangeListener) field.get(picker)).onValueChange(picker, picker.getValue(), picker.getValue());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The pull-up gesture: the list's OnRefreshListener2 is told to load the next page. */
    static void pullUp(PotentialClientsNActivity list) {
        // Backend.pull drives the refresh listener on the list view. The tests call this after
        // each filter so the second page is loaded before counting.
        Backend.pull(list.findViewById(R.id.commercial_listview), false);
    }
}
