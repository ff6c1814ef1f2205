/*
 * Checks order rules after a manager login. OrderManagerActivity's year counter stays between 1
 * and 99, and its total is years times the yearly price. An expired service starts its new period
 * today. PayTypeActivity sends nothing when no pay way is chosen, and it refuses an amount that is
 * not in the price table, so the set of order numbers stays the same. OrderJobsTest's helpers read
 * view text, add years to a date and list the stored order numbers.
 */
package com.brivibex.caiyunguanjia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.content.Intent;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.db.DBManager;
import com.brivibex.caiyunguanjia.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    @Test
    public void yearsStayWithin1And99AndTakeTheirTiersPrice() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        OrderManagerActivity orders = Backend.start(OrderManagerActivity.class, new Intent());
        // Subtracting from the starting count still shows 1, so the lower bound holds, and one
        // year totals 1200.00.
        orders.findViewById(R.id.order_rl_subtract).performClick();
        assertEquals("1", OrderJobsTest.text(orders, R.id.order_tv_serve_year));
        assertEquals("1200.00", OrderJobsTest.text(orders, R.id.order_tv_total));
        // A hundred presses from 1 would reach 101, but the counter stops at 99. At that count the
        // price is 880.00, and 99 × 880 = 87120.00.
        for (int i = 0; i < 100; i++) {
            orders.findViewById(R.id.order_rl_plus).performClick();
        }
        assertEquals("99", OrderJobsTest.text(orders, R.id.order_tv_serve_year));
        assertEquals("880.00", OrderJobsTest.text(orders, R.id.order_tv_price));
        assertEquals("87120.00", OrderJobsTest.text(orders, R.id.order_tv_total));
    }

    @Test
    public void anExpiredServiceStartsTheNewPeriodToday() throws Exception {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ContentValues expired = new ContentValues();
        // The company row's fwjsrq is set to a fixed past instant before the activity starts, so
        // the screen reads the expired value when it loads.
        expired.put("fwjsrq", 1514736000000L);
        new DBManager(RuntimeEnvironment.getApplication())
                .update("company_information", expired, "user_account = ?", new String[]{Global.global_user_account});
        OrderManagerActivity orders = Backend.start(OrderManagerActivity.class, new Intent());
        String today = Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd");
        // The stored end date is still shown, but the new period (fwqx) runs from today to one
        // year later, not from that old end date.
        assertEquals(Util.getDateTime(1514736000000L, "yyyy-MM-dd"), OrderJobsTest.text(orders, R.id.order_tv_serve_date));
        assertEquals(today + " 至 " + OrderJobsTest.plusYears(today, 1), OrderJobsTest.text(orders, R.id.order_tv_fwqx));
    }

    /** Paying with no way chosen sends nothing; an amount that is not the price table's is refused and no order is kept. */
    @Test
    public void noWayChosenSendsNothingAndAWrongAmountIsRefused() throws Exception {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // The extras ask 100.00 for two years, which the price table does not give, so the server
        // has to refuse it.
        Intent cheap = new Intent().putExtra("money", "100.00").putExtra("order_name", "软件服务年费")
                .putExtra("fwxmmc", "软件服务年费").putExtra("serve_year", 2).putExtra("start_time", "2030-01-01");
        PayTypeActivity pay = OrderJobsTest.openPayType(cheap);
        // The order numbers are taken before paying, so the test can prove that no order was kept.
        Set<String> before = OrderJobsTest.orderNumbers();
        pay.findViewById(R.id.pay_type_tv_go_pay).performClick();
        Backend.later();
        // Choosing the zfb row makes the pay tap send a request, and its refusal arrives as a
        // toast.
        pay.findViewById(R.id.pay_type_rl_zfb).performClick();
        pay.findViewById(R.id.pay_type_tv_go_pay).performClick();
        Backend.await(() -> "支付初始化失败，请重新支付".equals(Backend.lastToast()));
        // The order numbers are unchanged and the screen stays open for another try.
        assertEquals(before, OrderJobsTest.orderNumbers());
        assertFalse(pay.isFinishing());
    }
}
