/*
 * Robolectric tests drive the reception list (ReceptionInfoActivity) and the reception detail
 * (ReceptionActivity) against the stub server, reusing the seeding and list helpers of
 * ReceptionJobsTest. Each test seeds a record with backOffice, given a status code and a time,
 * then logs in as the manager. It opens a screen with Backend.start, taps views, and checks
 * toasts, the list's company names and the server's rows. Checks that follow a server round trip
 * come after Backend.settle. dayRangeUntilYear puts the list's date dialog into day mode and moves
 * the end year, so that both an accepted range and a refused range can be confirmed.
 */
package com.brivibex.caiyunguanjia.activity;

import static com.brivibex.caiyunguanjia.activity.ReceptionJobsTest.backOffice;
import static com.brivibex.caiyunguanjia.activity.ReceptionJobsTest.check;
import static com.brivibex.caiyunguanjia.activity.ReceptionJobsTest.companies;
import static com.brivibex.caiyunguanjia.activity.ReceptionJobsTest.name;
import static com.brivibex.caiyunguanjia.activity.ReceptionJobsTest.openRow;
import static com.brivibex.caiyunguanjia.activity.ReceptionJobsTest.text;
import static com.brivibex.caiyunguanjia.Backend.toast;
import static com.brivibex.caiyunguanjia.activity.ReceptionJobsTest.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.R;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.State;

/** The rules and error paths the reception jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ReceptionRulesTest {

    @Test
    public void assignAndDeleteNeedOneFittingRecordAndSendNothingOtherwise() {
        // The list opens with an empty status_chose, and the record must still be listed, because
        // check below finds its row by company name.
        JsonObject accepted = backOffice("002", today() + " 10:00");
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ReceptionInfoActivity list = Backend.start(ReceptionInfoActivity.class, new Intent().putExtra("status_chose", ""));

        // With no row checked, delete stops at a prompt and sends nothing.
        list.findViewById(R.id.task_menu_tv_delete).performClick();
        toast("请选择一个业务");

        check(list, name(accepted));
        // Assign is refused for this record with a toast and no settle, so the refusal comes
        // before any request; the assertion below proves no activity was started.
        list.findViewById(R.id.task_menu_tv_df).performClick();
        toast("只有未受理状态才能分配任务");
        // Delete, unlike assign, toasts only after Backend.settle. The record must still be in the
        // server's receptions table afterwards, found by its HZID.
        list.findViewById(R.id.task_menu_tv_delete).performClick();
        Backend.settle();
        toast("已受理业务不能删除");
        assertNull(Shadows.shadowOf(list).getNextStartedActivity());
        assertNotNull(Backend.server().state.find("receptions", "HZID", State.text(accepted, "HZID")));
    }

    @Test
    public void deletingARecordAlreadyGoneShowsTheServersMessageAndReloads() {
        // Seeded with status "001" and listed under that same status filter, so the row is on
        // screen before it is removed.
        JsonObject gone = backOffice("001", today() + " 10:00");
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ReceptionInfoActivity list = Backend.start(ReceptionInfoActivity.class, new Intent().putExtra("status_chose", "001"));
        // The row is removed under the state's lock after the list has loaded, so the list still
        // shows a record the server no longer has.
        synchronized (Backend.server().state) {
            Backend.server().state.remove("receptions", gone);
        }
        check(list, name(gone));
        list.findViewById(R.id.task_menu_tv_delete).performClick();
        Backend.settle();
        // The server's message is shown as the toast, and the reload leaves the gone company out
        // of the list.
        toast("该业务不存在");
        assertFalse(companies(list).contains(name(gone)));
    }

    @Test
    public void dayRangeFilterKeepsRecordsInsideAndRefusesAnEndBeforeTheStart() {
        // The "003" list also holds 北京远航物流有限公司, which the assertions use as a record that falls
        // outside the chosen days.
        JsonObject mine = backOffice("003", today() + " 10:00");
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ReceptionInfoActivity list = Backend.start(ReceptionInfoActivity.class, new Intent().putExtra("status_chose", "003"));
        assertTrue(companies(list).contains("北京远航物流有限公司"));

        Dialog dialog = dayRangeUntilYear(list, +1);
        dialog.findViewById(R.id.date_btn_ok).performClick();
        Backend.settle();
        int year = Integer.parseInt(today().substring(0, 4));
        assertEquals(today() + "~" + (year + 1) + today().substring(4), text(list, R.id.task_tv_time));
        assertTrue(companies(list).contains(name(mine)));
        assertFalse(companies(list).contains("北京远航物流有限公司"));

        // With the end year moved back one, the end falls before the start, so OK only toasts and
        // the dialog stays open.
        dialog = dayRangeUntilYear(list, -1);
        dialog.findViewById(R.id.date_btn_ok).performClick();
        toast("结束时间不能在开始时间之前！");
        assertTrue(dialog.isShowing());
        // After cancel, a pull-down refresh still uses the earlier range, so the outside company
        // stays hidden.
        dialog.findViewById(R.id.date_btn_cancel).performClick();
        Backend.pull((PullToRefreshBase<?>) list.findViewById(R.id.reception_lv), true);
        assertFalse(companies(list).contains("北京远航物流有限公司"));
    }

    @Test
    public void detailShowsNoAssignBarOrGridForAnAcceptedRecordAndTellsAMissingOne() {
        // A fixed past time with status "002", which the detail labels 已受理.
        JsonObject accepted = backOffice("002", "2024-06-01 08:00");
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ReceptionInfoActivity list = Backend.start(ReceptionInfoActivity.class, new Intent().putExtra("status_chose", "002"));
        ReceptionActivity detail = Backend.start(ReceptionActivity.class, openRow(list, name(accepted)));
        assertEquals("已受理", text(detail, R.id.reception_tv_status));
        // For this record both the assign bar and the grid are GONE.
        assertEquals(View.GONE, detail.findViewById(R.id.reception_rl_commit).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.reception_rl_gridview).getVisibility());

        // An HZID that no server row has: the detail toasts the server's message and keeps the
        // grid hidden.
        ReceptionActivity missing = Backend.start(ReceptionActivity.class, new Intent().putExtra("HZID", "HZ-none"));
        toast("该业务不存在");
        assertEquals(View.GONE, missing.findViewById(R.id.reception_rl_gridview).getVisibility());
    }

    @Test
    public void assignFromTheDetailOpensTheTaskFormFilledFromTheRecord() {
        // Opened directly by HZID rather than through the list.
        JsonObject mine = backOffice("001", "2024-06-02 08:00");
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ReceptionActivity detail = Backend.start(ReceptionActivity.class, new Intent().putExtra("HZID", State.text(mine, "HZID")));
        // The commit tap starts the task form. Its notes field is filled with the company name
        // followed by " 工商注册".
        detail.findViewById(R.id.cm_details_tv_commit).performClick();
        AddTaskActivity form = ReceptionJobsTest.startForm(Shadows.shadowOf(detail).getNextStartedActivity());
        assertEquals(name(mine) + " 工商注册", ((EditText) form.findViewById(R.id.add_task_et_tbsx)).getText().toString());
    }

    /** Opens the date dialog in day mode, picks the end label and scrolls its year by the given amount. */
    private static Dialog dayRangeUntilYear(ReceptionInfoActivity list, int years) {
        list.findViewById(R.id.business_manager_rl_date).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_xftj_rl_date_change).performClick();
        dialog.findViewById(R.id.dialog_xftj_date_tv_end).performClick();
        // callInstanceMethod reaches NumberPicker's private setValueInternal with notify set to
        // true, so the dialog's value-change listener runs; a plain setValue passes false and
        // would leave the dialog unaware.
        NumberPicker year = dialog.findViewById(R.id.xftj_number_year);
        // 相当于用户滚动年份滚轮
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, year, "setValueInternal",
                ClassParameter.from(int.class, year.getValue() + years), ClassParameter.from(boolean.class, true));
        return dialog;
    }
}
