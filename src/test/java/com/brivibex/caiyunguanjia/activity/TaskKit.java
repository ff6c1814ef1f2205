package com.brivibex.caiyunguanjia.activity;

import static com.brivibex.caiyunguanjia.Backend.later;
import static com.brivibex.caiyunguanjia.Backend.toast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.ClientBean;
import com.brivibex.caiyunguanjia.bean.ContactsBean;
import com.brivibex.caiyunguanjia.bean.TaskManagerBean;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import stubserver.State;

/** Test helpers of the tasks area: the new-task form, the task list, the pickers and the server's task rows. */
public class TaskKit {

    /** The seeded client tasks are created for (北京星辰科技有限公司). */
    static final String CLIENT = "KH001";
    /** A product with two steps (核名, 领取执照). */
    static final String PRODUCT = "内资注册-标准";

    static String unique(String name) {
        return name + System.nanoTime();
    }

    /** A click, then the main looper runs, as between two taps (ButterKnife enables its clicks again on the next loop). */
    static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** What FragmentClient's swipe item 任务 starts: the new-task form for one client. */
    static AddTaskActivity newTaskForm(String khbm) {
        JsonObject client = server("clients", "khbm", khbm);
        ClientBean bean = new ClientBean();
        bean.setId(State.text(client, "id"));
        bean.setKhbm(khbm);
        bean.setBmdm(State.text(client, "bmdm"));
        bean.setGsmc(State.text(client, "gsmc"));
        bean.setUuid(State.text(client, "uuid"));
        return Backend.start(AddTaskActivity.class, new Intent().putExtra("client_ben", bean).putExtra("type", "0"));
    }

    /**
     * Creates a task for the seeded client through the new-task form, as the logged-in user: the product, the name,
     * a period of one day that ends yearsBack years ago, the person in charge (owner, a user id) who is also its
     * executor; returns the stored row.
     */
    static JsonObject newTask(String name, int yearsBack, String owner) {
        AddTaskActivity form = newTaskForm(CLIENT);
        pick(form, R.id.add_task_et_business, PRODUCT);
        type(form, R.id.add_task_et_task_name, name);
        period(form, yearsBack);
        person(form, R.id.add_task_tv_fzr, owner);
        executors(form, owner);
        form.findViewById(R.id.add_task_tv_save).performClick();
        Backend.settle();
        toast("添加任务成功");
        return server("tasks", "rwmc", name);
    }

    /** Taps a field that loads a list and opens its popup, then picks the row with this text. */
    static void pick(Activity activity, int field, String label) {
        activity.findViewById(field).performClick();
        Backend.settle();
        ListView list = popupList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(popupLabel(list, i))) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no " + label + " in the popup");
    }

    /** The rows the popup list now showing holds. */
    static List<String> popupLabels() {
        ListView list = popupList();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(popupLabel(list, i));
        }
        return labels;
    }

    private static String popupLabel(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return row instanceof TextView ? ((TextView) row).getText().toString() : firstText(row);
    }

    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((android.view.ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /** The list of the CommonPopwindow now showing. */
    static ListView popupList() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View list = windows.getRootView(name).findViewById(R.id.pop_common_list);
            if (list != null && list.isShown()) {
                return (ListView) list;
            }
        }
        throw new AssertionError("no popup list shown");
    }

    /** Picks a one-day period on the form's date dialog, yearsBack years before today. */
    static void period(AddTaskActivity form, int yearsBack) {
        form.findViewById(R.id.add_task_tv_time).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        wheelBack(dates, yearsBack);
        dates.findViewById(R.id.dialog_xftj_date_tv_end).performClick();
        dates.findViewById(R.id.date_btn_ok).performClick();
    }

    /** Turns a date dialog's year wheel back by some years, as a finger would. */
    static void wheelBack(Dialog dates, int years) {
        if (years == 0) {
            return;
        }
        NumberPicker wheel = dates.findViewById(R.id.xftj_number_year);
        int old = wheel.getValue();
        wheel.setValue(old - years);
        Shadows.shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, old - years);
    }

    /** Taps a person field and hands back what ContactsBookActivity returns for one tapped colleague. */
    static void person(Activity activity, int field, String userId) {
        click(activity.findViewById(field));
        Intent pick = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        if (!ContactsBookActivity.class.getName().equals(pick.getComponent().getClassName())) {
            throw new AssertionError("not the address book: " + pick);
        }
        JsonObject user = server("users", "id", userId);
        Intent picked = new Intent().putExtra("zydm", State.text(user, "zydm")).putExtra("zymc", State.text(user, "name"))
                .putExtra("zyid", userId).putExtra("bmuuid", "").putExtra("bmdm", State.text(user, "bmdm"));
        Shadows.shadowOf(activity).receiveResult(pick, 0, picked);
    }

    /** Taps 新增执行人 and hands back the address book's multi-pick ("more") of these users. */
    static void executors(AddTaskActivity form, String... userIds) {
        form.findViewById(R.id.add_task_rl_add).performClick();
        Intent pick = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
        ArrayList<ContactsBean> chosen = new ArrayList<>();
        for (String id : userIds) {
            JsonObject user = server("users", "id", id);
            ContactsBean bean = new ContactsBean();
            bean.setId(id);
            bean.setZYXM(State.text(user, "name"));
            bean.setZYDM(State.text(user, "zydm"));
            chosen.add(bean);
        }
        Shadows.shadowOf(form).receiveResult(pick, 0, new Intent().putExtra("more", chosen));
    }

    /** The task list as the Home tab opens it, with this status. */
    static TaskManagerActivity list(String status) {
        return Backend.start(TaskManagerActivity.class, new Intent().putExtra("status", status));
    }

    static void search(TaskManagerActivity list, String text) {
        type(list, R.id.task_et_search, text);
        later();
        list.findViewById(R.id.task_tv_search).performClick();
        Backend.settle();
    }

    static ListView listView(TaskManagerActivity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.task_listview)).getRefreshableView();
    }

    /** The rows the task list holds, in order. */
    static List<TaskManagerBean> rows(TaskManagerActivity list) {
        ListAdapter adapter = listView(list).getAdapter();
        List<TaskManagerBean> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof TaskManagerBean) {
                rows.add((TaskManagerBean) adapter.getItem(i));
            }
        }
        return rows;
    }

    static TaskManagerBean row(TaskManagerActivity list, String name) {
        for (TaskManagerBean row : rows(list)) {
            if (name.equals(row.getTaskName())) {
                return row;
            }
        }
        return null;
    }

    /** Ticks a row's check box, as a tap on the drawn row does. */
    static void check(TaskManagerActivity list, String name) {
        List<TaskManagerBean> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (name.equals(rows.get(i).getTaskName())) {
                ListView view = listView(list);
                // the list's first position is the pull-to-refresh header
                View row = view.getAdapter().getView(i + view.getHeaderViewsCount(), null, view);
                row.findViewById(R.id.item_task_manager_rl_check).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Opens the list's menu and taps one of its items; returns what that started (or null). */
    static Intent menu(TaskManagerActivity list, int item) {
        Shadows.shadowOf(list).clearNextStartedActivities();
        list.findViewById(R.id.task_img_menu).performClick();
        list.findViewById(item).performClick();
        return Shadows.shadowOf(list).getNextStartedActivity();
    }

    /** Taps a row of the list and opens the follow-up screen it starts. */
    static TaskFollowActivity open(TaskManagerActivity list, String name) {
        List<TaskManagerBean> rows = rows(list);
        ListView view = listView(list);
        for (int i = 0; i < rows.size(); i++) {
            if (name.equals(rows.get(i).getTaskName())) {
                view.performItemClick(null, i + view.getHeaderViewsCount(), 0);
                return Backend.start(TaskFollowActivity.class, Shadows.shadowOf(list).getNextStartedActivity());
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Logs in as someone and opens a task from the 全部 tab of the list. */
    static TaskFollowActivity follow(String account, String password, String name) {
        Backend.login(account, password);
        TaskManagerActivity list = list("000");
        search(list, name);
        return open(list, name);
    }

    /** Pulls the list down (true) or up (false), as the pull-to-refresh view reports a finished pull. */
    static void pull(TaskManagerActivity list, boolean down) {
        Backend.pull(list.findViewById(R.id.task_listview), down);
    }

    /** Hands what a finished screen set as its result back to the screen that started it. */
    static void deliver(Activity caller, Intent started, Activity finished) {
        Shadows.shadowOf(caller).receiveResult(started, Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
        Backend.settle();
    }

    /**
     * A contract of the seeded client, as the contract form saves it (addContract, audited on save): its product is
     * 小规模代理记账, which has no steps of its own; returns the contract code.
     */
    static String contract() throws Exception {
        String htbm = unique("HT");
        Map<String, String> form = new HashMap<>();
        form.put("zydm", Global.global_zydm);
        form.put("zyuuid", Global.global_zyuuid);
        form.put("dljgbm", Global.global_dljgbm);
        form.put("dljguuid", Global.global_dljguuid);
        form.put("htbm", htbm);
        form.put("xqzt", "0");
        form.put("autoaudit", "1");
        form.put("khbm", CLIENT);
        form.put("cpuuid", "CP0002");
        form.put("cpmc", "小规模代理记账");
        form.put("zje", "1200");
        form.put("timestamp", String.valueOf(System.currentTimeMillis()));
        String sign = SignToken.createSign(form, true, "token=" + Global.global_token + "&");
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            body.add(field.getKey(), field.getValue());
        }
        body.add("appkey", Global.global_appkey).add("sign", sign);
        try (Response response = Global.mOkHttpClient.newCall(new Request.Builder().url(Constant.addContractUrl)
                .post(body.build()).build()).execute()) {
            if (!response.body().string().contains("创建成功")) {
                throw new AssertionError("contract not saved");
            }
        }
        return htbm;
    }

    /** A row of the server's state, read under its lock (a copy). */
    static JsonObject server(String table, String field, String value) {
        State state = Backend.server().state;
        synchronized (state) {
            JsonObject row = state.find(table, field, value);
            if (row == null) {
                throw new AssertionError("no " + table + " row with " + field + " " + value);
            }
            return row.deepCopy();
        }
    }
}
