/*
 * Drives the task screens under Robolectric against the stub server behind Backend, and checks the
 * rules they enforce: form validation toasts, edit and assign guards, step order, which contracts
 * are offered and the overdue listing. Each test logs in, creates its own uniquely named tasks
 * through TaskKit, then taps views and reads the outcome twice: from the toast shown and from the
 * server's State. Backend.settle runs after each tap that reaches the server, so replies are
 * handled before the assertions look at screens or state. Direct reads of State take the state
 * object's lock, as stored does.
 */
package com.brivibex.caiyunguanjia.activity;

import static com.brivibex.caiyunguanjia.activity.TaskKit.check;
import static com.brivibex.caiyunguanjia.activity.TaskKit.click;
import static com.brivibex.caiyunguanjia.activity.TaskKit.executors;
import static com.brivibex.caiyunguanjia.activity.TaskKit.follow;
import static com.brivibex.caiyunguanjia.Backend.later;
import static com.brivibex.caiyunguanjia.activity.TaskKit.list;
import static com.brivibex.caiyunguanjia.activity.TaskKit.menu;
import static com.brivibex.caiyunguanjia.activity.TaskKit.newTask;
import static com.brivibex.caiyunguanjia.activity.TaskKit.newTaskForm;
import static com.brivibex.caiyunguanjia.activity.TaskKit.period;
import static com.brivibex.caiyunguanjia.activity.TaskKit.popupLabels;
import static com.brivibex.caiyunguanjia.activity.TaskKit.popupList;
import static com.brivibex.caiyunguanjia.activity.TaskKit.row;
import static com.brivibex.caiyunguanjia.activity.TaskKit.rows;
import static com.brivibex.caiyunguanjia.activity.TaskKit.search;
import static com.brivibex.caiyunguanjia.activity.TaskKit.server;
import static com.brivibex.caiyunguanjia.activity.TaskKit.text;
import static com.brivibex.caiyunguanjia.Backend.toast;
import static com.brivibex.caiyunguanjia.activity.TaskKit.type;
import static com.brivibex.caiyunguanjia.activity.TaskKit.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.TaskFollowStepBean;
import com.brivibex.caiyunguanjia.bean.TaskManagerBean;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import stubserver.State;

/** The rules and error paths the task jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {

    /** The new-task form offers the products on sale and names the first missing field; nothing is sent. */
    @Test
    public void newTaskFormOffersProductsOnSaleAndAsksForEachMissingField() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        AddTaskActivity form = newTaskForm(TaskKit.CLIENT);
        // The unique name lets the final stored lookup match only a task this test could have
        // created.
        String name = unique("缺项任务");
        // Save is tapped once per missing field, in form order, and each toast must name the first
        // field still missing, so the order of these steps follows the order of the form's checks.
        form.findViewById(R.id.add_task_tv_save).performClick();
        toast("请选择产品名称");

        form.findViewById(R.id.add_task_et_business).performClick();
        Backend.settle();
        // The products popup must contain two products on sale and leave out one that is not, so
        // this checks what the form filters as well as what it shows.
        List<String> products = popupLabels();
        assertTrue(products.contains(TaskKit.PRODUCT));
        assertTrue(products.contains("小规模代理记账"));
        assertFalse(products.contains("企业注销-简易"));
        // The row is chosen by the index of TaskKit.PRODUCT within the same label list, so the tap
        // holds whatever order the server returns.
        popupList().performItemClick(null, products.indexOf(TaskKit.PRODUCT), 0);
        // A single space is rejected as a missing name, so the form's check treats blank text as
        // empty.
        type(form, R.id.add_task_et_task_name, " ");
        later();
        form.findViewById(R.id.add_task_tv_save).performClick();
        toast("请输入任务名称");
        type(form, R.id.add_task_et_task_name, name);
        later();
        form.findViewById(R.id.add_task_tv_save).performClick();
        toast("请选择任务期限");
        // The period is filled but no executor is picked, so the last save can only fail on the
        // executor check.
        period(form, 0);
        later();
        form.findViewById(R.id.add_task_tv_save).performClick();
        toast("请至少选择一位执行人员!");
        // After settling, the form is still open and no task with this name exists, which shows
        // that no failed save sent a request.
        Backend.settle();
        assertFalse(form.isFinishing());
        assertNull(stored(name));
    }

    /** The assign, terminate and follow-up forms refuse an empty required field, and the task stays as it was. */
    @Test
    public void actionFormsRefuseAnEmptyRequiredField() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        String name = unique("空项任务");
        JsonObject task = newTask(name, 0, "U001");
        String rwuuid = State.text(task, "rwuuid");
        // The first step of hjList supplies the step id and name that the follow-up screen needs
        // in its extras.
        JsonObject first = task.getAsJsonArray("hjList").get(0).getAsJsonObject();

        // The assign form is opened with the current owner but no new owner chosen, so confirming
        // must stop at the owner check.
        FPJJTaskActivity assign = Backend.start(FPJJTaskActivity.class, new Intent().putExtra("type", "0").putExtra("rwuuid", rwuuid)
                .putExtra("fzruuid", "U001").putExtra("fzrmc", "王经理"));
        click(assign.findViewById(R.id.fpjj_qd));
        toast("请选择负责人");

        ZGZZActivity terminate = Backend.start(ZGZZActivity.class, new Intent().putExtra("rwuuid", rwuuid).putExtra("type", "2")
                .putExtra("dqhjmc", State.text(task, "dqhjmc")));
        click(terminate.findViewById(R.id.zgzz_qd));
        toast("请选择终止原因");

        TaskFollowDetailNActivity step = Backend.start(TaskFollowDetailNActivity.class, new Intent().putExtra("rwuuid", rwuuid)
                .putExtra("hjuuid", State.text(first, "hjuuid")).putExtra("hjmc", State.text(first, "hjmc"))
                .putExtra("hjxh", "1").putExtra("rwxxlx", "002").putExtra("canGenjin", true).putExtra("canBaocun", true));
        // Whitespace-only follow-up content is refused like empty content.
        type(step, R.id.hj_gjnr, "   ");
        click(step.findViewById(R.id.hj_wanchengdangqian));
        toast("请输入跟进内容");

        // The older follow-up screen reads its task, step and sequence from a serialized bean, not
        // from separate extras.
        TaskFollowStepBean bean = new TaskFollowStepBean();
        bean.setRwid(rwuuid);
        bean.setBzid(State.text(first, "hjuuid"));
        bean.setXh("1");
        TaskFollowDetailActivity older = Backend.start(TaskFollowDetailActivity.class, new Intent().putExtra("bean", bean).putExtra("is_show", true));
        type(older, R.id.fd_et_follow_content, "已电话联系");
        // Content is typed and both reminder options are tapped, yet save still asks for a
        // reminder method, so these two taps leave no method chosen.
        older.findViewById(R.id.fd_rl_znx).performClick();
        older.findViewById(R.id.fd_rl_app).performClick();
        older.findViewById(R.id.fd_tv_save).performClick();
        toast("请选择提醒方式");

        // Every refused form must leave the server untouched: same owner as when created, same
        // blzt and step number, and no notes stored for the task.
        Backend.settle();
        JsonObject after = server("tasks", "rwuuid", rwuuid);
        assertEquals("U001", State.text(after, "fzruuid"));
        assertEquals("006", State.text(after, "blzt"));
        assertEquals("1", State.text(after, "dqhjxh"));
        State state = Backend.server().state;
        synchronized (state) {
            assertTrue(state.where("taskNotes", "rwuuid", rwuuid).isEmpty());
        }
    }

    /**
     * Staff see the tasks they take part in; only the initiator or the entry person may edit; a terminated task can
     * be neither assigned nor edited.
     */
    @Test
    public void listShowsOwnTasksToStaffAndGuardsEditAndAssign() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        String prefix = unique("权限任务");
        // One task is owned by U002 and one by U001 under the same prefix, so a search by prefix
        // tells apart what the staff account sees from what the manager sees.
        JsonObject theirs = newTask(prefix + "-李", 0, "U002");
        newTask(prefix + "-王", 0, "U001");

        Backend.login(Backend.STAFF, Backend.STAFF_PASSWORD);
        TaskManagerActivity staffList = list("000");
        search(staffList, prefix);
        // Only one of the two tasks is listed for the staff account.
        assertEquals(1, rows(staffList).size());
        check(staffList, prefix + "-李");
        // menu returns null when the entry is refused, and the toast gives the reason.
        assertNull(menu(staffList, R.id.task_menu_tv_edit));
        toast("无编辑权限");

        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        ZGZZActivity terminate = Backend.start(ZGZZActivity.class, new Intent().putExtra("rwuuid", State.text(theirs, "rwuuid"))
                .putExtra("type", "2").putExtra("dqhjmc", State.text(theirs, "dqhjmc")));
        click(terminate.findViewById(R.id.zgzz_choosetype));
        // The fifth reason in the popup is picked, and the server records it as zgyy 099.
        popupList().performItemClick(null, 4, 0);
        click(terminate.findViewById(R.id.zgzz_qd));
        Backend.settle();
        toast("任务终止成功");
        assertEquals("099", State.text(server("tasks", "rwuuid", State.text(theirs, "rwuuid")), "zgyy"));

        TaskManagerActivity list = list("000");
        search(list, prefix);
        // The manager still lists both tasks, the terminated one included, and its assign and edit
        // entries are then refused with state-specific toasts.
        assertEquals(2, rows(list).size());
        check(list, prefix + "-李");
        assertNull(menu(list, R.id.task_menu_tv_fenpei));
        toast("当前任务状态无法分配");
        assertNull(menu(list, R.id.task_menu_tv_edit));
        toast("当前任务状态无法编辑");
    }

    /** A later step takes notes but cannot be finished before its turn; a note starts a task that had not started. */
    @Test
    public void laterStepTakesNotesButCannotBeFinished() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        String name = unique("后续环节任务");
        newTask(name, 0, "U001");
        TaskFollowActivity follow = follow(Backend.MANAGER, Backend.MANAGER_PASSWORD, name);
        ((ListView) follow.findViewById(R.id.tf_lv_listview)).performItemClick(null, 1, 0);
        Intent started = Shadows.shadowOf(follow).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("canGenjin", false));
        // The list passes canGenjin true but canBaocun false for a later step; the default given
        // here is the opposite of the expected value, so a missing extra fails both checks.
        assertFalse(started.getBooleanExtra("canBaocun", true));

        TaskFollowDetailNActivity step = Backend.start(TaskFollowDetailNActivity.class, started);
        assertEquals("领取执照", text(step, R.id.hj_mc));
        // On the step screen, save-note is visible while finish-current is not shown, so only a
        // note can be recorded.
        assertEquals(View.VISIBLE, step.findViewById(R.id.hj_baocun).getVisibility());
        assertFalse(step.findViewById(R.id.hj_wanchengdangqian).isShown());
        type(step, R.id.hj_gjnr, "提前预约领照");
        click(step.findViewById(R.id.hj_baocun));
        Backend.settle();
        toast("保存成功");
        JsonObject task = server("tasks", "rwmc", name);
        // After the note, the current step stays 1 while blzt moves to 002.
        assertEquals("1", State.text(task, "dqhjxh"));
        assertEquals("002", State.text(task, "blzt"));
    }

    /** A contract is offered to a client's new task until a task has been generated from it. */
    @Test
    public void contractIsOfferedUntilItHasATask() throws Exception {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // TaskKit.contract creates a contract and returns its code, and the popup label joins that
        // code and the product name with a space.
        String htbm = TaskKit.contract();
        String label = htbm + " 小规模代理记账";
        AddTaskActivity form = newTaskForm(TaskKit.CLIENT);
        assertTrue(contracts(form).contains(label));
        popupList().performItemClick(null, popupLabels().indexOf(label), 0);
        // Picking the contract fills both the product and the contract fields of the form.
        assertEquals("小规模代理记账", text(form, R.id.add_task_et_business));
        assertEquals(label, text(form, R.id.add_task_et_contract_name));
        period(form, 0);
        executors(form, "U001");
        form.findViewById(R.id.add_task_tv_save).performClick();
        Backend.settle();
        toast("添加任务成功");
        // The saved task carries the contract code as htbh, which is what stops the contract from
        // being offered again.
        assertNotNull(server("tasks", "htbh", htbm));

        assertFalse(contracts(newTaskForm(TaskKit.CLIENT)).contains(label));
    }

    /** A task whose end date has passed unfinished shows under the Home tab's 超期任务 card (the list's tab 099). */
    @Test
    public void overdueTaskShowsUnderTheOverdueCard() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        String prefix = unique("超期任务");
        // The two tasks differ only in the second argument, 1 against 0, and only the one made
        // with 1 appears in the overdue list.
        newTask(prefix + "-旧", 1, "U001");
        newTask(prefix + "-新", 0, "U001");
        // login returns the Intent used to start MainActivity, so the home screen opens with the
        // logged-in session.
        MainActivity main = Backend.start(MainActivity.class, Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD));
        main.findViewById(R.id.home_renwu_click).performClick();
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        // The home card opens the task list with status 099 instead of listing anything itself.
        assertEquals("099", started.getStringExtra("status"));
        TaskManagerActivity list = Backend.start(TaskManagerActivity.class, started);
        search(list, prefix);
        List<TaskManagerBean> rows = rows(list);
        assertEquals(1, rows.size());
        assertEquals(prefix + "-旧", rows.get(0).getTaskName());
        // The overdue row keeps blzt 006, so overdue is judged from the end date, not from a
        // separate status.
        assertEquals("006", rows.get(0).getBlzt());
        assertNotNull(row(list, prefix + "-旧"));
    }

    // ---- helpers ----

    /** Taps the contract field of a new-task form: the contracts it offers (none when it only toasts). */
    private static List<String> contracts(AddTaskActivity form) {
        form.findViewById(R.id.add_task_et_contract_name).performClick();
        Backend.settle();
        try {
            return popupLabels();
        } catch (AssertionError none) {
            toast("未获取到符合条件的合同");
            return java.util.Collections.emptyList();
        }
    }

    /**
     * Reads the task with this rwmc under the state's lock; the tests expect null when none was
     * stored.
     */
    private static JsonObject stored(String name) {
        State state = Backend.server().state;
        synchronized (state) {
            return state.find("tasks", "rwmc", name);
        }
    }
}
