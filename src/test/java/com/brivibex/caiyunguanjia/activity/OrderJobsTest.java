/*
 * Walks the service fee purchase end to end: from the Me tab to the price table, through the pay
 * type screen for each payment way, then to the order history. Screen figures are checked against
 * the agency record and the serviceOrders table in the server state. A new order is found by
 * taking the set of order numbers with orderNumbers before paying, then asking newOrder for the
 * single number that has appeared; both read under the state's lock. Payment screens finish later
 * than the tap, so the test polls with Backend.await instead of reading state at once.
 */
package com.brivibex.caiyunguanjia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.util.Util;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * FragmentMe's "my orders" opens the price table; 4 years are priced by the 3-year tier; Alipay and WeChat
     * each leave an unpaid order (Alipay's stand-in answers unpaid, no WeChat app is installed), and the history lists both.
     */
    @Test
    public void buyingFourYearsByAlipayAndWeChatLeavesTwoUnpaidOrdersInTheHistory() throws Exception {
        MainActivity main = Backend.start(MainActivity.class, Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD));
        main.findViewById(R.id.ll_menu_me).performClick();
        Backend.settle();
        main.findViewById(R.id.me_ll_order).performClick();
        OrderManagerActivity orders = Backend.start(OrderManagerActivity.class, Shadows.shadowOf(main).getNextStartedActivity());

        // One year costs 1200.00. Three taps on plus give 4 years, at 1000.00 a year, so the total
        // is 4 × 1000.00 = 4000.00.
        assertEquals("1200.00", text(orders, R.id.order_tv_price));
        for (int i = 0; i < 3; i++) {
            orders.findViewById(R.id.order_rl_plus).performClick();
        }
        assertEquals("4", text(orders, R.id.order_tv_serve_year));
        assertEquals("1000.00", text(orders, R.id.order_tv_price));
        assertEquals("4000.00", text(orders, R.id.order_tv_total));
        // 服务未到期：新的服务期从原截止日起算
        String end = Util.getDateTime(Backend.server().state.data.getAsJsonObject("agency").get("fwjsrq").getAsLong(), "yyyy-MM-dd");
        assertEquals(end, text(orders, R.id.order_tv_serve_date));
        assertEquals(end + " 至 " + plusYears(end, 4), text(orders, R.id.order_tv_fwqx));

        orders.findViewById(R.id.order_rl_to_pay).performClick();
        Intent toPay = Shadows.shadowOf(orders).getNextStartedActivity();
        // The amount is passed on as the formatted string and the number of years as an int.
        assertEquals("4000.00", toPay.getStringExtra("money"));
        assertEquals(4, toPay.getIntExtra("serve_year", 0));

        // 支付宝
        PayTypeActivity alipay = openPayType(toPay);
        // The bank transfer block is shown together with the account number.
        assertEquals(View.VISIBLE, alipay.findViewById(R.id.pay_type_ll_bank).getVisibility());
        assertEquals("0200001234567890123", text(alipay, R.id.pay_type_tv_bank_number));
        // Order numbers are taken before paying so newOrder can pick out the one order this
        // payment creates.
        Set<String> before = orderNumbers();
        alipay.findViewById(R.id.pay_type_rl_zfb).performClick();
        alipay.findViewById(R.id.pay_type_tv_go_pay).performClick();
        // The Alipay attempt does not complete: the screen finishes and 支付失败 is toasted, and await
        // polls until both hold.
        Backend.await(() -> alipay.isFinishing() && Backend.toasted("支付失败"));
        JsonObject zfb = newOrder(before);
        // jflx is 001 for the Alipay order and 002 for the WeChat one; kssj equals the old end
        // date and ddzt is false for an order not yet paid.
        assertEquals("001", State.text(zfb, "jflx"));
        assertEquals(4000.0, zfb.get("jfje").getAsDouble(), 0.001);
        assertEquals(end, State.text(zfb, "kssj"));
        assertFalse(zfb.get("ddzt").getAsBoolean());

        // 微信：没有微信客户端，请求发出后 5 秒关闭页面
        PayTypeActivity weChat = openPayType(toPay);
        Set<String> beforeWx = orderNumbers();
        weChat.findViewById(R.id.pay_type_rl_wx).performClick();
        weChat.findViewById(R.id.pay_type_tv_go_pay).performClick();
        // The server creates the WeChat order before the screen closes, so the test first waits
        // for a new order number to appear.
        Backend.await(() -> orderNumbers().size() > beforeWx.size());
        JsonObject wx = newOrder(beforeWx);
        assertEquals("002", State.text(wx, "jflx"));
        assertEquals(4000.0, wx.get("jfje").getAsDouble(), 0.001);
        // Each poll moves the main looper forward one second, so the delayed close runs after
        // enough polls.
        Backend.await(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return weChat.isFinishing();
        });

        orders.findViewById(R.id.order_rl_order_list).performClick();
        HistoryOrderActivity history = Backend.start(HistoryOrderActivity.class, Shadows.shadowOf(orders).getNextStartedActivity());
        ListView list = history.findViewById(R.id.histroy_order_listview);
        // Both orders are in the history with the same subject, amount, 未支付 status and period.
        for (JsonObject order : new JsonObject[]{zfb, wx}) {
            View row = row(list, State.text(order, "ddbh"));
            assertEquals("软件服务年费", text(row, R.id.history_order_tv_subject));
            assertEquals("4000.00", text(row, R.id.history_order_tv_money));
            assertEquals("未支付", text(row, R.id.history_order_tv_status));
            assertEquals(end + " 至 " + plusYears(end, 4), text(row, R.id.history_order_tv_deadline));
        }
    }

    // ---- helpers shared with OrderRulesTest

    static PayTypeActivity openPayType(Intent intent) {
        // Starts the pay screen and waits until the go-pay button is visible, so taps land only
        // after the screen has loaded.
        PayTypeActivity pay = Backend.start(PayTypeActivity.class, intent);
        Backend.await(() -> pay.findViewById(R.id.pay_type_tv_go_pay).getVisibility() == View.VISIBLE);
        return pay;
    }

    /**
     * Collects every ddbh in serviceOrders while holding the state's lock, so the set is read in
     * one consistent pass.
     */
    static Set<String> orderNumbers() {
        State state = Backend.server().state;
        synchronized (state) {
            Set<String> numbers = new HashSet<>();
            for (com.google.gson.JsonElement order : state.table("serviceOrders")) {
                numbers.add(State.text(order.getAsJsonObject(), "ddbh"));
            }
            return numbers;
        }
    }

    /** The one order the server holds now that it did not hold before. */
    static JsonObject newOrder(Set<String> before) {
        State state = Backend.server().state;
        synchronized (state) {
            JsonObject found = null;
            for (com.google.gson.JsonElement order : state.table("serviceOrders")) {
                if (!before.contains(State.text(order.getAsJsonObject(), "ddbh"))) {
                    // A second unseen number fails the test, so a payment must create exactly one
                    // order.
                    assertEquals(null, found);
                    found = order.getAsJsonObject();
                }
            }
            // Having no unseen number fails too.
            assertNotNull(found);
            return found;
        }
    }

    /**
     * Binds each history row and matches the order number it shows; if no row matches, the test
     * fails with an AssertionError.
     */
    private static View row(ListView list, String ddbh) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (ddbh.equals(text(row, R.id.history_order_tv_order_number))) {
                return row;
            }
        }
        throw new AssertionError("no order " + ddbh);
    }

    /**
     * Adds whole years with Calendar; when the target year has no Feb 29, Calendar moves a Feb 29
     * start to Feb 28.
     */
    static String plusYears(String day, int years) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(format.parse(day));
        calendar.add(Calendar.YEAR, years);
        return format.format(calendar.getTime());
    }

    /**
     * Both text overloads read the TextView with the given id, one from a whole screen and one
     * from a single row view.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
