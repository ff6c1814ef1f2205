/*
 * Drives the approval, charge-ledger, fee-collection, audit, expense and charge-slip screens
 * through their refusal paths under Robolectric. Each test logs in, builds a screen, then uses the
 * ApprovalKit helpers to tap, pick popup rows and wait for network calls to end. It then checks
 * both the toast the app shows and the record the stub server holds (read through State.text or
 * state.find). Together these show that a refused action changed nothing on the server. Charge
 * lines are looked up by id through indexOf, so list order does not matter to the assertions.
 */
package com.brivibex.caiyunguanjia.activity;

import static com.brivibex.caiyunguanjia.activity.ApprovalKit.approveTab;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.charge;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.check;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.contractCharges;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.dialog;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.indexOf;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.line;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.lines;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.next;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.pick;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.row;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.settle;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.start;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.tap;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.toast;
import static com.brivibex.caiyunguanjia.activity.ApprovalKit.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.ChargeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubserver.State;

/** The rules and error paths the approval, charge and expense jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalRulesTest {

    @Test
    public void cashSubmitAfterAFailedFeeLoadStaysOnTheScreen() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // With id "none" the fee load fails, as the test's name states; picking a channel and
        // submitting must then leave the screen open instead of finishing it.
        ZXZJSFActivity cash = start(ZXZJSFActivity.class, new Intent().putExtra("id", "none").putExtra("type", "1"));
        // Choosing the first row of the channel popup gets the submit past the channel check that
        // the fee-collection test below shows refusing.
        tap(cash.findViewById(R.id.zxxj_qd_choosetype));
        pick(0);
        tap(cash.findViewById(R.id.zxxj_tjsh));
        assertFalse(cash.isFinishing());
    }

    @Test
    public void staffSeeOnlyTheApprovalRowsTheyAreGranted() {
        // For the staff account the htlb, sftz and dftz rows are visible and htsh, htxy and sfsh
        // are GONE, so the tab shows only the rows the account is granted.
        MainActivity main = approveTab(Backend.STAFF, Backend.STAFF_PASSWORD);
        assertEquals(View.VISIBLE, main.findViewById(R.id.approve_rl_htlb).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.approve_rl_sftz).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.approve_rl_dftz).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.approve_rl_htsh).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.approve_rl_htxy).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.approve_rl_sfsh).getVisibility());
    }

    @Test
    public void chargeLinesAreSubmittedOnlyWhenOneLikeSelectionHasAPaymentMethod() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // Opens the first contract of this client's ledger; every later line is found by its id,
        // not its position.
        ChargeSBActivity sb = contractCharges("武汉长江咨询有限公司");
        // Submitting with nothing ticked is refused with a toast.
        tap(sb.findViewById(R.id.csb_tv_tjsh));
        toast("请至少选择一条合同");

        check(lines(sb), "604");
        toast("当前审核状态无法操作");
        assertFalse(line(lines(sb), "604").isCheck());

        check(lines(sb), "601");
        check(lines(sb), "602");
        tap(sb.findViewById(R.id.csb_tv_tjsh));
        toast("请选择同一个合同下，相同状态、相同单号的收费订单！");

        // A second check on 602 toggles it off, leaving 601 as the only ticked line.
        check(lines(sb), "602");
        tap(sb.findViewById(R.id.csb_tv_tjsh));
        // Saving the dialog without a payment method is refused, and the server line keeps shzt_dm
        // 000.
        tap(dialog().findViewById(R.id.feed_tv_save));
        toast("请选择收费方式");
        assertEquals("000", State.text(charge("601"), "shzt_dm"));

        // a cancelled permission request answers with no results
        sb.onRequestPermissionsResult(1, new String[0], new int[0]);
        // An empty grant array from the permission callback must not close the screen.
        assertFalse(sb.isFinishing());
    }

    @Test
    public void feeCollectionNeedsAChannelAndOnlineAnAmount() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ChargeSBActivity sb = contractCharges("武汉长江咨询有限公司");
        // Ticking 601 and choosing the cash entry of the title menu opens ZXZJSFActivity for that
        // line.
        check(lines(sb), "601");
        tap(sb.findViewById(R.id.pc_img_menu));
        tap(sb.findViewById(R.id.pc_menu_tv_xianjin_click));
        ZXZJSFActivity cash = next(sb, ZXZJSFActivity.class);
        // Submitting cash without a channel is refused, and the server keeps sfzt 000.
        tap(cash.findViewById(R.id.zxxj_tjsh));
        toast("请选择收费渠道");
        assertEquals("000", State.text(charge("601"), "sfzt"));

        tap(row(lines(sb), indexOf(lines(sb), "603")).findViewById(R.id.shishou_change_click));
        ((EditText) dialog().findViewById(R.id.dialog_et_money)).setText("0");
        tap(dialog().findViewById(R.id.dialog_tv_ok));
        check(lines(sb), "603");
        tap(sb.findViewById(R.id.pc_img_menu));
        tap(sb.findViewById(R.id.pc_menu_tv_zaixianshoufei_click));
        ZXZJSFActivity online = next(sb, ZXZJSFActivity.class);
        tap(online.findViewById(R.id.zxxj_qd_choosetype));
        pick(0);
        // Tapping zxxj_qrewm with a zero total is refused before any order is made, so the
        // server's ddbh stays empty.
        tap(online.findViewById(R.id.zxxj_qrewm));
        toast("在线收费,金额不能为0");
        assertEquals("", State.text(charge("603"), "ddbh"));
    }

    @Test
    public void theReceiptUploadsResultDecidesWhetherTheLinesAreSubmitted() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ChargeSBActivity sb = contractCharges("武汉长江咨询有限公司");
        check(lines(sb), "605");
        tap(sb.findViewById(R.id.csb_tv_tjsh));
        // The first payment method is picked in the dialog, then the upload callback is fed by
        // hand with each possible result.
        tap(dialog().findViewById(R.id.feed_tv_pay_type));
        pick(0);
        // An empty upload result counts as a failure: it gives a toast, and 605 keeps shzt_dm 000.
        sb.updateSuccess("");
        settle();
        toast("上传附件失败，请重新操作");
        assertEquals("000", State.text(charge("605"), "shzt_dm"));

        // A non-empty result is stored as fjdz and moves the line to 003; settle waits for the
        // submit call to end before the server is read.
        sb.updateSuccess("http://receipts.example/charge/605.jpg#605.jpg");
        settle();
        toast("提交审核成功");
        assertEquals("003", State.text(charge("605"), "shzt_dm"));
        assertEquals("http://receipts.example/charge/605.jpg#605.jpg", State.text(charge("605"), "fjdz"));
    }

    @Test
    public void onlyPendingLinesAreAuditedAndTheDefaultRejectsWhichCanBeRevoked() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // The contract bean is built by hand with HTSF004's code and company, passed as the list
        // row would pass it, so the screen loads that contract's lines.
        ChargeBean contract = new ChargeBean();
        contract.setHtbm("HTSF004");
        contract.setCompanyName("杭州青禾文化传媒有限公司");
        contract.setShzt("998");
        AuditStandingBookActivity book = start(AuditStandingBookActivity.class,
                new Intent().putExtra("bean", contract).putExtra("paytype", "9"));
        check(lines(book), "401");
        tap(book.findViewById(R.id.pc_img_menu));
        tap(book.findViewById(R.id.pc_menu_tv_shenhe_click));
        // The audit dialog opens with the rejecting status already chosen, so saving with only a
        // remark rejects the ticked line.
        Dialog feed = dialog();
        assertEquals("审核不同意且未到账", ((TextView) feed.findViewById(R.id.feed_tv_status)).getText().toString());
        ((EditText) feed.findViewById(R.id.feed_et_feed)).setText("票据不清");
        tap(feed.findViewById(R.id.feed_tv_save));
        // After the save, 401 shows shzt 002, sfzt 001 and the remark; 402 was not ticked and
        // stays at 003.
        assertEquals("002", line(lines(book), "401").getShzt());
        assertEquals("001", line(lines(book), "401").getSfzt());
        assertEquals("票据不清", line(lines(book), "401").getShyj());
        assertEquals("003", line(lines(book), "402").getShzt());

        // Auditing 401 again is refused, since only lines still waiting for audit may be audited.
        check(lines(book), "401");
        tap(book.findViewById(R.id.pc_img_menu));
        tap(book.findViewById(R.id.pc_menu_tv_shenhe_click));
        toast("只有待审核状态才能审核");

        // The revoke button is hidden on 402 and shown on 401; revoking 401 returns it to 003 and
        // clears its remark.
        View pendingRevoke = row(lines(book), indexOf(lines(book), "402")).findViewById(R.id.item_asb_tv_cx);
        assertEquals(View.GONE, pendingRevoke.getVisibility());
        tap(row(lines(book), indexOf(lines(book), "401")).findViewById(R.id.item_asb_tv_cx));
        toast("撤销成功");
        assertEquals("003", line(lines(book), "401").getShzt());
        assertEquals("", line(lines(book), "401").getShyj());
    }

    @Test
    public void anExpenseNeedsItsItemAmountDateAndCompanyAndSendsNothingWithoutThem() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // Each save tap meets the next missing field in a fixed order: item, amount, nonzero
        // amount, date, company; the sequence of toasts pins that order.
        AddPayMentActivity form = start(AddPayMentActivity.class, new Intent().putExtra("rwid", "RW-PAY-RULES"));
        tap(form.findViewById(R.id.add_pm_tv_save));
        toast("请选择收费项目");
        tap(form.findViewById(R.id.add_pm_et_sfxm));
        // Row 1 of the item popup is chosen; later, the date dialog's OK accepts the date it opens
        // on.
        pick(1);
        tap(form.findViewById(R.id.add_pm_tv_save));
        toast("请输入支出金额");
        type(form, R.id.add_pm_et_money, "0");
        tap(form.findViewById(R.id.add_pm_tv_save));
        toast("支出金额不能为0");
        type(form, R.id.add_pm_et_money, "88");
        tap(form.findViewById(R.id.add_pm_tv_save));
        toast("请选择支出时间");
        tap(form.findViewById(R.id.add_pm_tv_time));
        tap(dialog().findViewById(R.id.date_btn_ok));
        tap(form.findViewById(R.id.add_pm_tv_save));
        toast("请输入收费单位名称");
        // No expense with this rwid reached the server, and the form is still open.
        assertNull(Backend.server().state.find("expenses", "rwid", "RW-PAY-RULES"));
        assertFalse(form.isFinishing());
    }

    @Test
    public void aChargeSlipRefusesAnEmptyAmount() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // The slip is built with 500.00 received, which matches server record 802 that the later
        // assertion reads.
        ChargeBean slip = new ChargeBean();
        slip.setId("802");
        slip.setSJSK("500.00");
        slip.setSfzt("000");
        slip.setShzt("000");
        slip.setShyj("");
        slip.setBzxx("");
        ChargeDetailActivity detail = start(ChargeDetailActivity.class, new Intent().putExtra("bean", slip));
        tap(detail.findViewById(R.id.cd_img_edit_sjsk));
        ((EditText) dialog().findViewById(R.id.dialog_et_money)).setText("");
        // An empty amount is refused, and both the slip text and the server's sjsk stay at 500.
        tap(dialog().findViewById(R.id.dialog_tv_ok));
        toast("请输入正确格式实收金额");
        assertEquals("500.00", ((TextView) detail.findViewById(R.id.charge_details_tv_sjsk)).getText().toString());
        assertEquals(500, charge("802").get("sjsk").getAsDouble(), 0);

        // the back key leaves the slip as the title-bar back does
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A full back press (down then up) must leave the slip finishing.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.isFinishing());
    }
}
