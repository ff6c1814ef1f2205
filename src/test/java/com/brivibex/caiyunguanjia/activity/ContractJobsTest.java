/*
 * End-to-end Robolectric tests of the contract screens against the stub server: the list and
 * review modes of HistoryContractActivity, contract details, the new and old add forms, renewals
 * and task creation. Each test logs in as the manager, creates contracts through the form with
 * newContract or oldForm, then taps views and checks both what the screen shows and the stored
 * contract read from Backend.server().state under its lock. Popups are found through
 * WindowManagerGlobal, dialogs through ShadowDialog, and list rows through the adapter or a forced
 * layout pass. Results between screens are handed back by hand with receiveResult, so each step
 * follows the order the app's own screens would.
 */
package com.brivibex.caiyunguanjia.activity;

import static com.brivibex.caiyunguanjia.Backend.later;
import static com.brivibex.caiyunguanjia.Backend.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.ClientBean;
import com.brivibex.caiyunguanjia.bean.ContractListItemBean;
import com.brivibex.caiyunguanjia.bean.ImageBean;
import com.brivibex.caiyunguanjia.view.CheckPhoto.Bimp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.State;

/** The jobs of the contracts area, each as the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class ContractJobsTest {

    /**
     * One auto-audited contract plus ten needing review makes at least eleven, more than the first
     * page of ten rows, so a pull-up must load more; then search, the 待签订 filter, signing and
     * deletion are checked in turn.
     */
    @Test
    public void contractListSearchesFiltersPagesSignsAndDeletes() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        String htbm = newContract(unique(), true, false);
        for (int i = 0; i < 10; i++) {
            newContract(unique(), false, false);
        }
        HistoryContractActivity list = Backend.start(HistoryContractActivity.class, new Intent().putExtra("is_history", true));
        assertEquals("合同列表", text(list, R.id.contract_tv_title));
        assertEquals(10, rows(list).size());
        // The badge must equal awaitingReview, the stored count of agency DL001 contracts with
        // HTZT 001 and SHZT_DM 000.
        assertEquals(String.valueOf(awaitingReview()), text(list, R.id.history_tv_ws_number));
        pullUp(list);
        assertTrue(rows(list).size() > 10);
        assertNotNull(row(list, htbm));

        // The company name is read from the stored row so the search term matches what the server
        // holds; every row left after searching must carry it.
        String company = State.text(stored(htbm), "YHMC");
        ((EditText) list.findViewById(R.id.contract_et_search)).setText(company);
        list.findViewById(R.id.history_tv_search).performClick();
        Backend.settle();
        for (ContractListItemBean row : rows(list)) {
            assertEquals(company, row.getCompanyName());
        }

        list.findViewById(R.id.contract_ll_change).performClick();
        popupView(R.id.pop_tv_dqd).performClick();
        Backend.settle();
        assertEquals("待签订", text(list, R.id.contract_tv_change));
        // Under this filter each row has both SHZT_DM and HTZT at 001; the auto-audited htbm
        // contract is among them.
        for (ContractListItemBean row : rows(list)) {
            assertEquals("001", row.getSHZT_DM());
            assertEquals("001", row.getHTZT());
        }
        // Signing changes the stored HTZT to 002, which takes the contract out of the 待签订 filter,
        // so its row must disappear.
        rowView(list, htbm).findViewById(R.id.item_contract_tv_qianding).performClick();
        Backend.settle();
        toast("签订成功");
        assertEquals("002", State.text(stored(htbm), "HTZT"));
        assertNull(row(list, htbm));

        later();
        list.findViewById(R.id.contract_ll_change).performClick();
        popupView(R.id.pop_tv_accept).performClick();
        Backend.settle();
        rowView(list, htbm).findViewById(R.id.item_contract_tv_delete).performClick();
        // Delete first asks for confirmation; only the dialog's OK button goes on to the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_ok).performClick();
        Backend.settle();
        toast("删除成功");
        assertNull(stored(htbm));
        assertNull(row(list, htbm));
    }

    @Test
    public void reviewApprovesAllOrOneRejectsAndRevokes() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        String first = newContract(unique(), false, false);
        String second = newContract(unique(), false, false);
        HistoryContractActivity review = Backend.start(HistoryContractActivity.class, new Intent().putExtra("is_history", false));
        assertEquals("合同审核", text(review, R.id.contract_tv_title));
        review.findViewById(R.id.history_rl_all_check).performClick();
        review.findViewById(R.id.history_tv_pass).performClick();
        remark("同意签约");
        toast("合同审核成功");
        // Both selected contracts are approved: the first's SHZT_DM becomes 001 and the second
        // stores the remark as SHYJ, and approved rows leave the review list.
        assertEquals("001", State.text(stored(first), "SHZT_DM"));
        assertEquals("同意签约", State.text(stored(second), "SHYJ"));
        assertNull(row(review, first));

        String third = newContract(unique(), false, false);
        // With no row selected the reject button only shows a toast and opens no remark dialog.
        review.findViewById(R.id.history_tv_bh).performClick();
        toast("请至少选择一条合同");
        // The third contract was created after the list loaded, so the list is reloaded before its
        // row can be tapped.
        refresh(review);
        rowView(review, third).findViewById(R.id.item_contract_rl_check).performClick();
        later();
        review.findViewById(R.id.history_tv_bh).performClick();
        remark("价格不对");
        // Rejecting with a remark sets SHZT_DM to 002.
        assertEquals("002", State.text(stored(third), "SHZT_DM"));

        review.findViewById(R.id.contract_ll_change).performClick();
        popupView(R.id.pop_tv_dqd).performClick();
        Backend.settle();
        rowView(review, first).findViewById(R.id.item_contract_rl_check).performClick();
        review.findViewById(R.id.history_tv_cx).performClick();
        // An empty remark is accepted for revoking; the toast counts the revoked contracts, one
        // here, and SHZT_DM returns to 000.
        remark("");
        toast("已撤销1份合同");
        assertEquals("000", State.text(stored(first), "SHZT_DM"));
        assertNull(row(review, first));
    }

    @Test
    public void detailsEditsSignsAndVoidsTheContract() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        String htbh = unique();
        String htbm = newContract(htbh, false, false);
        HistoryContractActivity list = Backend.start(HistoryContractActivity.class, new Intent().putExtra("is_history", true));
        Intent open = openRow(list, htbm);
        ContractDetailsActivity details = Backend.start(ContractDetailsActivity.class, open);
        assertEquals(htbh, text(details, R.id.contract_details_tv_zzhtbh));
        // 1200.00 is the 1200 total typed in newContract, shown with two decimals.
        assertEquals("1200.00", text(details, R.id.contract_details_tv_all_money));
        assertEquals(View.VISIBLE, details.findViewById(R.id.contract_details_bianji_click).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.contract_details_qianding_click).getVisibility());

        details.findViewById(R.id.contract_details_bianji_click).performClick();
        // Details starts the edit form for a result; the test starts that form itself from the
        // recorded intent.
        Intent edit = Shadows.shadowOf(details).getNextStartedActivityForResult().intent;
        AddContractNActivity form = Backend.start(AddContractNActivity.class, edit);
        assertEquals("编辑合同", text(form, R.id.add_contract_tv_title));
        assertEquals(htbh, text(form, R.id.add_contract_et_zzhtbh));
        ((EditText) form.findViewById(R.id.add_contract_et_all_money)).setText("2400");
        ((EditText) form.findViewById(R.id.add_contract_et_tbsx)).setText("首年八折");
        form.findViewById(R.id.add_contract_tv_save_click).performClick();
        Backend.settle();
        toast("修改成功");
        // The form finishes with result code 3 after saving; passing that code back to details
        // makes it reload, which is what shows 2400.00 and the new note.
        assertEquals(3, Shadows.shadowOf(form).getResultCode());
        Shadows.shadowOf(details).receiveResult(edit, 3, null);
        Backend.settle();
        assertEquals("2400.00", text(details, R.id.contract_details_tv_all_money));
        assertEquals("首年八折", text(details, R.id.contract_details_tbsx));

        details.findViewById(R.id.contract_details_qianding_click).performClick();
        ShadowActivity shownDetails = Shadows.shadowOf(details);
        // Details only finishes with result 22 here; the signing toast and the HTZT change are
        // checked after the list receives that result and settles.
        assertEquals(22, shownDetails.getResultCode());
        Shadows.shadowOf(list).receiveResult(open, 22, shownDetails.getResultIntent());
        Backend.settle();
        toast("签订成功");
        assertEquals("002", State.text(stored(htbm), "HTZT"));

        // The former details screen finished with its result, so a fresh one is opened from the
        // row.
        open = openRow(list, htbm);
        details = Backend.start(ContractDetailsActivity.class, open);
        details.findViewById(R.id.contract_details_shanchu_click).performClick();
        Intent delete = Shadows.shadowOf(details).getNextStartedActivityForResult().intent;
        SJSXActivity reason = Backend.start(SJSXActivity.class, delete);
        assertEquals("合同删除", text(reason, R.id.add_step_tv_title));
        reason.findViewById(R.id.sjsx_choosetype).performClick();
        Backend.settle();
        // The first reason in the list is picked; it is stored as SXYY 001.
        popupList(R.id.pop_common_list).performItemClick(null, 0, 0);
        ((EditText) reason.findViewById(R.id.sjsx_yysm)).setText("客户不做了");
        reason.findViewById(R.id.sjsx_qd).performClick();
        Backend.settle();
        toast("删除成功");
        // Results go back down the chain: the reason form's code to details, which then finishes,
        // and details' code to the list, which reloads.
        Shadows.shadowOf(details).receiveResult(delete, Shadows.shadowOf(reason).getResultCode(), null);
        assertTrue(details.isFinishing());
        Shadows.shadowOf(list).receiveResult(open, Shadows.shadowOf(details).getResultCode(), null);
        Backend.settle();
        // The contract is kept rather than removed: HTZT becomes 003 with the reason code and text
        // stored, and the pop_tv_dis_accept filter lists it.
        assertEquals("003", State.text(stored(htbm), "HTZT"));
        assertEquals("001", State.text(stored(htbm), "SXYY"));
        assertEquals("客户不做了", State.text(stored(htbm), "SXSM"));
        list.findViewById(R.id.contract_ll_change).performClick();
        popupView(R.id.pop_tv_dis_accept).performClick();
        Backend.settle();
        assertNotNull(row(list, htbm));
    }

    @Test
    public void renewalsListByTabAndNameAndRenew() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        String htbm = newContract(unique(), true, true);
        HistoryContractActivity list = Backend.start(HistoryContractActivity.class, new Intent().putExtra("is_history", true));
        rowView(list, htbm).findViewById(R.id.item_contract_tv_qianding).performClick();
        Backend.settle();
        String company = State.text(stored(htbm), "YHMC");

        ContractExtensionActivity renewals = Backend.start(ContractExtensionActivity.class, new Intent());
        ((EditText) renewals.findViewById(R.id.contract_extension_et_search)).setText(company);
        renewals.findViewById(R.id.contract_extension_tv_search).performClick();
        Backend.settle();
        // A company search alone, and the cy_tv tab, must not list this contract.
        assertNull(renewalRow(renewals, htbm));
        renewals.findViewById(R.id.cy_tv).performClick();
        Backend.settle();
        assertNull(renewalRow(renewals, htbm));
        renewals.findViewById(R.id.by_tv).performClick();
        Backend.settle();
        ContractListItemBean row = renewalRow(renewals, htbm);
        assertEquals(company, row.getCompanyName());
        renewals.findViewById(R.id.by_tv).performClick();
        ListView shown = listView(renewals, R.id.ce_lv_contract);
        shown.layout(0, 0, 480, 2000); // a layout pass before the reply
        Backend.settle();

        renewalView(renewals, htbm).findViewById(R.id.item_contract_tv_extension).performClick();
        // The renewal form is started without a result, so getNextStartedActivity is used here,
        // not the for-result variant.
        AddContractNActivity form = Backend.start(AddContractNActivity.class, Shadows.shadowOf(renewals).getNextStartedActivity());
        assertEquals("合同续约", text(form, R.id.add_contract_tv_title));
        String oldEnd = State.text(stored(htbm), "FWQXZ");
        form.findViewById(R.id.add_contract_tv_save_click).performClick();
        Backend.settle();
        toast("续约成功");
        // The renewal is a separate stored contract whose HTBM the old one keeps as XQHTBM.
        JsonObject renewal = stored(State.text(stored(htbm), "XQHTBM"));
        assertTrue(renewal.get("XQZT").getAsBoolean());
        assertEquals(company, State.text(renewal, "YHMC"));
        // FWQXQ and FWQXZ are compared as strings, which holds only while both use one date format
        // whose text order is date order.
        assertTrue(State.text(renewal, "FWQXQ").compareTo(oldEnd) > 0);

        later();
        renewals.findViewById(R.id.contract_extension_tv_search).performClick();
        Backend.settle();
        // A new search after renewing must no longer list the renewed contract.
        assertNull(renewalRow(renewals, htbm));
    }

    @Test
    public void newContractFromClientWithProductPeriodPayTypeAndSignerShowsInList() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ClientBean client = client();
        AddContractNActivity form = Backend.start(AddContractNActivity.class,
                new Intent().putExtra("mark", "add_contract").putExtra("client_ben", client));
        assertEquals(client.getGsmc(), text(form, R.id.add_cp_tv_khmc));
        assertEquals("王经理", text(form, R.id.add_cp_tv_qyr));
        pickProduct(form);
        ((EditText) form.findViewById(R.id.add_contract_et_all_money)).setText("3600");
        payType(form, "year");
        // A 3600 total paid yearly shows a unit amount of 3600 / 12 = 300.00.
        assertEquals("300.00", ((EditText) form.findViewById(R.id.add_contract_et_money)).getText().toString());

        form.findViewById(R.id.add_cp_tv_qyr).performClick();
        // The signer field opens the address book for a result with mark "add"; its result intent
        // is handed back to the form by hand with code 0.
        Intent pick = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("add", pick.getStringExtra("mark"));
        ContactsBookActivity book = Backend.start(ContactsBookActivity.class, pick);
        ListView people = (ListView) book.findViewById(R.id.country_lvcountry);
        people.performItemClick(null, staffPosition(people, "李会计"), 0);
        Shadows.shadowOf(form).receiveResult(pick, 0, Shadows.shadowOf(book).getResultIntent());
        assertEquals("李会计", text(form, R.id.add_cp_tv_qyr));

        String htbh = unique();
        ((EditText) form.findViewById(R.id.add_contract_et_zzhtbh)).setText(htbh);
        form.findViewById(R.id.add_contract_tv_save_click).performClick();
        Backend.settle();
        toast("创建成功");
        // 222 is the result code the new form sets after creating a contract.
        assertEquals(222, Shadows.shadowOf(form).getResultCode());

        // The contract is looked up by the HTBH typed in, since its HTBM is assigned by the
        // server.
        JsonObject saved = stored("HTBH", htbh);
        assertEquals(client.getKhbm(), State.text(saved, "KHBM"));
        assertEquals("李会计", State.text(saved, "QYRMC"));
        assertEquals(3600, saved.get("HJJE").getAsDouble(), 0.001);
        // These are the pay codes the test expects for the yearly in-advance choice made by
        // payType.
        assertEquals("001", State.text(saved, "FKFS_DM"));
        assertEquals("002", State.text(saved, "FKXH_DM"));
        HistoryContractActivity list = Backend.start(HistoryContractActivity.class, new Intent().putExtra("is_history", true));
        ContractListItemBean row = row(list, State.text(saved, "HTBM"));
        assertEquals(client.getGsmc(), row.getCompanyName());
        assertEquals("3600.00", row.getAllMoney());
    }

    @Test
    public void oldFormFromListAddSavesContractWithPhotoAndEditsIt() throws Exception {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        HistoryContractActivity list = Backend.start(HistoryContractActivity.class, new Intent().putExtra("is_history", true));
        String tbsx = "旧表单" + unique();
        AddContractActivity form = oldForm(list, tbsx);
        EditText notes = (EditText) form.findViewById(R.id.add_contract_et_tbsx);
        notes.requestFocus();
        // The notes field gets focus, and Robolectric is told of it too, so the form has a current
        // focus view when the attachment button is tapped.
        Shadows.shadowOf(form).setCurrentFocus(notes);
        // The storage read permission is granted up front so the album choice goes on to start an
        // activity for a result.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        form.findViewById(R.id.add_contract_tv_fj).performClick();
        popupView(R.id.btn_user_album).performClick();
        Intent album = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
        File scan = new File(RuntimeEnvironment.getApplication().getCacheDir(), "contract_scan.jpg");
        // A small file is written so the selected image has a real path on disk.
        Files.write(scan.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        ImageBean image = new ImageBean();
        image.setPath(scan.getPath());
        // The image is placed in Bimp.tempSelectBitmap before the album result arrives; after the
        // result the attachment list shows exactly that one item.
        Bimp.tempSelectBitmap.add(image);
        Shadows.shadowOf(form).receiveResult(album, Activity.RESULT_OK, null);
        assertEquals(1, ((ListView) form.findViewById(R.id.add_contract_fj_listview)).getAdapter().getCount());

        form.findViewById(R.id.add_contract_tv_save).performClick();
        // Saving with an attachment is not done within one settle, so the test first waits until
        // the stored row exists.
        Backend.await(() -> stored("TBSX", tbsx) != null);
        Backend.settle();
        toast("创建成功");
        JsonObject saved = stored("TBSX", tbsx);
        assertEquals("SF001", State.text(saved, "SFXM_DM"));
        assertEquals("000", State.text(saved, "SHZT_DM"));
        assertEquals(2400, saved.get("HJJE").getAsDouble(), 0.001);
        // ZFY 200 is the 2400 total over twelve months: 2400 / 12 = 200.
        assertEquals(200, saved.get("ZFY").getAsDouble(), 0.001);
        JsonObject file = saved.getAsJsonArray("fjxx").get(0).getAsJsonObject();
        assertTrue(State.text(file, "fjmc").endsWith(".jpg"));
        assertEquals("image/type", State.text(file, "wjlx"));

        list.findViewById(R.id.contract_ll_change).performClick();
        // The new contract is saved with SHZT_DM 000, so it is looked for under the pop_tv_dsh
        // filter.
        popupView(R.id.pop_tv_dsh).performClick();
        Backend.settle();
        ContractListItemBean row = row(list, State.text(saved, "HTBM"));
        assertEquals("代理记账", row.getContractSubject());
        // 旧表单的编辑：带 "contract"（xyzt 0）打开，保存走 editContractUrl
        row.setXyzt("0");
        AddContractActivity edit = Backend.start(AddContractActivity.class, new Intent().putExtra("contract", row));
        assertEquals("编辑合同", text(edit, R.id.add_contract_tv_title));
        assertEquals(tbsx, ((EditText) edit.findViewById(R.id.add_contract_et_tbsx)).getText().toString());
        ((EditText) edit.findViewById(R.id.add_contract_et_all_money)).setText("3600");
        edit.findViewById(R.id.add_contract_tv_save).performClick();
        Backend.settle();
        toast("修改成功");
        assertEquals(3600, stored(row.getHTBM()).get("HJJE").getAsDouble(), 0.001);
    }

    @Test
    public void oldFormEditKeepsServicePeriod() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        HistoryContractActivity list = Backend.start(HistoryContractActivity.class, new Intent().putExtra("is_history", true));
        String tbsx = "旧表单" + unique();
        AddContractActivity form = oldForm(list, tbsx);
        payType(form, "month");
        form.findViewById(R.id.add_contract_tv_serve_time).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        dates.findViewById(R.id.dialog_xftj_date_tv_end).performClick();
        dates.findViewById(R.id.date_btn_ok).performClick();
        form.findViewById(R.id.add_contract_tv_save).performClick();
        Backend.settle();
        toast("创建成功");
        JsonObject saved = stored("TBSX", tbsx);
        // The period is read once after creation and compared with the stored one after the edit.
        String period = State.text(saved, "FWQXQ") + "~" + State.text(saved, "FWQXZ");

        list.findViewById(R.id.contract_ll_change).performClick();
        popupView(R.id.pop_tv_dsh).performClick();
        Backend.settle();
        ContractListItemBean row = row(list, State.text(saved, "HTBM"));
        row.setXyzt("0");
        AddContractActivity edit = Backend.start(AddContractActivity.class, new Intent().putExtra("contract", row));
        edit.findViewById(R.id.add_contract_tv_save).performClick();
        Backend.settle();
        toast("修改成功");
        JsonObject edited = stored(row.getHTBM());
        assertEquals(period, State.text(edited, "FWQXQ") + "~" + State.text(edited, "FWQXZ"));
    }

    @Test
    public void newFormEditOfYearMonthPeriodRecomputesUnitPrice() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        HistoryContractActivity list = Backend.start(HistoryContractActivity.class, new Intent().putExtra("is_history", true));
        String tbsx = "旧表单" + unique();
        oldForm(list, tbsx).findViewById(R.id.add_contract_tv_save).performClick();
        Backend.settle();
        toast("创建成功");
        list.findViewById(R.id.contract_ll_change).performClick();
        popupView(R.id.pop_tv_dsh).performClick();
        Backend.settle();
        ContractListItemBean row = row(list, State.text(stored("TBSX", tbsx), "HTBM"));
        row.setXyzt("0");
        AddContractNActivity edit = Backend.start(AddContractNActivity.class, new Intent().putExtra("contract", row));
        ((EditText) edit.findViewById(R.id.add_contract_et_all_money)).setText("3600");
        assertEquals("300.00", ((EditText) edit.findViewById(R.id.add_contract_et_money)).getText().toString());
    }

    @Test
    public void newTaskFromContractRowOpensTaskFormForThatContract() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        String htbm = newContract(unique(), true, false);
        HistoryContractActivity list = Backend.start(HistoryContractActivity.class, new Intent().putExtra("is_history", true));
        rowView(list, htbm).findViewById(R.id.item_contract_tv_renwu).performClick();
        Intent intent = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("type"));
        AddTaskActivity task = Backend.start(AddTaskActivity.class, intent);
        String product = State.text(stored(htbm), "SFXM_MC");
        assertEquals(htbm, text(task, R.id.add_task_et_contract_name));
        // The task name defaults to the contract's stored product name, SFXM_MC, followed by 任务.
        assertEquals(product + "任务", ((EditText) task.findViewById(R.id.add_task_et_task_name)).getText().toString());
    }

    // ---- helpers (also used by ContractRulesTest) ----

    /** A unique contract number (HTBH) for this test run. */
    static String unique() {
        // The id comes from the stub state's counter, read under its lock, and is prefixed ZZ, so
        // contract numbers don't repeat within a run.
        State state = Backend.server().state;
        synchronized (state) {
            return "ZZ" + state.newId();
        }
    }

    /** The first client of the manager's agency, as FragmentClient hands it to the contract form. */
    static ClientBean client() {
        // Scans the clients table for the first row of agency DL001 with a non-empty khbm; only
        // id, uuid, khbm and gsmc are set on the bean, and an AssertionError is thrown when no row
        // matches.
        State state = Backend.server().state;
        synchronized (state) {
            for (JsonElement element : state.table("clients")) {
                JsonObject row = element.getAsJsonObject();
                if ("DL001".equals(State.text(row, "dljgbm")) && !State.text(row, "khbm").isEmpty()) {
                    ClientBean client = new ClientBean();
                    client.setId(State.text(row, "id"));
                    client.setUuid(State.text(row, "uuid"));
                    client.setKhbm(State.text(row, "khbm"));
                    client.setGsmc(State.text(row, "gsmc"));
                    return client;
                }
            }
        }
        throw new AssertionError("no client to sign with");
    }

    /**
     * Creates a contract through AddContractNActivity started from a client (小规模代理记账, a total of 1200, paid
     * yearly in advance, or monthly for a period of this month only); returns its HTBM.
     */
    static String newContract(String htbh, boolean autoaudit, boolean thisMonth) {
        // The form is started the way FragmentClient starts it, with mark add_contract and the
        // client bean under client_ben.
        AddContractNActivity form = Backend.start(AddContractNActivity.class,
                new Intent().putExtra("mark", "add_contract").putExtra("client_ben", client()));
        pickProduct(form);
        ((EditText) form.findViewById(R.id.add_contract_et_all_money)).setText("1200");
        payType(form, thisMonth ? "month" : "year");
        // For thisMonth the date dialog's end field is tapped and confirmed, giving a service
        // period within this month.
        if (thisMonth) {
            form.findViewById(R.id.add_contract_tv_serve_time).performClick();
            Dialog dates = ShadowDialog.getLatestDialog();
            dates.findViewById(R.id.dialog_xftj_date_tv_end).performClick();
            dates.findViewById(R.id.date_btn_ok).performClick();
        }
        ((EditText) form.findViewById(R.id.add_contract_et_zzhtbh)).setText(htbh);
        // Auto-audit is on by default on this form, so one tap turns it off and the contract is
        // saved needing review with SHZT_DM 000.
        if (!autoaudit) {
            form.findViewById(R.id.add_contract_tv_zdsh_check_click).performClick();
        }
        form.findViewById(R.id.add_contract_tv_save_click).performClick();
        Backend.settle();
        toast("创建成功");
        // The server assigns the HTBM, so it is read back from the row found by the typed HTBH.
        return State.text(stored("HTBH", htbh), "HTBM");
    }

    /** Picks the module 财税服务, its category 代理记账 and that category's first product (小规模代理记账, business type 001). */
    static void pickProduct(AddContractNActivity form) {
        // Positions 1, 0, 0 pick the second module, then the first category and the first product;
        // the three fields are tapped in this order because each list depends on the choice before
        // it.
        int[] positions = {1, 0, 0};
        int[] fields = {R.id.add_cp_tv_cpmk_click, R.id.add_cp_tv_cpdl_click, R.id.add_cp_tv_cpmc_click};
        for (int i = 0; i < fields.length; i++) {
            form.findViewById(fields[i]).performClick();
            // Settle runs after each tap and before the pick, so the popup's list is filled when
            // the item is clicked.
            Backend.settle();
            popupList(R.id.pop_common_list).performItemClick(null, positions[i], 0);
        }
    }

    /** Picks "year" or "month" in advance from the pay type popup. */
    static void payType(Activity form, String period) {
        later();
        form.findViewById(R.id.add_contract_tv_pay_type).performClick();
        // Any period other than "year" picks the monthly option.
        popupView(period.equals("year") ? R.id.pop_tv_x_year : R.id.pop_tv_x_month).performClick();
    }

    /** Opens the old form from the list's add button and fills it: 代理记账, 按年先付, today's sign date, 2400, the note. */
    static AddContractActivity oldForm(HistoryContractActivity list, String tbsx) {
        list.findViewById(R.id.contract_tv_add).performClick();
        // The add button starts the old form without a result.
        AddContractActivity form = Backend.start(AddContractActivity.class, Shadows.shadowOf(list).getNextStartedActivity());
        form.findViewById(R.id.add_contract_tv_subject).performClick();
        Backend.settle();
        popupList(R.id.pop_common_list).performItemClick(null, 0, 0);
        assertEquals("代理记账", text(form, R.id.add_contract_tv_subject));
        payType(form, "year");
        assertEquals("按年先付", text(form, R.id.add_contract_tv_pay_type));
        form.findViewById(R.id.add_contract_tv_time).performClick();
        // The date dialog is confirmed unchanged, keeping its preset date.
        ShadowDialog.getLatestDialog().findViewById(R.id.date_btn_ok).performClick();
        ((EditText) form.findViewById(R.id.add_contract_et_all_money)).setText("2400");
        ((EditText) form.findViewById(R.id.add_contract_et_tbsx)).setText(tbsx);
        return form;
    }

    /** The stored contract with this HTBM, or null. */
    static JsonObject stored(String htbm) {
        // Callers treat a null result as no such contract, which the deletion checks rely on.
        return stored("HTBM", htbm);
    }

    static JsonObject stored(String field, String value) {
        State state = Backend.server().state;
        synchronized (state) {
            // find looks up one contract by any field, under the state lock held here.
            return state.find("contracts", field, value);
        }
    }

    /** How many of the manager's agency's contracts await review. */
    static int awaitingReview() {
        State state = Backend.server().state;
        synchronized (state) {
            int n = 0;
            for (JsonObject contract : state.where("contracts", "DLJG_BM", "DL001")) {
                // A contract counts only when HTZT is 001 and SHZT_DM is 000; for example, rows
                // with HTZT 001 and SHZT_DM 001 add nothing.
                n += State.text(contract, "HTZT").equals("001") && State.text(contract, "SHZT_DM").equals("000") ? 1 : 0;
            }
            return n;
        }
    }

    /** Types the remark in the review dialog and saves it. */
    static void remark(String text) {
        // The most recent dialog is used, so this must be called right after the tap that opens
        // the remark dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.feed_et_feed)).setText(text);
        dialog.findViewById(R.id.feed_tv_save).performClick();
        Backend.settle();
    }

    /** A view of the popup window now showing. */
    static View popupView(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Every window root is checked and the first shown match wins; a popup that was dismissed
        // but still holds the view is skipped.
        for (String name : windows.getViewRootNames()) {
            View view = windows.getRootView(name).findViewById(id);
            if (view != null && windows.getRootView(name).isShown()) {
                return view;
            }
        }
        throw new AssertionError("no popup with that view shown");
    }

    static ListView popupList(int id) {
        return (ListView) popupView(id);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static ListView listView(Activity list, int id) {
        // The id names a PullToRefreshListView; its inner ListView is the one holding the adapter
        // and rows.
        return ((PullToRefreshListView) list.findViewById(id)).getRefreshableView();
    }

    static List<ContractListItemBean> rows(HistoryContractActivity list) {
        return beans(listView(list, R.id.history_lv_contract));
    }

    static List<ContractListItemBean> beans(ListView lv) {
        List<ContractListItemBean> rows = new ArrayList<>();
        ListAdapter adapter = lv.getAdapter();
        // A null adapter before the first load gives an empty list, and items of other types are
        // skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ContractListItemBean) {
                rows.add((ContractListItemBean) adapter.getItem(i));
            }
        }
        return rows;
    }

    static ContractListItemBean row(HistoryContractActivity list, String htbm) {
        // Returns the first row whose HTBM matches, or null when the loaded pages hold none.
        for (ContractListItemBean row : rows(list)) {
            if (htbm.equals(row.getHTBM())) {
                return row;
            }
        }
        return null;
    }

    static ContractListItemBean renewalRow(ContractExtensionActivity renewals, String htbm) {
        // Same lookup as row, on the renewals list.
        for (ContractListItemBean row : beans(listView(renewals, R.id.ce_lv_contract))) {
            if (htbm.equals(row.getHTBM())) {
                return row;
            }
        }
        return null;
    }

    /** The shown row of a list whose contract code is htbm. */
    static View rowView(ListView lv, String htbm) {
        // Measuring and laying out at 480 by 20000 makes the ListView create child views for as
        // many rows as fit, so rows are found without scrolling.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 20000);
        // Only created children are searched, each by the text of its contract-code view.
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView code = lv.getChildAt(i).findViewById(R.id.item_contract_tv_htbm);
            if (code != null && htbm.equals(code.getText().toString())) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + htbm);
    }

    static View rowView(HistoryContractActivity list, String htbm) {
        return rowView(listView(list, R.id.history_lv_contract), htbm);
    }

    static View renewalView(ContractExtensionActivity renewals, String htbm) {
        return rowView(listView(renewals, R.id.ce_lv_contract), htbm);
    }

    /** Taps the row and returns the intent it started (ContractDetailsActivity, for a result). */
    static Intent openRow(HistoryContractActivity list, String htbm) {
        ListView lv = listView(list, R.id.history_lv_contract);
        View row = rowView(lv, htbm);
        // The row's real position and id are passed so the list's item click listener runs as a
        // tap would.
        int position = lv.getPositionForView(row);
        lv.performItemClick(row, position, lv.getItemIdAtPosition(position));
        return Shadows.shadowOf(list).getNextStartedActivityForResult().intent;
    }

    /** Pulls the list up to load the next page, as the pull-to-refresh view does when released. */
    static void pullUp(HistoryContractActivity list) {
        // false pulls up to load the next page; refresh passes true for a reload from page 0.
        Backend.pull(list.findViewById(R.id.history_lv_contract), false);
    }

    /** Reloads the list from page 0, as a pull-down does. */
    static void refresh(HistoryContractActivity list) {
        Backend.pull(list.findViewById(R.id.history_lv_contract), true);
    }

    /** The position in the address book of the colleague with this name. */
    static int staffPosition(ListView people, String name) {
        ListAdapter adapter = people.getAdapter();
        // Items that are not ContactsBean are skipped; the first colleague whose ZYXM equals the
        // name is taken.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof com.brivibex.caiyunguanjia.bean.ContactsBean
                    && name.equals(((com.brivibex.caiyunguanjia.bean.ContactsBean) item).getZYXM())) {
                return i;
            }
        }
        // An AssertionError is thrown when no colleague has that name.
        throw new AssertionError("no colleague " + name);
    }
}
