/*
 * Tests the approval tab's jobs end to end: its six entry rows, the charge ledger filters,
 * contract charge actions (submit for audit, reminder, bad debt, amount edits, cash and online
 * collection), charge audit with batch approval and revoke, a client's charge history, the expense
 * ledger and one charge slip's detail screen. Screens are opened through ApprovalKit: tap a view,
 * then next builds the screen that tap started. Each test checks both the beans behind a list and
 * the rows kept in Backend.server().state, often read through charge. Where a finished screen
 * should reload its caller, the test feeds the result in with receiveResult.
 */
package com.brivibex.caiyunguanjia.activity;

import static com.brivibex.caiyunguanjia.activity.ApprovalKit.approveTab;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.charge;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.check;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.contractCharges;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.dialog;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.indexOf;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.items;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.line;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.lines;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.list;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.next;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.pick;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.popupItem;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.row;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.settle;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.start;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.tap;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.toast;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.ChargeBean;
import com.brivibex.caiyunguanjia.bean.ChargeTZBean;
import com.brivibex.caiyunguanjia.bean.PayMentBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/** The jobs of the approval tab, the charge ledgers and audits, and the expense ledger, one test each. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalJobsTest {

    @Test
    public void approvalTabShowsAManagerEveryRowAndEachOpensItsScreen() {
        MainActivity main = approveTab(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // rows and screens are parallel arrays: the row at index i must start screens[i].
        // HistoryContractActivity appears twice because two rows open it.
        int[] rows = {R.id.approve_rl_htsh, R.id.approve_rl_htxy, R.id.approve_rl_htlb,
                R.id.approve_rl_sftz, R.id.approve_rl_sfsh, R.id.approve_rl_dftz};
        Class<?>[] screens = {HistoryContractActivity.class, ContractExtensionActivity.class, HistoryContractActivity.class,
                ChargeStandingBookActivity.class, ChargeAuditActivity.class, PayMentStandingBookActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(View.VISIBLE, main.findViewById(rows[i]).getVisibility());
            tap(main.findViewById(rows[i]));
            assertEquals(screens[i].getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void chargeLedgerFiltersByStatusPayTypeAndNameAndOpensInArrearsOrForOneClient() {
        MainActivity main = start(MainActivity.class, Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD));
        // The home screen's arrears shortcut opens the ledger already filtered to 欠费中. So HTSF002
        // is listed and HTSF001 is not.
        tap(main.findViewById(R.id.home_qianfei_click));
        ChargeStandingBookActivity arrears = next(main, ChargeStandingBookActivity.class);
        assertEquals("欠费中", ((TextView) arrears.findViewById(R.id.charge_sb_tv_change)).getText().toString());
        assertTrue(contracts(arrears).contains("HTSF002"));
        assertFalse(contracts(arrears).contains("HTSF001"));

        tap(main.findViewById(R.id.ll_menu_sp));
        tap(main.findViewById(R.id.approve_rl_sftz));
        ChargeStandingBookActivity ledger = next(main, ChargeStandingBookActivity.class);
        assertTrue(contracts(ledger).containsAll(Arrays.asList("HTSF001", "HTSF002", "HTSF005")));
        // The status popup's 欠费中 item gives the same arrears filter as the shortcut. pop_tv_all
        // below clears it again.
        tap(ledger.findViewById(R.id.charge_sb_ll_change));
        popupItem(R.id.pop_tv_qfz);
        assertTrue(contracts(ledger).contains("HTSF002"));
        assertFalse(contracts(ledger).contains("HTSF001"));
        tap(ledger.findViewById(R.id.charge_sb_ll_change));
        popupItem(R.id.pop_tv_all);
        // The zx_tv tab keeps HTSF005 and drops HTSF001. qb_tv switches back to all before the
        // name search.
        tap(ledger.findViewById(R.id.zx_tv));
        assertTrue(contracts(ledger).contains("HTSF005"));
        assertFalse(contracts(ledger).contains("HTSF001"));
        tap(ledger.findViewById(R.id.qb_tv));
        // Searching 云帆 leaves exactly one contract, HTSF002.
        type(ledger, R.id.charge_sb_et_search, "云帆");
        tap(ledger.findViewById(R.id.charge_sb_tv_search));
        assertEquals(Collections.singletonList("HTSF002"), contracts(ledger));

        // A ledger started with a khmc extra lists only that client's contract.
        ChargeStandingBookActivity client = start(ChargeStandingBookActivity.class,
                new Intent().putExtra("khmc", "北京星辰科技有限公司"));
        assertEquals(Collections.singletonList("HTSF001"), contracts(client));
    }

    @Test
    public void contractChargesAreSubmittedForAuditWithAPaymentMethod() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ChargeSBActivity sb = contractCharges("北京星辰科技有限公司");
        check(lines(sb), "101");
        tap(sb.findViewById(R.id.csb_tv_tjsh));
        Dialog form = dialog();
        tap(form.findViewById(R.id.feed_tv_pay_type));
        // pick(1) chooses the second payment method in the picker, which the saved line later
        // shows as 银行转账.
        pick(1);
        ((EditText) form.findViewById(R.id.feed_et_feed)).setText("一季度服务费已收");
        // PhotoMedia.install sets up picture picking. Tapping grid cell 0 and choosing the album
        // row must start AlbumActivity.
        PhotoMedia.install();
        Shadows.shadowOf((GridView) form.findViewById(R.id.noScrollgridview)).performItemClick(0);
        assertEquals(AlbumActivity.class.getName(), PhotoMedia.choose(sb, R.id.btn_user_album).getComponent().getClassName());
        tap(form.findViewById(R.id.feed_tv_save));

        toast("提交审核成功");
        ChargeBean shown = line(lines(sb), "101");
        assertEquals("003", shown.getShzt());
        assertEquals("001", shown.getSfzt());
        assertEquals("银行转账", shown.getZffs_mc());
        assertEquals("一季度服务费已收", shown.getBzxx());
    }

    @Test
    public void contractChargesGetAReminderABadDebtAndANewAmount() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ChargeSBActivity sb = contractCharges("北京星辰科技有限公司");
        check(lines(sb), "102");
        tap(sb.findViewById(R.id.csb_tv_sftx));
        toast("提醒成功");
        assertEquals("003", line(lines(sb), "102").getSfzt());

        check(lines(sb), "104");
        tap(sb.findViewById(R.id.pc_img_menu));
        tap(sb.findViewById(R.id.pc_menu_tv_huaizhang_click));
        toast("设置坏账成功");
        assertEquals("005", line(lines(sb), "104").getSfzt());

        // The amount-edit link sits on the row itself, found by its line id 103.
        tap(row(lines(sb), indexOf(lines(sb), "103")).findViewById(R.id.shishou_change_click));
        Dialog edit = dialog();
        ((EditText) edit.findViewById(R.id.dialog_et_money)).setText("800");
        tap(edit.findViewById(R.id.dialog_tv_ok));
        // 800 received leaves 100.00 in QTSF. Both edits fit a receivable of 900: 800 + 100 = 900
        // and 799.9 + 100.1 = 900.
        assertEquals("800.00", line(lines(sb), "103").getSJSK());
        assertEquals("100.00", line(lines(sb), "103").getQTSF());

        // an amount with cents leaves an exact discount
        tap(row(lines(sb), indexOf(lines(sb), "103")).findViewById(R.id.shishou_change_click));
        ((EditText) dialog().findViewById(R.id.dialog_et_money)).setText("799.9");
        tap(dialog().findViewById(R.id.dialog_tv_ok));
        // The server row must hold exactly 100.1 (delta 0), so subtracting the cents leaves no
        // floating-point residue.
        assertEquals(100.1, charge("103").get("qtsf").getAsDouble(), 0);
    }

    @Test
    public void feesAreCollectedInCashOrOnlineThroughThePayPage() throws Exception {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ChargeSBActivity sb = contractCharges("南京瑞丰建材有限公司");
        // Selects two lines, 801 and 802, which the cash collection screen then pays together.
        check(lines(sb), "801");
        check(lines(sb), "802");
        tap(sb.findViewById(R.id.pc_img_menu));
        tap(sb.findViewById(R.id.pc_menu_tv_xianjin_click));
        ZXZJSFActivity cash = next(sb, ZXZJSFActivity.class);
        assertEquals(2, ((GridView) cash.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
        tap(cash.findViewById(R.id.zxxj_qd_choosetype));
        pick(0);
        type(cash, R.id.zxxj_sm, "现金收讫");
        // Submitting finishes the cash screen. Because a finished screen's result is not delivered
        // here, receiveResult with request code 1 makes the ledger reload its lines.
        tap(cash.findViewById(R.id.zxxj_tjsh));
        toast("提交审核成功");
        assertTrue(cash.isFinishing());
        Shadows.shadowOf(sb).receiveResult(new Intent(sb, ZXZJSFActivity.class), 1, null);
        settle();
        assertEquals("003", line(lines(sb), "801").getShzt());
        assertEquals("现金", line(lines(sb), "802").getZffs_mc());
        // Both paid lines carry the same order number, ddbh.
        assertEquals(line(lines(sb), "801").getDdbh(), line(lines(sb), "802").getDdbh());

        ChargeSBActivity online = contractCharges("成都锦程物流有限公司");
        check(lines(online), "501");
        tap(online.findViewById(R.id.pc_img_menu));
        tap(online.findViewById(R.id.pc_menu_tv_zaixianshoufei_click));
        ZXZJSFActivity pay = next(online, ZXZJSFActivity.class);
        tap(pay.findViewById(R.id.zxxj_qd_choosetype));
        pick(0);
        // The QR button starts WebViewActivity with the pay page's URL. The last path segment of
        // that URL must be the line's order number.
        tap(pay.findViewById(R.id.zxxj_qrewm));
        Intent web = Shadows.shadowOf(pay).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The page is fetched from the server, and it must show the amount, the client and the
        // payment method.
        String page = read(web.getStringExtra("URL"));
        assertTrue(page, page.contains("1200.00") && page.contains("成都锦程物流有限公司") && page.contains("微信支付"));
        assertEquals(charge("501").get("ddbh").getAsString(), web.getStringExtra("URL").substring(web.getStringExtra("URL").lastIndexOf('/') + 1));
    }

    @Test
    public void chargeAuditApprovesInBatchRevokesAndApprovesOneByOne() {
        MainActivity main = approveTab(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        tap(main.findViewById(R.id.approve_rl_sfsh));
        ChargeAuditActivity audit = next(main, ChargeAuditActivity.class);
        // The counters for not-yet-audited and agreed contracts are read before the batch
        // approval, to compare against a fresh screen later.
        int pending = count(audit, R.id.charge_tv_ws_number);
        int agreed = count(audit, R.id.charge_tv_ys_number);
        // Searching 明远 and tapping HTSF003's details opens its three pending lines.
        type(audit, R.id.charge_et_search, "明远");
        tap(audit.findViewById(R.id.charge_tv_search));
        ListView contracts = list((PullToRefreshListView) audit.findViewById(R.id.charge_listview));
        tap(row(contracts, indexOf(contracts, "HTSF003")).findViewById(R.id.item_csb_rl_details));
        AuditStandingBookActivity book = next(audit, AuditStandingBookActivity.class);
        assertEquals(3, items(lines(book)).size());

        // Selects all lines and approves them in batch. Approved lines leave the pending list, so
        // it becomes empty.
        tap(book.findViewById(R.id.charge_rl_all_check));
        tap(book.findViewById(R.id.charge_tv_plsh));
        approveInDialog("款项已到账");
        toast("审核成功");
        assertEquals(0, items(lines(book)).size());
        // Every line of HTSF003 must be stored with audit code 001 and charge state 004.
        for (String id : new String[]{"301", "302", "303"}) {
            assertEquals("001", charge(id).get("shzt_dm").getAsString());
            assertEquals("004", charge(id).get("sfzt").getAsString());
        }
        // A new audit screen shows one contract moved from pending to agreed: pending - 1 and
        // agreed + 1.
        ChargeAuditActivity again = start(ChargeAuditActivity.class, new Intent());
        assertEquals(pending - 1, count(again, R.id.charge_tv_ws_number));
        assertEquals(agreed + 1, count(again, R.id.charge_tv_ys_number));

        // The all filter is needed to reach HTSF003 again, now that it is no longer pending.
        tap(again.findViewById(R.id.charge_ll_change));
        popupItem(R.id.pop_tv_all);
        ListView all = list((PullToRefreshListView) again.findViewById(R.id.charge_listview));
        tap(row(all, indexOf(all, "HTSF003")).findViewById(R.id.item_csb_rl_details));
        AuditStandingBookActivity done = next(again, AuditStandingBookActivity.class);
        View revoke = row(lines(done), indexOf(lines(done), "301")).findViewById(R.id.item_asb_tv_cx);
        assertEquals(View.VISIBLE, revoke.getVisibility());
        tap(revoke);
        toast("撤销成功");
        assertEquals("003", line(lines(done), "301").getShzt());

        check(lines(done), "301");
        tap(done.findViewById(R.id.pc_img_menu));
        tap(done.findViewById(R.id.pc_menu_tv_shenhe_click));
        approveInDialog("");
        assertEquals("001", line(lines(done), "301").getShzt());
        assertEquals("王经理", line(lines(done), "301").getShrmc());
    }

    @Test
    public void aClientsChargeHistoryListsItsContractsAndOpensTheirLines() {
        approveTab(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ChargeAuditActivity audit = start(ChargeAuditActivity.class, new Intent());
        tap(audit.findViewById(R.id.charge_ll_change));
        popupItem(R.id.pop_tv_all);
        ListView contracts = list((PullToRefreshListView) audit.findViewById(R.id.charge_listview));
        // The history link on HTSF007's row lists every contract of the same client, in the order
        // HTSF003 then HTSF007.
        tap(row(contracts, indexOf(contracts, "HTSF007")).findViewById(R.id.item_charge_tv_history));
        HistoryChargeActivity history = next(audit, HistoryChargeActivity.class);
        ListView rows = list((PullToRefreshListView) history.findViewById(R.id.charge_listview));
        List<String> codes = new ArrayList<>();
        for (ChargeBean bean : ApprovalKit.<ChargeBean>items(rows)) {
            codes.add(bean.getHtbm());
        }
        assertEquals(Arrays.asList("HTSF003", "HTSF007"), codes);
        assertTrue(count(history, R.id.charge_tv_ys_number) >= 1);

        // Row 1 is HTSF007, whose first charge line is 701.
        tap(row(rows, 1).findViewById(R.id.item_hc_rl_xq));
        AuditStandingBookActivity book = next(history, AuditStandingBookActivity.class);
        assertEquals("701", ApprovalKit.<ChargeBean>items(lines(book)).get(0).getId());
    }

    @Test
    public void expensesAreAddedForATaskListedSearchedEditedAndDeleted() {
        MainActivity main = approveTab(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // The rwid extra ties the new expense to a task, and the server's stored row must keep it.
        AddPayMentActivity add = start(AddPayMentActivity.class, new Intent().putExtra("rwid", "RW-PAY-1"));
        fillExpense(add, "520", "朝阳刻章服务部甲");
        tap(add.findViewById(R.id.add_pm_tv_save));
        toast("添加成功");
        assertEquals("RW-PAY-1", Backend.server().state.find("expenses", "qymc", "朝阳刻章服务部甲").get("rwid").getAsString());

        tap(main.findViewById(R.id.approve_rl_dftz));
        PayMentStandingBookActivity ledger = next(main, PayMentStandingBookActivity.class);
        // A partial company name finds the one expense. Its item name shows that pick(0) chose
        // 工商代办费.
        type(ledger, R.id.payment_et_search, "刻章服务部甲");
        tap(ledger.findViewById(R.id.payment_tv_search));
        ListView rows = list((PullToRefreshListView) ledger.findViewById(R.id.payment_lv_contract));
        List<PayMentBean> found = items(rows);
        assertEquals(1, found.size());
        assertEquals("520", found.get(0).getDfje());
        assertEquals("工商代办费", found.get(0).getSfxmmc());

        tap(row(rows, 0).findViewById(R.id.item_psb_tv_edit));
        AddPayMentActivity edit = next(ledger, AddPayMentActivity.class);
        type(edit, R.id.add_pm_et_money, "560");
        tap(edit.findViewById(R.id.add_pm_tv_save));
        toast("编辑成功");
        // Feeds the edit screen's result (request code 1) to the ledger so it reloads. The same
        // rows view then shows 560.
        Shadows.shadowOf(ledger).receiveResult(new Intent(ledger, AddPayMentActivity.class), 1, null);
        settle();
        assertEquals("560", ApprovalKit.<PayMentBean>items(rows).get(0).getDfje());

        // Deleting asks for confirmation first. After it, the list is empty and the server has no
        // such row (find returns null).
        tap(row(rows, 0).findViewById(R.id.item_psb_tv_delete));
        tap(dialog().findViewById(R.id.common_dialog_ok));
        assertEquals(0, items(rows).size());
        assertEquals(null, Backend.server().state.find("expenses", "qymc", "朝阳刻章服务部甲"));
    }

    @Test
    public void aChargeSlipsReceivedAmountIsEdited() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // The slip is built here and passed as the bean extra. Its id 803 has to name a charge row
        // the server holds.
        ChargeBean slip = new ChargeBean();
        slip.setId("803");
        slip.setCompanyName("南京瑞丰建材有限公司");
        slip.setSfnf("2025");
        slip.setSfyf("3");
        slip.setYSK("500.00");
        slip.setSJSK("500.00");
        slip.setSfzt("000");
        slip.setShzt("000");
        slip.setDdbh("");
        slip.setShyj("");
        slip.setBzxx("");
        ChargeDetailActivity detail = start(ChargeDetailActivity.class, new Intent().putExtra("bean", slip));
        tap(detail.findViewById(R.id.cd_img_edit_sjsk));
        ((EditText) dialog().findViewById(R.id.dialog_et_money)).setText("450");
        tap(dialog().findViewById(R.id.dialog_tv_ok));
        toast("修改成功");
        assertEquals("450.00", ((TextView) detail.findViewById(R.id.charge_details_tv_sjsk)).getText().toString());
        // Receivable 500 with 450 received leaves 50 in qtsf on the server: 500 - 450 = 50.
        assertEquals(450, charge("803").get("sjsk").getAsDouble(), 0);
        assertEquals(50, charge("803").get("qtsf").getAsDouble(), 0);
    }

    /**
     * Collects the contract codes of the ledger list's beans, in list order.
     */
    private static List<String> contracts(ChargeStandingBookActivity ledger) {
        List<String> codes = new ArrayList<>();
        ListView rows = list((PullToRefreshListView) ledger.findViewById(R.id.charge_sb_lv_contract));
        for (ChargeTZBean bean : ApprovalKit.<ChargeTZBean>items(rows)) {
            codes.add(bean.getHtbm());
        }
        return codes;
    }

    private static int count(Activity activity, int id) {
        // Parses a counter TextView as an integer. A text that is not a number makes the test fail
        // here.
        return Integer.parseInt(((TextView) activity.findViewById(id)).getText().toString());
    }

    /** In the audit dialog: switch to 审核同意且已到账, write the opinion, save. */
    private static void approveInDialog(String opinion) {
        Dialog feed = dialog();
        // Clicks feed_img_change to switch the audit dialog to 审核同意且已到账 before the opinion is
        // written.
        feed.findViewById(R.id.feed_img_change).performClick();
        ((EditText) feed.findViewById(R.id.feed_et_feed)).setText(opinion);
        tap(feed.findViewById(R.id.feed_tv_save));
    }

    /** Picks the first expense item and today's date, then types amount and company. */
    static void fillExpense(AddPayMentActivity form, String money, String company) {
        // Not private, so other tests in this package can reuse it. The date dialog's OK keeps the
        // date it opens with.
        tap(form.findViewById(R.id.add_pm_et_sfxm));
        pick(0);
        tap(form.findViewById(R.id.add_pm_tv_time));
        tap(dialog().findViewById(R.id.date_btn_ok));
        type(form, R.id.add_pm_et_money, money);
        type(form, R.id.add_pm_et_company_name, company);
    }

    private static String read(String url) throws Exception {
        // The \A delimiter makes the whole stream a single token, so next() returns the full page.
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return scanner.useDelimiter("\\A").next();
        }
    }
}
