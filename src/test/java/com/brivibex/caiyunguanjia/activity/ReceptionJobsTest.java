/*
 * Walks the reception screens under Robolectric against the stub server. It covers the list
 * reached from the leads tab with its status, month and day filters and its delete menu, the
 * detail of one record with its picture grid, and a task assigned from a record through to the
 * task list. backOffice seeds records into the receptions table, each with a company name built
 * from a fresh id, so a test can find its own rows among others. Rows are read through the list's
 * adapter. Taps go through rowView, which lays the list out by hand so row views exist. startForm
 * and popupList work around the task form's layout listener and its popup windows.
 */
package com.brivibex.caiyunguanjia.activity;

import static com.brivibex.caiyunguanjia.Backend.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.ContactsBean;
import com.brivibex.caiyunguanjia.bean.ReceptionInfoBean;
import com.brivibex.caiyunguanjia.bean.TaskManagerBean;
import com.brivibex.caiyunguanjia.util.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.State;

/** The jobs of the reception area, each as the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class ReceptionJobsTest {

    @Test
    public void receptionListFromLeadsTabFiltersByStatusAndMonthAndDeletes() {
        // mine has status 001 and accepted 002, both dated today, so only the status filter
        // separates them.
        JsonObject mine = backOffice("001", today() + " 09:00");
        JsonObject accepted = backOffice("002", today() + " 10:00");
        MainActivity main = Backend.start(MainActivity.class, Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD));
        main.findViewById(R.id.ll_menu_sj).performClick();
        Backend.settle();
        main.findViewById(R.id.rp_rl_wsl).performClick();
        ReceptionInfoActivity list = Backend.start(ReceptionInfoActivity.class, Shadows.shadowOf(main).getNextStartedActivity());

        assertTrue(companies(list).contains(name(mine)));
        assertFalse(companies(list).contains(name(accepted)));
        for (ReceptionInfoBean row : rows(list)) {
            assertEquals("001", row.getBlzt());
        }

        // The all tab drops the status filter; 北京远航物流有限公司 is a record the server holds without
        // this test adding it.
        list.findViewById(R.id.reception_tv_all).performClick();
        Backend.settle();
        assertTrue(companies(list).containsAll(Arrays.asList(name(mine), name(accepted), "北京远航物流有限公司")));

        list.findViewById(R.id.business_manager_rl_date).performClick();
        // Confirming the dialog unchanged filters to the current month, labelled yyyy-MM; for
        // 2024-05-06 the label is 2024-05.
        ShadowDialog.getLatestDialog().findViewById(R.id.date_btn_ok).performClick();
        Backend.settle();
        assertEquals(today().substring(0, 7), ((TextView) list.findViewById(R.id.task_tv_time)).getText().toString());
        assertTrue(companies(list).contains(name(mine)));
        assertFalse(companies(list).contains("北京远航物流有限公司"));

        // 按日：结束点开后不动，即今天到今天
        Backend.later();
        list.findViewById(R.id.business_manager_rl_date).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        dates.findViewById(R.id.dialog_xftj_rl_date_change).performClick();
        dates.findViewById(R.id.dialog_xftj_date_tv_end).performClick();
        dates.findViewById(R.id.date_btn_ok).performClick();
        Backend.settle();
        // The day range label joins start and end with ~, for example 2024-05-06~2024-05-06.
        assertEquals(today() + "~" + today(), text(list, R.id.task_tv_time));
        assertTrue(companies(list).contains(name(mine)));
        assertFalse(companies(list).contains("北京远航物流有限公司"));

        // Only mine is ticked, so the delete from the menu removes that record alone.
        check(list, name(mine));
        list.findViewById(R.id.task_img_menu).performClick();
        list.findViewById(R.id.task_menu_tv_delete).performClick();
        Backend.settle();
        toast("删除成功");
        assertFalse(companies(list).contains(name(mine)));
        // The record is also gone from the server, found by its HZID, and not just hidden from the
        // list.
        assertNull(Backend.server().state.find("receptions", "HZID", State.text(mine, "HZID")));
    }

    @Test
    public void recordDetailShowsItsFieldsAndImages() {
        // Two image URLs should give two cells in the picture grid.
        JsonObject mine = backOffice("001", "2024-05-06 11:30", "https://oss.example.com/a.jpg", "https://oss.example.com/b.jpg");
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ReceptionInfoActivity list = Backend.start(ReceptionInfoActivity.class, new Intent().putExtra("status_chose", "001"));
        ReceptionActivity detail = Backend.start(ReceptionActivity.class, openRow(list, name(mine)));

        assertEquals(name(mine), text(detail, R.id.reception_tv_companyName));
        assertEquals("周先生", text(detail, R.id.reception_tv_username));
        assertEquals("13600006666", text(detail, R.id.reception_tv_phone));
        assertEquals("工商注册", text(detail, R.id.reception_tv_type));
        // Status 001 is shown as 未受理.
        assertEquals("未受理", text(detail, R.id.reception_tv_status));
        assertEquals("2024-05-06 11:30", text(detail, R.id.reception_tv_time));
        assertEquals("请尽快联系我", text(detail, R.id.reception_tv_leaveamessage));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.reception_rl_gridview).getVisibility());
        showsCells((GridView) detail.findViewById(R.id.noScrollgridview), 2);
        // The commit row is visible for this record, which has status 001.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.reception_rl_commit).getVisibility());
    }

    /** A picture grid lays out this many cells in one row, each at its layout's 80dp, and is as high as that row and its padding. */
    static void showsCells(GridView grid, int count) {
        // 80dp converted to pixels and rounded; at density 1.5 this is 120.
        int cell = Math.round(80 * grid.getResources().getDisplayMetrics().density);
        assertEquals(count, grid.getChildCount());
        for (int i = 0; i < count; i++) {
            assertEquals(cell, grid.getChildAt(i).getHeight());
        }
        // With one row, the grid is one cell high plus its top and bottom padding; a second row
        // would make it taller.
        assertEquals(cell + grid.getPaddingTop() + grid.getPaddingBottom(), grid.getHeight());
    }

    @Test
    public void assignTaskFromRecordOpensFilledFormAndSavesTaskShownInTaskList() {
        JsonObject mine = backOffice("001", today() + " 08:00");
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ReceptionInfoActivity list = Backend.start(ReceptionInfoActivity.class, new Intent().putExtra("status_chose", "001"));
        check(list, name(mine));
        list.findViewById(R.id.task_img_menu).performClick();
        // This menu entry opens AddTaskActivity for the ticked record, and startForm starts it so
        // its layout listener cannot loop.
        list.findViewById(R.id.task_menu_tv_df).performClick();
        AddTaskActivity form = startForm(Shadows.shadowOf(list).getNextStartedActivity());

        String note = name(mine) + " 工商注册";
        // The note is filled as the company name, a space, then the business type.
        assertEquals(note, ((EditText) form.findViewById(R.id.add_task_et_tbsx)).getText().toString());
        assertEquals("王经理", text(form, R.id.add_task_tv_fzr));

        form.findViewById(R.id.add_task_et_business).performClick();
        Backend.settle();
        // The business field shows a popup window, whose first item is picked at position 0.
        popupList(R.id.pop_common_list).performItemClick(null, 0, 0);
        String taskName = name(mine) + "受理任务";
        ((EditText) form.findViewById(R.id.add_task_et_task_name)).setText(taskName);
        form.findViewById(R.id.add_task_tv_time).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        dates.findViewById(R.id.dialog_xftj_date_tv_end).performClick();
        dates.findViewById(R.id.date_btn_ok).performClick();
        form.findViewById(R.id.add_task_rl_add).performClick();
        // The executor picker is started for a result but never run; its reply is built by hand
        // below.
        Intent pick = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
        // 执行人：通讯录（ContactsBookActivity）多选后交回的结果
        ContactsBean staff = new ContactsBean();
        staff.setId("U002");
        staff.setZYXM("李会计");
        ArrayList<ContactsBean> chosen = new ArrayList<>(Collections.singletonList(staff));
        // The reply has result code 0 and a list of one staff member under the extra more.
        Shadows.shadowOf(form).receiveResult(pick, 0, new Intent().putExtra("more", chosen));
        form.findViewById(R.id.add_task_tv_save).performClick();
        Backend.settle();
        toast("添加任务成功");

        // 首页“未开始”任务入口打开的列表，按任务名查找
        TaskManagerActivity tasks = Backend.start(TaskManagerActivity.class, new Intent().putExtra("status", "006"));
        ((EditText) tasks.findViewById(R.id.task_et_search)).setText(taskName);
        tasks.findViewById(R.id.task_tv_search).performClick();
        Backend.settle();
        ListAdapter adapter = ((PullToRefreshListView) tasks.findViewById(R.id.task_listview)).getRefreshableView().getAdapter();
        boolean shown = false;
        // The adapter may be null or hold items of other types, so each item is type-checked, and
        // the flag is OR-ed over all rows.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            shown |= item instanceof TaskManagerBean && taskName.equals(((TaskManagerBean) item).getTaskName());
        }
        assertTrue(shown);
    }

    // ---- helpers ----

    /**
     * Starts AddTaskActivity without its keyboard OnGlobalLayoutListener, which requests a layout on every layout
     * pass: under Robolectric the frames would follow each other without end.
     */
    static AddTaskActivity startForm(Intent intent) {
        // create alone builds the views and the listener, so the listener can be removed before
        // start and resume trigger any layout.
        ActivityController<AddTaskActivity> controller = Robolectric.buildActivity(AddTaskActivity.class, intent).create();
        AddTaskActivity form = controller.get();
        // The listener is read by reflection, so the field name onGlobalLayoutListener must match
        // the one the activity declares.
        ViewTreeObserver.OnGlobalLayoutListener listener = ReflectionHelpers.getField(form, "onGlobalLayoutListener");
        form.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        // The remaining lifecycle runs after the removal, and visible attaches the window so views
        // get laid out.
        controller.start().postCreate(null).resume().visible();
        Backend.settle();
        return form;
    }

    /** The list of the popup window now showing that holds this list id. */
    static ListView popupList(int id) {
        // Popups are separate windows, not children of the activity's views, so every root view
        // WindowManagerGlobal knows is searched.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View list = windows.getRootView(name).findViewById(id);
            // isShown skips a list with this id in a hidden window, so the first shown match is
            // returned.
            if (list != null && list.isShown()) {
                return (ListView) list;
            }
        }
        throw new AssertionError("no popup list shown");
    }

    /** Adds a record as the back office does, with a unique company name; returns it. */
    static JsonObject backOffice(String status, String lyrq, String... images) {
        State state = Backend.server().state;
        synchronized (state) {
            // One newId makes both HZID and the company name unique; an id of 7 gives HZ7 and
            // 测试接待公司HZ7.
            String id = "HZ" + state.newId();
            JsonObject record = new JsonObject();
            record.addProperty("HZID", id);
            record.addProperty("dljgbm", "DL001");
            record.addProperty("gsmc", "测试接待公司" + id);
            record.addProperty("KHMC", "周先生");
            record.addProperty("LXFS", "13600006666");
            record.addProperty("ywlx_mc", "工商注册");
            record.addProperty("BLZT", status);
            record.addProperty("lyrq", lyrq);
            record.addProperty("lyxx", "请尽快联系我");
            // tplj is always present as an array, and it is empty when no image is passed.
            JsonArray tplj = new JsonArray();
            for (String url : images) {
                tplj.add(url);
            }
            record.add("tplj", tplj);
            // The add happens under the state's lock, as do the other reads and writes of the
            // server state.
            state.table("receptions").add(record);
            return record;
        }
    }

    static String name(JsonObject record) {
        return State.text(record, "gsmc");
    }

    /** Today as the app's date dialog starts: yyyy-MM-dd. */
    static String today() {
        // Month and day are padded to two digits; year 2024, month 5 and day 6 give 2024-05-06.
        return String.format("%04d-%02d-%02d", Util.getYear(), Util.getMonth(), Util.getDay());
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static ListView listView(ReceptionInfoActivity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.reception_lv)).getRefreshableView();
    }

    static List<ReceptionInfoBean> rows(ReceptionInfoActivity list) {
        List<ReceptionInfoBean> rows = new ArrayList<>();
        ListAdapter adapter = listView(list).getAdapter();
        // A null adapter gives an empty list, and items that are not ReceptionInfoBean are
        // skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ReceptionInfoBean) {
                rows.add((ReceptionInfoBean) adapter.getItem(i));
            }
        }
        return rows;
    }

    static List<String> companies(ReceptionInfoActivity list) {
        List<String> names = new ArrayList<>();
        for (ReceptionInfoBean row : rows(list)) {
            names.add(row.getCompanyName());
        }
        return names;
    }

    /** The shown row of the list whose company is this one. */
    static View rowView(ReceptionInfoActivity list, String company) {
        ListView lv = listView(list);
        // The list is measured and laid out by hand at 480 by 4000 px so its rows exist as
        // children; a row beyond that height would not be found.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 4000);
        for (int i = 0; i < lv.getChildCount(); i++) {
            // Rows use the task manager item layout, whose task name view shows the company name.
            TextView title = lv.getChildAt(i).findViewById(R.id.item_task_manager_tv_task_name);
            if (title != null && company.equals(title.getText().toString())) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + company);
    }

    /** Ticks the row's check box. */
    static void check(ReceptionInfoActivity list, String company) {
        // Ticking this area marks the record for the menu's delete and assign actions.
        rowView(list, company).findViewById(R.id.cm_rl_check).performClick();
    }

    /** Taps the row and returns the intent it started. */
    static Intent openRow(ReceptionInfoActivity list, String company) {
        View row = rowView(list, company);
        ListView lv = listView(list);
        // performItemClick takes the adapter position, which counts any header rows, so it comes
        // from the view and not from the child index.
        int position = lv.getPositionForView(row);
        lv.performItemClick(row, position, lv.getItemIdAtPosition(position));
        return Shadows.shadowOf(list).getNextStartedActivity();
    }
}
