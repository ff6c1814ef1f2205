/*
 * Robolectric tests for the flow screens: the list with its date filter, name search and delete,
 * creating and editing a flow together with its steps, and the details view. Flows are either
 * seeded directly into the stub server's flows and flowSteps tables by backOffice, or made through
 * AddFlowActivity, whose save starts AddStepActivity. Robolectric does not hand an activity's
 * result back to its caller, so the tests pass the step screen's and the form's result codes back
 * with receiveResult before checking the list. Assertions read both the list adapter (through
 * names, position and row) and the stored rows (through stored and storedSteps), and the state is
 * read and written only while holding its lock.
 */
package com.brivibex.caiyunguanjia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.FJBean;
import com.brivibex.caiyunguanjia.bean.FlowManagerBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.State;

/** The flow jobs. Nothing in the app starts FlowManagerActivity, so the host launches it. */
@RunWith(RobolectricTestRunner.class)
public class FlowJobsTest {

    /**
     * A fixed past entry time in epoch milliseconds; the date filter drops flows seeded with it,
     * and the details test checks how it is formatted.
     */
    private static final long JAN_2024 = 1704067200000L;

    @Test
    public void flowListFiltersByDateAndNameAndDeletes() {
        String old = ProductJobsTest.unique("旧流程");
        String today = ProductJobsTest.unique("今日流程");
        // Two flows are seeded, one at the fixed past time and one at the current time.
        backOffice(old, JAN_2024);
        backOffice(today, System.currentTimeMillis());
        FlowManagerActivity list = flowList();
        assertTrue(names(list).containsAll(Arrays.asList(old, today)));

        // The date dialog is confirmed after touching only its end-date field, and the filtered
        // list keeps today's flow and drops the older one.
        list.findViewById(R.id.fm_tv_create_time).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        dates.findViewById(R.id.dialog_xftj_date_tv_end).performClick();
        dates.findViewById(R.id.date_btn_ok).performClick();
        ProductJobsTest.settle();
        assertTrue(names(list).contains(today));
        assertFalse(names(list).contains(old));

        ((EditText) list.findViewById(R.id.fm_et_search)).setText(today);
        list.findViewById(R.id.fm_tv_search).performClick();
        ProductJobsTest.settle();
        assertEquals(Arrays.asList(today), names(list));

        // Deleting asks for confirmation; afterwards the filtered list is empty and the flow is
        // gone from the store.
        row(list, today).findViewById(R.id.item_flow_manager_tv_delete).performClick();
        ProductJobsTest.confirm("确认删除此流程？");
        assertTrue(names(list).isEmpty());
        assertNull(stored(today));
    }

    @Test
    public void newFlowThenItsStepsInTurnShowsInTheList() throws Exception {
        String name = ProductJobsTest.unique("新流程");
        FlowManagerActivity list = flowList();
        list.findViewById(R.id.fm_tv_add).performClick();
        Intent add = Shadows.shadowOf(list).getNextStartedActivity();
        AddFlowActivity form = ProductJobsTest.start(AddFlowActivity.class, add);
        // The charge item picked here is later found as the stored sfxmMc.
        ProductJobsTest.pick(form, R.id.add_flow_tv_subject, "代理记账");
        ((EditText) form.findViewById(R.id.add_flow_et_name)).setText(name);
        ((EditText) form.findViewById(R.id.add_flow_et_step)).setText("2");
        ((EditText) form.findViewById(R.id.add_flow_et_bzxx)).setText("每月流程");
        // The time field opens a date dialog, which is accepted with its preset value.
        form.findViewById(R.id.add_flow_et_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.date_btn_ok).performClick();
        form.findViewById(R.id.add_flow_tv_save).performClick();
        ProductJobsTest.settle();

        // Saving the flow starts AddStepActivity, and its intent is kept so the result can later
        // be matched to it.
        Intent stepsIntent = Shadows.shadowOf(form).getNextStartedActivity();
        AddStepActivity steps = ProductJobsTest.start(AddStepActivity.class, stepsIntent);
        assertEquals("添加步骤1", ProductJobsTest.text(steps, R.id.add_step_tv_title));
        // The link choice sets cxbxbz: 串行 is stored as 0 and 并行 as 1, as the storedSteps assertion
        // below shows.
        step(steps, "收集票据", "串行");
        assertEquals("添加步骤2", ProductJobsTest.text(steps, R.id.add_step_tv_title));
        Backend.later();
        step(steps, "申报纳税", "并行");
        assertTrue(steps.isFinishing());
        // Results are passed back by hand, first from the steps to the form, which then finishes,
        // and then from the form to the list, after which the list shows the new flow.
        Shadows.shadowOf(form).receiveResult(stepsIntent, Shadows.shadowOf(steps).getResultCode(), null);
        assertTrue(form.isFinishing());
        Shadows.shadowOf(list).receiveResult(add, Shadows.shadowOf(form).getResultCode(), null);
        ProductJobsTest.settle();

        assertTrue(names(list).contains(name));
        // The row's step label is the step count followed by 步骤.
        assertEquals("2步骤", ((TextView) row(list, name).findViewById(R.id.item_flow_manager_tv_step)).getText().toString());
        JsonObject flow = stored(name);
        assertEquals("代理记账", State.text(flow, "sfxmMc"));
        assertEquals(Arrays.asList("收集票据:0", "申报纳税:1"), storedSteps(flow));
    }

    @Test
    public void flowDetailsShowItsStepsAndAttachments() {
        String name = ProductJobsTest.unique("详情流程");
        backOffice(name, JAN_2024);
        FlowManagerActivity list = flowList();
        // Tapping the row at this flow's adapter position starts FlowDetailsActivity.
        listView(list).performItemClick(null, position(list, name), 0);
        FlowDetailsActivity details = ProductJobsTest.start(FlowDetailsActivity.class, Shadows.shadowOf(list).getNextStartedActivity());

        // The header fields mirror the seeded lcmc, lcbz, lrryMc and lrrq.
        assertEquals(name, ProductJobsTest.text(details, R.id.flow_details_tv_lcmc));
        assertEquals("2步骤", ProductJobsTest.text(details, R.id.flow_details_tv_lcbz));
        assertEquals("王经理", ProductJobsTest.text(details, R.id.flow_details_tv_cjr));
        assertEquals("2024-01-01", ProductJobsTest.text(details, R.id.flow_details_tv_time));
        // The attachment list holds the single file that backOffice seeded.
        ListAdapter files = ((ListView) details.findViewById(R.id.flow_details_listview)).getAdapter();
        assertEquals("流程图.png", ((FJBean) files.getItem(0)).getFileName());
        // The groups are the two seeded steps; group 1 is the second step, 办理, whose seeded cxbxbz
        // "1" is shown as [并行].
        ExpandableListView stepList = details.findViewById(R.id.expandableListView);
        assertEquals(2, stepList.getExpandableListAdapter().getGroupCount());
        View second = stepList.getExpandableListAdapter().getGroupView(1, false, null, stepList);
        assertEquals("第2步", ((TextView) second.findViewById(R.id.expand_flow_tv_step)).getText().toString());
        assertEquals("办理", ((TextView) second.findViewById(R.id.expand_flow_tv_name)).getText().toString());
        assertEquals("[并行]", ((TextView) second.findViewById(R.id.expand_flow_tv_status)).getText().toString());
    }

    @Test
    public void editingAFlowAndItsStepsShowsThemChanged() throws Exception {
        String name = ProductJobsTest.unique("编辑流程");
        // The seeded flow object is kept because storedSteps finds its steps by lcid, which the
        // rename does not change.
        JsonObject flow = backOffice(name, JAN_2024);
        FlowManagerActivity list = flowList();
        row(list, name).findViewById(R.id.item_flow_manager_tv_bj).performClick();
        Intent edit = Shadows.shadowOf(list).getNextStartedActivity();
        AddFlowActivity form = ProductJobsTest.start(AddFlowActivity.class, edit);
        // In edit mode the form shows an edit title, and the step count cannot be changed.
        assertEquals("编辑流程", ProductJobsTest.text(form, R.id.add_flow_tv_title));
        assertFalse(form.findViewById(R.id.add_flow_et_step).isEnabled());
        ((EditText) form.findViewById(R.id.add_flow_et_name)).setText(name + "改");
        form.findViewById(R.id.add_flow_tv_save).performClick();
        ProductJobsTest.settle();

        Intent stepsIntent = Shadows.shadowOf(form).getNextStartedActivity();
        AddStepActivity steps = ProductJobsTest.start(AddStepActivity.class, stepsIntent);
        // Each step screen opens prefilled with that step's seeded name.
        assertEquals("编辑步骤1", ProductJobsTest.text(steps, R.id.add_step_tv_title));
        assertEquals("准备", ((EditText) steps.findViewById(R.id.add_step_et_name)).getText().toString());
        ((EditText) steps.findViewById(R.id.add_step_et_name)).setText("准备资料");
        steps.findViewById(R.id.add_step_tv_save).performClick();
        ProductJobsTest.settle();
        assertEquals("编辑步骤2", ProductJobsTest.text(steps, R.id.add_step_tv_title));
        // The second step is saved unchanged after the clock is advanced.
        Backend.later();
        steps.findViewById(R.id.add_step_tv_save).performClick();
        ProductJobsTest.settle();
        Shadows.shadowOf(form).receiveResult(stepsIntent, Shadows.shadowOf(steps).getResultCode(), null);
        Shadows.shadowOf(list).receiveResult(edit, Shadows.shadowOf(form).getResultCode(), null);
        ProductJobsTest.settle();

        assertTrue(names(list).contains(name + "改"));
        // The first step is renamed, the second is unchanged, both keep their cxbxbz, and the one
        // seeded attachment is still there.
        assertEquals(Arrays.asList("准备资料:0", "办理:1"), storedSteps(flow));
        assertEquals(1, flow.getAsJsonArray("files").size());
    }

    // ---- helpers, also used by FlowRulesTest ----

    static FlowManagerActivity flowList() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        FlowManagerActivity list = Backend.start(FlowManagerActivity.class, new Intent());
        ProductJobsTest.pauseFrames();
        return list;
    }

    /** A flow of the agency with two steps and one attachment, entered on the given day. */
    static JsonObject backOffice(String name, long lrrq) {
        State state = Backend.server().state;
        synchronized (state) {
            // newId must return digits, because Integer.parseInt turns it into the numeric id and
            // would throw NumberFormatException on anything else.
            String id = state.newId();
            JsonObject flow = new JsonObject();
            flow.addProperty("id", Integer.parseInt(id));
            // The lcid "LC"+id is the key that ties the steps below, and storedSteps, to this
            // flow.
            flow.addProperty("lcid", "LC" + id);
            flow.addProperty("dljgbm", "DL001");
            flow.addProperty("lcmc", name);
            flow.addProperty("lcms", "");
            // An lcbz of "2" matches the two steps added below, and it is what the list and
            // details show as 2步骤.
            flow.addProperty("lcbz", "2");
            flow.addProperty("lrry", "Z001");
            flow.addProperty("lrryMc", "王经理");
            flow.addProperty("lrrq", lrrq);
            flow.addProperty("sfxmDm", "SF002");
            flow.addProperty("sfxmMc", "工商注册");
            // The attachment URL is built from the id, so each seeded flow gets its own file path.
            flow.add("files", files("http://files.example.com/flows/" + id + "/lct.png", "流程图.png"));
            state.table("flows").add(flow);
            String[] names = {"准备", "办理"};
            // The steps get dqbz 1 and 2 and cxbxbz "0" and "1", so storedSteps reads the seeded
            // pair as [准备:0, 办理:1].
            for (int i = 0; i < 2; i++) {
                JsonObject step = new JsonObject();
                step.addProperty("lcid", "LC" + id);
                // Each step takes another newId for its bzid, so step ids never repeat the flow's
                // id.
                step.addProperty("bzid", "BZ" + state.newId());
                step.addProperty("dqbz", i + 1);
                step.addProperty("bzmc", names[i]);
                step.addProperty("bzxx", "");
                step.addProperty("cxbxbz", String.valueOf(i));
                step.add("files", new JsonArray());
                state.table("flowSteps").add(step);
            }
            return flow;
        }
    }

    /**
     * Builds a one-entry attachment array, with fjmc holding the display name and fjcclj holding
     * the URL.
     */
    private static JsonArray files(String url, String name) {
        JsonArray files = new JsonArray();
        JsonObject file = new JsonObject();
        file.addProperty("fjmc", name);
        file.addProperty("fjcclj", url);
        files.add(file);
        return files;
    }

    /**
     * Looks the flow up by lcmc, which is why the tests build names with ProductJobsTest.unique.
     */
    static JsonObject stored(String name) {
        State state = Backend.server().state;
        synchronized (state) {
            return state.find("flows", "lcmc", name);
        }
    }

    /** The stored steps of a flow as "name:cxbxbz", in order. */
    static List<String> storedSteps(JsonObject flow) {
        State state = Backend.server().state;
        synchronized (state) {
            List<String> steps = new ArrayList<>();
            // The flow's steps are scanned once for each dqbz from 1 to 9, so the result is
            // ordered by dqbz, steps numbered outside 1 to 9 are left out, and two steps with the
            // same dqbz both appear.
            for (int dqbz = 1; dqbz <= 9; dqbz++) {
                for (JsonObject step : state.where("flowSteps", "lcid", State.text(flow, "lcid"))) {
                    if (step.get("dqbz").getAsInt() == dqbz) {
                        steps.add(State.text(step, "bzmc") + ":" + State.text(step, "cxbxbz"));
                    }
                }
            }
            return steps;
        }
    }

    /** Fills the current step of AddStepActivity and saves it. */
    static void step(AddStepActivity steps, String name, String next) {
        ((EditText) steps.findViewById(R.id.add_step_et_name)).setText(name);
        // pick chooses the given link option from add_step_tv_huanjie before the step is saved.
        ProductJobsTest.pick(steps, R.id.add_step_tv_huanjie, next);
        steps.findViewById(R.id.add_step_tv_save).performClick();
        ProductJobsTest.settle();
    }

    static ListView listView(FlowManagerActivity list) {
        // PullToRefreshListView wraps the real ListView, and getRefreshableView returns it, whose
        // adapter is what the helpers below read.
        return ((PullToRefreshListView) list.findViewById(R.id.fm_lv_flow)).getRefreshableView();
    }

    static List<String> names(FlowManagerActivity list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = listView(list).getAdapter();
        // A null adapter gives an empty list, and adapter items that are not FlowManagerBean are
        // skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof FlowManagerBean) {
                names.add(((FlowManagerBean) adapter.getItem(i)).getLcmc());
            }
        }
        return names;
    }

    static int position(FlowManagerActivity list, String name) {
        ListAdapter adapter = listView(list).getAdapter();
        // Unlike names, position does not check for a null adapter, and it throws AssertionError
        // when no row has the given name.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof FlowManagerBean && name.equals(((FlowManagerBean) adapter.getItem(i)).getLcmc())) {
                return i;
            }
        }
        throw new AssertionError("no row for " + name);
    }

    static View row(FlowManagerActivity list, String name) {
        ListView lv = listView(list);
        // getView with a null convertView builds a fresh row for that position, so its buttons can
        // be clicked without the list having laid the row out.
        return lv.getAdapter().getView(position(list, name), null, lv);
    }
}
