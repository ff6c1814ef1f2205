/*
 * Robolectric tests that drive the contract screens against the stub backend and check what is
 * refused. Each test logs in as the manager, starts activities through Backend.start, taps views,
 * calls Backend.settle, and then reads the app's toast and the rows the stub server stores. The
 * form test types a unique number, walks through each refusal in turn, and finally asserts that no
 * row carries that number. The review and edit tests open the same contract on two screens, so one
 * screen acts on a state another has already changed. Shared helpers such as newContract, rowView
 * and stored come from ContractJobsTest.
 */
package com.brivibex.caiyunguanjia.activity;

import static com.brivibex.caiyunguanjia.activity.ContractJobsTest.client;
import static com.brivibex.caiyunguanjia.Backend.later;
import static com.brivibex.caiyunguanjia.activity.ContractJobsTest.newContract;
import static com.brivibex.caiyunguanjia.activity.ContractJobsTest.openRow;
import static com.brivibex.caiyunguanjia.activity.ContractJobsTest.payType;
import static com.brivibex.caiyunguanjia.activity.ContractJobsTest.pickProduct;
import static com.brivibex.caiyunguanjia.activity.ContractJobsTest.popupView;
import static com.brivibex.caiyunguanjia.activity.ContractJobsTest.remark;
import static com.brivibex.caiyunguanjia.activity.ContractJobsTest.rowView;
import static com.brivibex.caiyunguanjia.activity.ContractJobsTest.stored;
import static com.brivibex.caiyunguanjia.Backend.toast;
import static com.brivibex.caiyunguanjia.activity.ContractJobsTest.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.ClientBean;
import com.brivibex.caiyunguanjia.bean.CommercialDetailsN;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubserver.State;

/** The rules and error paths the contract jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ContractRulesTest {

    @Test
    public void contractFormsRefuseAnEmptyRequiredFieldAndSendNothing() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // Opens the newer contract form in "add_contract" mode with a client extra, so the
        // product, price and payment checks can be reached one by one.
        AddContractNActivity form = Backend.start(AddContractNActivity.class,
                new Intent().putExtra("mark", "add_contract").putExtra("client_ben", client()));
        // A unique contract number lets the final assertNull show that none of the refused saves
        // wrote a row.
        String htbh = unique();
        ((EditText) form.findViewById(R.id.add_contract_et_zzhtbh)).setText(htbh);
        // The order of checks traced here is: no product gives the product-module message, a
        // product with no price gives the price message, then an over-long price, then the payment
        // method; each step fills only the field the previous message asked for.
        save(form, R.id.add_contract_tv_save_click, "请先选择产品模块");
        // Tapping the product-name field before a module is chosen is refused with the same
        // message.
        form.findViewById(R.id.add_cp_tv_cpmc_click).performClick();
        toast("请先选择产品模块");
        // The clock is advanced before the next tap, as save does, and then pickProduct fills in
        // the module and product.
        later();
        pickProduct(form);
        save(form, R.id.add_contract_tv_save_click, "请输入成交价格");
        ((EditText) form.findViewById(R.id.add_contract_et_all_money)).setText("12345678");
        save(form, R.id.add_contract_tv_save_click, "成交价格超出限制长度");
        ((EditText) form.findViewById(R.id.add_contract_et_all_money)).setText("1200");
        save(form, R.id.add_contract_tv_save_click, "请选择付款方式");
        // No stored contract has the typed HTBH, so none of the refused saves stored anything.
        assertNull(stored("HTBH", htbh));

        // The older form is reached through the history list's add button, and the intent that
        // list started is replayed into AddContractActivity, because Robolectric does not launch
        // the next activity by itself.
        HistoryContractActivity list = Backend.start(HistoryContractActivity.class, new Intent().putExtra("is_history", true));
        list.findViewById(R.id.contract_tv_add).performClick();
        AddContractActivity old = Backend.start(AddContractActivity.class, Shadows.shadowOf(list).getNextStartedActivity());
        // The TBSX text is made unique for the same no-row check at the end.
        String tbsx = "旧表单" + unique();
        ((EditText) old.findViewById(R.id.add_contract_et_tbsx)).setText(tbsx);
        // The older form checks the charge item first, and its payment-type field refuses a tap
        // until an item is chosen.
        save(old, R.id.add_contract_tv_save, "请选择收费项目");
        old.findViewById(R.id.add_contract_tv_pay_type).performClick();
        toast("请先选择收费项目");
        old.findViewById(R.id.add_contract_tv_subject).performClick();
        // After settling, the charge-item popup list is showing, and tapping its first row selects
        // an item.
        Backend.settle();
        ContractJobsTest.popupList(R.id.pop_common_list).performItemClick(null, 0, 0);
        // Next comes the payment method, set to yearly by payType, and finally the signing time,
        // which this test leaves empty.
        save(old, R.id.add_contract_tv_save, "请选择付款方式");
        payType(old, "year");
        save(old, R.id.add_contract_tv_save, "请选择签约时间");
        assertNull(stored("TBSX", tbsx));
    }

    @Test
    public void reviewActionsAreRefusedOutsideTheirStates() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // newContract stores a fresh contract that appears in the review list (is_history false),
        // and its HTBM identifies the row on both screens.
        String htbm = newContract(unique(), false, false);
        HistoryContractActivity review = Backend.start(HistoryContractActivity.class, new Intent().putExtra("is_history", false));
        // A second review screen loaded now keeps showing the contract as it was, so it can act on
        // a stale row later.
        HistoryContractActivity stale = Backend.start(HistoryContractActivity.class, new Intent().putExtra("is_history", false));

        rowView(review, htbm).findViewById(R.id.item_contract_rl_check).performClick();
        // The history_tv_cx action is refused for the contract in its current state.
        review.findViewById(R.id.history_tv_cx).performClick();
        toast("当前合同状态不允许此操作");
        // Passing it with an empty remark is accepted, after which the stored SHZT_DM reads "001".
        review.findViewById(R.id.history_tv_pass).performClick();
        remark("");
        assertEquals("001", State.text(stored(htbm), "SHZT_DM"));

        // 另一屏还显示它待审核：服务端拒绝再审，给出原因，状态不变
        rowView(stale, htbm).findViewById(R.id.item_contract_rl_check).performClick();
        stale.findViewById(R.id.history_tv_bh).performClick();
        remark("");
        toast("合同已审核，请刷新后重试");
        assertEquals("001", State.text(stored(htbm), "SHZT_DM"));

        // Switching the list filter to the pop_tv_dqd entry reloads the list; the contract is
        // still listed there, but passing it again is refused.
        review.findViewById(R.id.contract_ll_change).performClick();
        popupView(R.id.pop_tv_dqd).performClick();
        Backend.settle();
        rowView(review, htbm).findViewById(R.id.item_contract_rl_check).performClick();
        later();
        review.findViewById(R.id.history_tv_pass).performClick();
        toast("当前合同状态不允许此操作");

        // With the pop_tv_all filter the bottom action bar is hidden, so no review action is
        // offered there.
        later();
        review.findViewById(R.id.contract_ll_change).performClick();
        popupView(R.id.pop_tv_all).performClick();
        Backend.settle();
        assertEquals(android.view.View.GONE, review.findViewById(R.id.history_rl_bottom).getVisibility());
    }

    @Test
    public void voidingNeedsAReasonAndEditingNeedsAContractAwaitingReview() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        String htbm = newContract(unique(), false, false);
        HistoryContractActivity list = Backend.start(HistoryContractActivity.class, new Intent().putExtra("is_history", true));
        // openRow supplies the intent that tapping this contract's row in the history list starts.
        ContractDetailsActivity details = Backend.start(ContractDetailsActivity.class, openRow(list, htbm));

        // The delete button starts the reason screen for a result; its intent is taken and started
        // by hand.
        details.findViewById(R.id.contract_details_shanchu_click).performClick();
        SJSXActivity reason = Backend.start(SJSXActivity.class, Shadows.shadowOf(details).getNextStartedActivityForResult().intent);
        ((EditText) reason.findViewById(R.id.sjsx_yysm)).setText("不要了");
        reason.findViewById(R.id.sjsx_qd).performClick();
        Backend.settle();
        toast("请选择删除原因");
        assertFalse(reason.isFinishing());
        assertEquals("001", State.text(stored(htbm), "HTZT"));

        // 详情打开后合同被审核通过：再从这里编辑保存，服务端拒绝并说明原因
        details.findViewById(R.id.contract_details_bianji_click).performClick();
        // The edit form is opened first, so it holds the contract as it was before the review
        // below.
        AddContractNActivity form = Backend.start(AddContractNActivity.class, Shadows.shadowOf(details).getNextStartedActivityForResult().intent);
        // Meanwhile a separate review screen passes the contract with an empty remark.
        HistoryContractActivity review = Backend.start(HistoryContractActivity.class, new Intent().putExtra("is_history", false));
        rowView(review, htbm).findViewById(R.id.item_contract_rl_check).performClick();
        review.findViewById(R.id.history_tv_pass).performClick();
        remark("");
        ((EditText) form.findViewById(R.id.add_contract_et_all_money)).setText("999");
        form.findViewById(R.id.add_contract_tv_save_click).performClick();
        Backend.settle();
        toast("只能修改待审核的合同");
        assertEquals(1200, stored(htbm).get("HJJE").getAsDouble(), 0.001);
    }

    @Test
    public void aContractFromALeadKeepsItsProductAndMarksTheLeadSigned() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ClientBean client = client();
        // The lead is seeded straight into the stub server's leads table while holding the state's
        // lock, as the other helpers that touch state do.
        JsonObject lead = new JsonObject();
        State state = Backend.server().state;
        synchronized (state) {
            lead.addProperty("SJUUID", "T" + state.newId());
            lead.addProperty("dljgbm", "DL001");
            // SJZT is seeded as "001", so the last assertion shows the save moved it to "002".
            lead.addProperty("SJZT", "001");
            lead.addProperty("SJFZRUUID", "U001");
            lead.addProperty("SJFZRXM", "王经理");
            lead.addProperty("LXRXM", client.getGsmc());
            lead.addProperty("LRRQ", System.currentTimeMillis());
            lead.add("gxrys", new com.google.gson.JsonArray());
            state.table("leads").add(lead);
        }
        // what CommercialDetailsNActivity hands over: its sjinfo reply (lead's client, category, recommended product)
        CommercialDetailsN bean = new Gson().fromJson("{data:{sjjbxx:{SJUUID:'" + State.text(lead, "SJUUID") + "',KHBM:'"
                + client.getKhbm() + "',GSMC:'" + client.getGsmc() + "',CPFLBKDM:'002',CPFLBKMC:'财税服务',CPFLDM:'002001',"
                + "CPFLMC:'代理记账'},sjtjcpxx:[{YWLX:'001',CPMC:'小规模代理记账',CPUUID:'CP0002'}]}}", CommercialDetailsN.class);
        // Gson's lenient parsing accepts the unquoted keys and single quotes in the reply built
        // above, and the form receives it as the client_shangji_ben extra in
        // "add_contract_shangji" mode.
        AddContractNActivity form = Backend.start(AddContractNActivity.class,
                new Intent().putExtra("mark", "add_contract_shangji").putExtra("client_shangji_ben", bean));
        // The product name comes prefilled from the recommended product's CPMC, and the module
        // picker cannot be tapped.
        assertEquals("小规模代理记账", ContractJobsTest.text(form, R.id.add_cp_tv_cpmc_click));
        assertFalse(form.findViewById(R.id.add_cp_tv_cpmk_click).isClickable());
        ((EditText) form.findViewById(R.id.add_contract_et_all_money)).setText("1200");
        payType(form, "year");
        String htbh = unique();
        ((EditText) form.findViewById(R.id.add_contract_et_zzhtbh)).setText(htbh);
        form.findViewById(R.id.add_contract_tv_save_click).performClick();
        Backend.settle();
        toast("创建成功");
        // After a successful save, the stored contract carries the recommended CPUUID as SFXM_DM,
        // the company name as YHMC and the lead's SJUUID.
        JsonObject saved = stored("HTBH", htbh);
        assertEquals("CP0002", State.text(saved, "SFXM_DM"));
        assertEquals(client.getGsmc(), State.text(saved, "YHMC"));
        assertEquals(State.text(lead, "SJUUID"), State.text(saved, "SJUUID"));
        assertEquals("002", State.text(lead, "SJZT"));
    }

    /** Taps a form's save button (advancing the clock first) and checks the app's own message. */
    private static void save(android.app.Activity form, int button, String message) {
        later();
        form.findViewById(button).performClick();
        // Backend.settle runs between the click and the toast check, so the check sees what the
        // tap led to.
        Backend.settle();
        toast(message);
    }
}
