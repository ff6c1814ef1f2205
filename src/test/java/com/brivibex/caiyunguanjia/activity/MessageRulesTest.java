/*
 * Checks the rules and error paths behind the message screens: company notice search and read
 * filter, the date range dialog's refusals, per-user reminders and read marks, and what happens
 * when the server rejects the session. Tests log in, start a screen with Backend.start, act on its
 * views, and read adapter rows back through beans and titles. toast checks the message shown, and
 * a running call count of 0 on the OkHttp dispatcher confirms that a refused action sent no
 * request. spin sets a NumberPicker and then fires its listener by hand, because setValue alone
 * does not notify the listener.
 */
package com.brivibex.caiyunguanjia.activity;

import static com.brivibex.caiyunguanjia.Backend.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.GSGGBean;
import com.brivibex.caiyunguanjia.bean.MsgNoticeBean;
import com.brivibex.caiyunguanjia.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The rules and error paths the message jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {

    /** Company notices: the title search and the read-state filter. */
    @Test
    public void companyNoticeTitleAndReadStateFilters() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        MessageGSGGActivity gsgg = Backend.start(MessageGSGGActivity.class, new Intent());
        ((EditText) gsgg.findViewById(R.id.gsgg_et_search)).setText("报销");
        // Tapping gsgg_tv_search sends the title search; only 报销制度调整 contains 报销.
        gsgg.findViewById(R.id.gsgg_tv_search).performClick();
        Backend.settle();
        assertEquals(List.of("报销制度调整"), titles(gsgg));

        gsgg.findViewById(R.id.gsgg_ll_change).performClick();
        MessageJobsTest.popup().findViewById(R.id.pop_tv_wd).performClick();
        Backend.settle();
        assertEquals("未读", ((TextView) gsgg.findViewById(R.id.gsgg_tv_change)).getText().toString());
        // The manager has read 报销制度调整, so adding the 未读 filter to the search leaves no rows, while
        // the switch text changes to 未读.
        assertEquals(List.of(), titles(gsgg));
    }

    /** Company notices: the date dialog refuses a missing or reversed range and sends nothing; a range filters by publishing date. */
    @Test
    public void companyNoticeDateRange() throws InterruptedException {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        MessageGSGGActivity gsgg = Backend.start(MessageGSGGActivity.class, new Intent());
        gsgg.findViewById(R.id.gsgg_rl_date).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker year = dialog.findViewById(R.id.xftj_number_year);
        NumberPicker month = dialog.findViewById(R.id.xftj_number_month);
        NumberPicker day = dialog.findViewById(R.id.xftj_number_date);

        // With no end date picked, OK shows 请选择结束时间, sends nothing and keeps the dialog open.
        dialog.findViewById(R.id.date_btn_ok).performClick();
        toast("请选择结束时间");
        assertEquals(0, Global.mOkHttpClient.dispatcher().runningCallsCount());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.dialog_xftj_date_tv_end).performClick();
        dialog.findViewById(R.id.dialog_xftj_date_tv_start).performClick();
        // The field tapped last (start here) is the one the pickers write, and the year picker
        // holds years as offsets from 1970 (2024 is 54), so this puts the start one year past the
        // current year, after the end.
        spin(year, Util.getYear() + 1 - 1970);
        Backend.later();
        dialog.findViewById(R.id.date_btn_ok).performClick();
        toast("结束时间不能在开始时间之前！");
        assertEquals(0, Global.mOkHttpClient.dispatcher().runningCallsCount());

        // With start selected, 2024, month value 3 and day value 0 give the start date, and the
        // end date is then set the same way with day value 29.
        spin(year, 2024 - 1970);
        spin(month, 3);
        spin(day, 0);
        dialog.findViewById(R.id.dialog_xftj_date_tv_end).performClick();
        spin(year, 2024 - 1970);
        spin(month, 3);
        spin(day, 29);
        // These taps select each field again and set the same month value, which leaves both dates
        // as they were, as the expected text shows.
        dialog.findViewById(R.id.dialog_xftj_date_tv_start).performClick();
        spin(month, 3);
        Backend.later();
        dialog.findViewById(R.id.dialog_xftj_date_tv_end).performClick();
        spin(month, 3);
        Backend.later();
        dialog.findViewById(R.id.date_btn_ok).performClick();
        Backend.settle();
        assertFalse(dialog.isShowing());
        // Month value 3 shows as 04 and day values 0 and 29 show as 01 and 30, so those pickers
        // count from zero.
        assertEquals("2024-04-01~2024-04-30", ((TextView) gsgg.findViewById(R.id.gsgg_tv_date)).getText().toString());
        // Only 五一放假安排 has a publishing date inside that range.
        assertEquals(List.of("五一放假安排"), titles(gsgg));
    }

    /** Reminders and read marks belong to one staff member: the staff sees only their own, and the manager's reading leaves theirs unread. */
    @Test
    public void messagesAndReadMarksArePerUser() {
        Backend.login(Backend.STAFF, Backend.STAFF_PASSWORD);
        MessageServeNoticeActivity serve = Backend.start(MessageServeNoticeActivity.class, new Intent());
        ListView types = serve.findViewById(R.id.notice_listview);
        // The staff member sees a single type, 任务提醒, whose count is the unread reminders for their
        // code Z002 with type code 002.
        assertEquals(1, types.getAdapter().getCount());
        MsgNoticeBean tasks = (MsgNoticeBean) types.getAdapter().getItem(0);
        assertEquals("任务提醒", tasks.getTXBT());
        assertEquals(MessageJobsTest.unread("Z002", "002"), tasks.getSum());

        MessageGSGGActivity gsgg = Backend.start(MessageGSGGActivity.class, new Intent());
        GSGGBean readByManager = beans(gsgg).stream().filter(b -> "报销制度调整".equals(b.getTZTGBT())).findFirst().get();
        // The manager has read this notice (it is gone under 未读 in the title filter test), but the
        // staff's read flag for it is false.
        assertFalse(readByManager.isYDZT_DM());
    }

    /** A message screen whose session the server no longer knows shows the timeout message and opens LoginActivity with mark 1. */
    @Test
    public void expiredSessionLeadsToLogin() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // An app key the server does not know makes the screen's first request come back as an
        // expired session.
        Global.global_appkey = "gone";
        MessageSystemNoticeActivity notices = Backend.start(MessageSystemNoticeActivity.class, new Intent());
        toast("登录超时，请重新登录");
        Intent next = Shadows.shadowOf(notices).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The 0 default makes a missing mark extra fail.
        assertEquals(1, next.getIntExtra("mark", 0));
    }

    /**
     * Keeps the old value, sets the new one, then calls the picker's own listener through its
     * shadow with both values, as a user scroll would.
     */
    private static void spin(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        Shadows.shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    /**
     * Copies the company notice list's adapter items in display order.
     */
    private static List<GSGGBean> beans(MessageGSGGActivity gsgg) {
        ListView list = gsgg.findViewById(R.id.gsgg_listview);
        List<GSGGBean> beans = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            beans.add((GSGGBean) list.getAdapter().getItem(i));
        }
        return beans;
    }

    /**
     * Maps the listed notices to their titles in display order, for comparison with List.of.
     */
    private static List<String> titles(MessageGSGGActivity gsgg) {
        List<String> titles = new ArrayList<>();
        for (GSGGBean bean : beans(gsgg)) {
            titles.add(bean.getTZTGBT());
        }
        return titles;
    }
}
