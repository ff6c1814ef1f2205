/*
 * Robolectric tests walk the tasks area against the stub server: creating tasks from a client or a
 * contract, listing and filtering them, and then assigning, editing, handing over, suspending,
 * terminating, returning and following up their steps. Most tests log in as the manager and seed a
 * task through TaskKit.newTask under a name made unique with System.nanoTime, so a search finds
 * only that test's task. Screens are opened with Backend.start, and a finished screen's result is
 * handed back to its caller with TaskKit.deliver. Server checks read a deep copy of one row
 * through TaskKit.server. handOver and reason hold the menu flows that several tests share.
 */
package com.brivibex.caiyunguanjia.activity;

import static com.brivibex.caiyunguanjia.activity.TaskKit.check;
import static com.brivibex.caiyunguanjia.activity.TaskKit.click;
import static com.brivibex.caiyunguanjia.activity.TaskKit.deliver;
import static com.brivibex.caiyunguanjia.activity.TaskKit.executors;
import static com.brivibex.caiyunguanjia.activity.TaskKit.follow;
import static com.brivibex.caiyunguanjia.Backend.later;
import static com.brivibex.caiyunguanjia.activity.TaskKit.list;
import static com.brivibex.caiyunguanjia.activity.TaskKit.menu;
import static com.brivibex.caiyunguanjia.activity.TaskKit.newTask;
import static com.brivibex.caiyunguanjia.activity.TaskKit.newTaskForm;
import static com.brivibex.caiyunguanjia.activity.TaskKit.period;
import static com.brivibex.caiyunguanjia.activity.TaskKit.person;
import static com.brivibex.caiyunguanjia.activity.TaskKit.pick;
import static com.brivibex.caiyunguanjia.activity.TaskKit.pull;
import static com.brivibex.caiyunguanjia.activity.TaskKit.row;
import static com.brivibex.caiyunguanjia.activity.TaskKit.rows;
import static com.brivibex.caiyunguanjia.activity.TaskKit.search;
import static com.brivibex.caiyunguanjia.activity.TaskKit.server;
import static com.brivibex.caiyunguanjia.activity.TaskKit.text;
import static com.brivibex.caiyunguanjia.Backend.toast;
import static com.brivibex.caiyunguanjia.activity.TaskKit.type;
import static com.brivibex.caiyunguanjia.activity.TaskKit.unique;
import static com.brivibex.caiyunguanjia.activity.TaskKit.wheelBack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.ContractListItemBean;
import com.brivibex.caiyunguanjia.bean.FJBean;
import com.brivibex.caiyunguanjia.bean.TaskFollowStepBean;
import com.brivibex.caiyunguanjia.bean.TaskFollowStepItemBean;
import com.brivibex.caiyunguanjia.bean.TaskManagerBean;
import com.brivibex.caiyunguanjia.util.OSSConfigure;
import com.brivibex.caiyunguanjia.view.CheckPhoto.Bimp;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.State;

/** The jobs of the tasks area, each as the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    /** The Home tab's status row opens the list; name search, status tabs, dates and paging narrow it. */
    @Test
    public void taskListFromHomeSearchesFiltersAndPages() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // Eleven tasks with one prefix, one more than the first page holds: the search shows 10,
        // and a pull up brings the 11th.
        String prefix = unique("列表任务");
        for (int i = 1; i <= 11; i++) {
            newTask(prefix + "-" + i, 0, "U001");
        }
        // The second login is made for the Intent it returns, which MainActivity is started with.
        MainActivity main = Backend.start(MainActivity.class, Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD));
        // The home status row starts the list with status "006", and the test opens the list with
        // that very Intent.
        main.findViewById(R.id.home_rl_wks).performClick();
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("006", started.getStringExtra("status"));
        TaskManagerActivity list = Backend.start(TaskManagerActivity.class, started);

        search(list, prefix);
        assertEquals(10, rows(list).size());
        // false means a pull up, which loads the next page.
        pull(list, false);
        assertEquals(11, rows(list).size());
        // Rows from both pages carry the prefix, status "006" and the seeded client.
        for (TaskManagerBean row : rows(list)) {
            assertTrue(row.getTaskName().startsWith(prefix));
            assertEquals("006", row.getBlzt());
            assertEquals("北京星辰科技有限公司", row.getTaskCompanyName());
        }
        // The finish tab holds none of these tasks, so the empty view shows. Going back to the all
        // tab reloads and gives 10, the first page only, not the 11 loaded before.
        list.findViewById(R.id.task_tv_finish).performClick();
        Backend.settle();
        assertEquals(0, rows(list).size());
        assertEquals(View.VISIBLE, list.findViewById(R.id.rl_not_data).getVisibility());
        list.findViewById(R.id.task_tv_all).performClick();
        Backend.settle();
        assertEquals(10, rows(list).size());

        // 按月选择：本月创建的在，去年同月的没有
        list.findViewById(R.id.task_manager_rl_date).performClick();
        // OK with the wheels untouched picks the current month, shown as yyyy-MM.
        ShadowDialog.getLatestDialog().findViewById(R.id.date_btn_ok).performClick();
        Backend.settle();
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), text(list, R.id.task_tv_time));
        assertEquals(10, rows(list).size());
        later();
        list.findViewById(R.id.task_manager_rl_date).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        // The year goes back one, giving the same month last year, where no task of this run
        // falls.
        wheelBack(dates, 1);
        dates.findViewById(R.id.date_btn_ok).performClick();
        Backend.settle();
        assertEquals(0, rows(list).size());

        // 按日：结束点开后不动，即今天到今天
        later();
        list.findViewById(R.id.task_manager_rl_date).performClick();
        dates = ShadowDialog.getLatestDialog();
        // Day mode, with the end label tapped but not moved, makes both ends today; the list then
        // holds the first page of 10 again.
        dates.findViewById(R.id.dialog_xftj_rl_date_change).performClick();
        dates.findViewById(R.id.dialog_xftj_date_tv_end).performClick();
        dates.findViewById(R.id.date_btn_ok).performClick();
        Backend.settle();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today + "~" + today, text(list, R.id.task_tv_time));
        assertEquals(10, rows(list).size());
    }

    /** Assigning a task from the list makes the picked colleague its person in charge. */
    @Test
    public void assignFromTheListChangesThePersonInCharge() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        String name = unique("分配任务");
        newTask(name, 0, "U001");
        // The "000" list is the tab TaskKit.follow calls 全部.
        TaskManagerActivity list = list("000");
        search(list, name);
        check(list, name);
        // menu clears earlier starts and returns what the assign item started: type "0" plus the
        // current person in charge's name.
        Intent started = menu(list, R.id.task_menu_tv_fenpei);
        assertEquals("0", started.getStringExtra("type"));
        assertEquals("王经理", started.getStringExtra("fzrmc"));

        FPJJTaskActivity assign = Backend.start(FPJJTaskActivity.class, started);
        assertEquals("分配任务", text(assign, R.id.fpjj_tv_title));
        // person hands back the address book's pick of U002, and the field shows that user's name.
        person(assign, R.id.fp_choose_click, "U002");
        assertEquals("李会计", text(assign, R.id.fp_choose_click));
        type(assign, R.id.fpjj_sm, "请尽快办理");
        click(assign.findViewById(R.id.fpjj_qd));
        Backend.settle();
        toast("分配成功");
        // deliver returns the assign screen's result to the list. After that the row shows the new
        // person and the server's fzruuid is U002.
        deliver(list, started, assign);
        assertEquals("李会计", row(list, name).getTaskUserName());
        assertEquals("U002", State.text(server("tasks", "rwmc", name), "fzruuid"));
    }

    /** The initiator edits a task from the list; the list shows it changed. */
    @Test
    public void editFromTheListShowsTheChangedTask() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        String name = unique("编辑任务");
        newTask(name, 0, "U001");
        TaskManagerActivity list = list("000");
        search(list, name);
        check(list, name);
        Intent started = menu(list, R.id.task_menu_tv_edit);
        // Type "2" opens the form as an edit, filled with the task's name, product and period; a
        // task seeded with yearsBack 0 has today~today.
        assertEquals("2", started.getStringExtra("type"));

        AddTaskActivity form = Backend.start(AddTaskActivity.class, started);
        assertEquals(name, ((EditText) form.findViewById(R.id.add_task_et_task_name)).getText().toString());
        assertEquals(TaskKit.PRODUCT, text(form, R.id.add_task_et_business));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today + "~" + today, text(form, R.id.add_task_tv_time));
        type(form, R.id.add_task_et_task_name, name + "改");
        // Tapping add_task_rl_zy before saving makes the saved task's urgency status "002", as
        // asserted below.
        form.findViewById(R.id.add_task_rl_zy).performClick();
        form.findViewById(R.id.add_task_tv_save).performClick();
        Backend.settle();
        toast("编辑任务成功");
        deliver(list, started, form);
        assertNotNull(row(list, name + "改"));
        assertEquals("002", row(list, name + "改").getTaskUrgencyStatus());
        // row returns null for a name no row has, so the old name is gone rather than duplicated.
        assertNull(row(list, name));
    }

    /** A new task for a client, with its product, people, urgency and period, shows in the task list. */
    @Test
    public void newTaskFromClientShowsInTheList() throws Exception {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // The form for a client starts with the logged-in manager as both person in charge and
        // initiator.
        AddTaskActivity form = newTaskForm(TaskKit.CLIENT);
        assertEquals("王经理", text(form, R.id.add_task_tv_fzr));
        assertEquals("王经理", text(form, R.id.add_task_tv_fqr));
        // The add-product row starts ProductManagementActivity; the test only checks the start and
        // does not return a result.
        form.findViewById(R.id.add_flow_rl_add).performClick();
        assertEquals(ProductManagementActivity.class.getName(),
                Shadows.shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        // Picking the product fills the task name with the product name plus "任务"; the test then
        // types its own unique name.
        pick(form, R.id.add_task_et_business, TaskKit.PRODUCT);
        assertEquals(TaskKit.PRODUCT + "任务", ((EditText) form.findViewById(R.id.add_task_et_task_name)).getText().toString());
        String name = unique("新任务");
        type(form, R.id.add_task_et_task_name, name);
        person(form, R.id.add_task_tv_fzr, "U002");
        assertEquals("李会计", text(form, R.id.add_task_tv_fzr));
        // Tapping add_task_rl_jj gives the urgency status "003" that the list row shows later.
        form.findViewById(R.id.add_task_rl_jj).performClick();
        period(form, 0);
        executors(form, "U001", "U002");
        type(form, R.id.add_task_et_tbsx, "加急办理");
        // 两张照片（相册交回的选择），保存时先由 UpdateOss 传到对象存储
        Bimp.tempSelectBitmap.add(LeadJobsTest.photo());
        Bimp.tempSelectBitmap.add(LeadJobsTest.photo());
        form.findViewById(R.id.add_task_tv_save).performClick();
        // awaitFrames keeps running until the success toast appears, instead of a single settle.
        Backend.awaitFrames(() -> "添加任务成功".equals(Backend.lastToast()));
        assertTrue(form.isFinishing());

        JsonObject task = server("tasks", "rwmc", name);
        assertEquals("北京星辰科技有限公司", State.text(task, "khmc"));
        // Executors are stored as ids joined by commas, in the order they were picked.
        assertEquals("U001,U002", State.text(task, "zxruuid"));
        assertEquals("加急办理", State.text(task, "rwbzxx"));
        TaskManagerActivity list = list("000");
        search(list, name);
        TaskManagerBean row = row(list, name);
        assertEquals("李会计", row.getTaskUserName());
        assertEquals("003", row.getTaskUrgencyStatus());
        assertEquals("006", row.getBlzt());
        // 附件：两个文件都在对象存储里
        ListAdapter files = ((ListView) TaskKit.open(list, name).findViewById(R.id.include_listview_fj)).getAdapter();
        assertEquals(2, files.getCount());
        for (int i = 0; i < 2; i++) {
            String url = ((FJBean) files.getItem(i)).getFileUrl();
            // A file URL is accessUrl, then "/", then the object key, so the key starts at
            // accessUrl.length() + 1: for accessUrl "A" and URL "A/k" the key is "k".
            assertNotNull(server("ossObjects", "key", url.substring(OSSConfigure.accessUrl.length() + 1)));
        }
    }

    /** A task started from a contract takes the contract's product and code and its client. */
    @Test
    public void newTaskFromContractTakesItsProductAndClient() throws Exception {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        // contract() saves a contract through the HTTP API; its stored row then fills the bean
        // that a contract list item would pass.
        JsonObject contract = server("contracts", "HTBM", TaskKit.contract());
        ContractListItemBean bean = new ContractListItemBean();
        bean.setHTBM(State.text(contract, "HTBM"));
        bean.setContractSubject(State.text(contract, "SFXM_MC"));
        bean.setSFXM_DM(State.text(contract, "SFXM_DM"));
        bean.setCompanyName(State.text(contract, "YHMC"));
        // Type "1" with a ContractBean opens the form with the contract's product, its code and a
        // name of the product plus "任务".
        AddTaskActivity form = Backend.start(AddTaskActivity.class, new Intent().putExtra("ContractBean", bean).putExtra("type", "1"));
        assertEquals(State.text(contract, "SFXM_MC"), text(form, R.id.add_task_et_business));
        assertEquals(State.text(contract, "HTBM"), text(form, R.id.add_task_et_contract_name));
        String name = ((EditText) form.findViewById(R.id.add_task_et_task_name)).getText().toString();
        assertEquals(State.text(contract, "SFXM_MC") + "任务", name);

        period(form, 0);
        executors(form, "U001");
        form.findViewById(R.id.add_task_tv_save).performClick();
        Backend.settle();
        toast("添加任务成功");
        // The task is found by htbh, the contract code; its client name comes from YHMC and its
        // product id from SFXM_DM.
        JsonObject task = server("tasks", "htbh", State.text(contract, "HTBM"));
        assertEquals(State.text(contract, "YHMC"), State.text(task, "khmc"));
        assertEquals(State.text(contract, "SFXM_DM"), State.text(task, "cpuuid"));
        // 产品没有环节：任务只有一个以产品命名的环节
        assertEquals(1, task.getAsJsonArray("hjList").size());
        assertEquals("小规模代理记账", State.text(task.getAsJsonArray("hjList").get(0).getAsJsonObject(), "hjmc"));
        TaskManagerActivity list = list("000");
        search(list, name);
        // The name is derived from the product and is not unique, so earlier runs can add more
        // rows; only at least one is required.
        assertTrue(rows(list).size() >= 1);
    }

    /** The person in charge hands a task over; he can withdraw it, and the receiver confirms it. */
    @Test
    public void handOverIsConfirmedByTheReceiver() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        String name = unique("交接任务");
        newTask(name, 0, "U001");
        TaskFollowActivity follow = follow(Backend.MANAGER, Backend.MANAGER_PASSWORD, name);
        assertEquals(name, text(follow, R.id.include_tf_tv_task_name));
        assertEquals("北京星辰科技有限公司", text(follow, R.id.include_tf_tv_khmc));
        assertEquals("未开始", text(follow, R.id.item_task_manager_tv_zt));
        // After a hand-over the withdraw item shows. Withdrawing clears dqjjr on the server, and a
        // second hand-over leaves the receiver something to confirm.
        handOver(follow);
        assertEquals(View.VISIBLE, follow.findViewById(R.id.pc_menu_tv_chehui_show).getVisibility());
        click(follow.findViewById(R.id.pc_img_menu));
        click(follow.findViewById(R.id.pc_menu_tv_chehui_click));
        Backend.settle();
        assertEquals("", State.text(server("tasks", "rwmc", name), "dqjjr"));
        handOver(follow);

        // The receiver, logged in as staff, sees the receiver item. Confirming makes U002 the
        // person in charge, and the list shows the new name.
        TaskFollowActivity receiver = follow(Backend.STAFF, Backend.STAFF_PASSWORD, name);
        assertEquals(View.VISIBLE, receiver.findViewById(R.id.pc_menu_tv_jjr_show).getVisibility());
        click(receiver.findViewById(R.id.pc_img_menu));
        click(receiver.findViewById(R.id.pc_menu_tv_queren_click));
        Backend.settle();
        assertEquals("U002", State.text(server("tasks", "rwmc", name), "fzruuid"));
        TaskManagerActivity list = list("000");
        search(list, name);
        assertEquals("李会计", row(list, name).getTaskUserName());
    }

    /** Suspending, cancelling the suspension and terminating move the task between the list's tabs. */
    @Test
    public void suspendResumeAndTerminateMoveTheTask() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        String name = unique("暂挂任务");
        newTask(name, 0, "U001");
        TaskFollowActivity follow = follow(Backend.MANAGER, Backend.MANAGER_PASSWORD, name);
        // reason picks the first reason row. Once suspended, the task appears in the "005" list.
        reason(follow, R.id.pc_menu_tv_zangua_showclick, "暂挂任务", "任务暂挂成功");
        assertEquals("暂挂中", text(follow, R.id.item_task_manager_tv_zt));
        TaskManagerActivity suspended = list("005");
        search(suspended, name);
        assertNotNull(row(suspended, name));

        // The cancel-suspension item shows only while suspended, and cancelling restores the
        // status label 未开始.
        assertEquals(View.VISIBLE, follow.findViewById(R.id.pc_menu_tv_quxiaozangua_showclick).getVisibility());
        click(follow.findViewById(R.id.pc_img_menu));
        click(follow.findViewById(R.id.pc_menu_tv_quxiaozangua_showclick));
        Backend.settle();
        assertEquals("未开始", text(follow, R.id.item_task_manager_tv_zt));

        // After terminating, the menu icon is GONE, so no further action is offered. The task
        // appears in the "003" list, and the stored zgyy is "001", from the first reason row
        // picked.
        reason(follow, R.id.pc_menu_tv_zhongzhi_click, "终止任务", "任务终止成功");
        assertEquals("已终止", text(follow, R.id.item_task_manager_tv_zt));
        assertEquals(View.GONE, follow.findViewById(R.id.pc_img_menu).getVisibility());
        TaskManagerActivity terminated = list("003");
        search(terminated, name);
        assertNotNull(row(terminated, name));
        assertEquals("001", State.text(server("tasks", "rwmc", name), "zgyy"));
    }

    /** The person in charge returns a task with a reason; the initiator confirms and has it back. */
    @Test
    public void returnedTaskGoesBackToTheInitiator() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        String name = unique("退回任务");
        // The manager creates a task with U002 as person in charge; the staff user, as that
        // person, returns it and then sees the withdraw item.
        newTask(name, 0, "U002");
        TaskFollowActivity owner = follow(Backend.STAFF, Backend.STAFF_PASSWORD, name);
        reason(owner, R.id.pc_menu_tv_tuihui_click, "退回任务", "任务退回成功");
        assertEquals(View.VISIBLE, owner.findViewById(R.id.pc_menu_tv_chehui_show).getVisibility());

        // The initiator confirms the return from the same menu, and the server puts U001 and its
        // name back as person in charge.
        TaskFollowActivity initiator = follow(Backend.MANAGER, Backend.MANAGER_PASSWORD, name);
        click(initiator.findViewById(R.id.pc_img_menu));
        click(initiator.findViewById(R.id.pc_menu_tv_queren_click));
        Backend.settle();
        JsonObject task = server("tasks", "rwmc", name);
        assertEquals("U001", State.text(task, "fzruuid"));
        assertEquals("王经理", State.text(task, "fzrmc"));
    }

    /** A step's follow-up keeps its notes; finishing the step makes the next one current. */
    @Test
    public void stepFollowUpSavesNotesAndFinishesTheStep() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        String name = unique("环节任务");
        newTask(name, 0, "U001");
        TaskFollowActivity follow = follow(Backend.MANAGER, Backend.MANAGER_PASSWORD, name);
        ListView steps = follow.findViewById(R.id.tf_lv_listview);
        // PRODUCT has two steps, so the step list holds two rows; tapping the first starts the
        // step screen with canBaocun true.
        assertEquals(2, steps.getAdapter().getCount());
        steps.performItemClick(null, 0, 0);
        Intent started = Shadows.shadowOf(follow).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("canBaocun", false));
        TaskFollowDetailNActivity step = Backend.start(TaskFollowDetailNActivity.class, started);
        assertEquals("核名", text(step, R.id.hj_mc));

        type(step, R.id.hj_gjnr, "已提交核名申请");
        // Removing the session for the current appkey makes the next request fail, so finishing
        // shows the failure toast. A new login restores the session before saving.
        Backend.server().state.sessions.remove(Global.global_appkey);
        click(step.findViewById(R.id.hj_wanchengdangqian));
        Backend.awaitFrames(() -> "保存任务环节失败".equals(Backend.lastToast()));
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        click(step.findViewById(R.id.hj_baocun));
        Backend.settle();
        toast("保存成功");
        ListView notes = step.findViewById(R.id.hj_lv);
        // The note list holds one entry after the save, so the failed finish added no note.
        assertEquals(1, notes.getAdapter().getCount());
        type(step, R.id.hj_gjnr, "核名通过");
        click(step.findViewById(R.id.hj_wanchengdangqian));
        Backend.settle();
        toast("完成当前环节");
        // Finishing the step sets result code 1. Delivered to the follow-up screen, it turns the
        // status to 执行中 and makes step 2, 领取执照, current on the server.
        assertEquals(1, Shadows.shadowOf(step).getResultCode());
        deliver(follow, started, step);

        assertEquals("执行中", text(follow, R.id.item_task_manager_tv_zt));
        JsonObject task = server("tasks", "rwmc", name);
        assertEquals("2", State.text(task, "dqhjxh"));
        assertEquals("领取执照", State.text(task, "dqhjmc"));
        // The second step now opens with canBaocun true, and the first opens with canGenjin false;
        // the default of true makes that false an explicit value.
        steps.performItemClick(null, 1, 0);
        assertTrue(Shadows.shadowOf(follow).getNextStartedActivity().getBooleanExtra("canBaocun", false));
        steps.performItemClick(null, 0, 0);
        assertFalse(Shadows.shadowOf(follow).getNextStartedActivity().getBooleanExtra("canGenjin", true));
    }

    /** The older step screen, opened by the host, records a note with its handling status. */
    @Test
    public void olderStepFollowUpRecordsANote() {
        Backend.login(Backend.MANAGER, Backend.MANAGER_PASSWORD);
        String name = unique("旧环节任务");
        JsonObject task = newTask(name, 0, "U001");
        // The older screen takes a TaskFollowStepBean built from the task row and its first step,
        // with is_show true.
        JsonObject first = task.getAsJsonArray("hjList").get(0).getAsJsonObject();
        TaskFollowStepBean bean = new TaskFollowStepBean();
        bean.setRwid(State.text(task, "rwuuid"));
        bean.setBzid(State.text(first, "hjuuid"));
        bean.setBzname(State.text(first, "hjmc"));
        bean.setXh("1");
        TaskFollowDetailActivity detail = Backend.start(TaskFollowDetailActivity.class,
                new Intent().putExtra("bean", bean).putExtra("is_show", true));
        assertEquals("核名", text(detail, R.id.fd_tv_name));

        type(detail, R.id.fd_et_follow_content, "材料已收齐");
        // A key other than back leaves the screen open.
        detail.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(detail.isFinishing());
        // Saving adds one record holding the note, the user's name and the picked status name,
        // empties the input and stores blzt "002" on the server.
        pick(detail, R.id.fd_tv_blzt, "进行中");
        detail.findViewById(R.id.fd_tv_save).performClick();
        Backend.settle();
        ListView records = detail.findViewById(R.id.fd_listview);
        assertEquals(1, records.getAdapter().getCount());
        TaskFollowStepItemBean record = (TaskFollowStepItemBean) records.getAdapter().getItem(0);
        assertEquals("材料已收齐", record.getNr());
        assertEquals("王经理", record.getRymc());
        assertEquals("进行中", record.getBlztmc());
        assertEquals("", ((EditText) detail.findViewById(R.id.fd_et_follow_content)).getText().toString());
        assertEquals("002", State.text(server("tasks", "rwmc", name), "blzt"));
    }

    // ---- helpers ----

    /** Menu 交接: hands the task over to 李会计 and returns to the follow-up screen. */
    private static void handOver(TaskFollowActivity follow) {
        // The menu's hand-over item starts FPJJTaskActivity titled 交接任务. U002 is picked as
        // receiver, the hand-over is confirmed, and the result goes back to the follow-up screen.
        click(follow.findViewById(R.id.pc_img_menu));
        click(follow.findViewById(R.id.pc_menu_tv_jiaojie_click));
        Intent started = Shadows.shadowOf(follow).getNextStartedActivity();
        FPJJTaskActivity handOver = Backend.start(FPJJTaskActivity.class, started);
        assertEquals("交接任务", text(handOver, R.id.fpjj_tv_title));
        person(handOver, R.id.jjr_choose, "U002");
        click(handOver.findViewById(R.id.fpjj_qd));
        Backend.settle();
        toast("交接成功");
        deliver(follow, started, handOver);
    }

    /** A menu item that opens ZGZZActivity: picks the first reason, confirms and returns to the follow-up screen. */
    private static void reason(TaskFollowActivity follow, int item, String title, String done) {
        // The menu item opens ZGZZActivity with the given title. The type popup's first row is
        // picked and an explanation typed. After confirming, the done toast must show, and the
        // result is returned to the follow-up screen.
        click(follow.findViewById(R.id.pc_img_menu));
        click(follow.findViewById(item));
        Intent started = Shadows.shadowOf(follow).getNextStartedActivity();
        ZGZZActivity form = Backend.start(ZGZZActivity.class, started);
        assertEquals(title, text(form, R.id.zgzz_title));
        click(form.findViewById(R.id.zgzz_choosetype));
        TaskKit.popupList().performItemClick(null, 0, 0);
        type(form, R.id.zgzz_yysm, "客户要求");
        click(form.findViewById(R.id.zgzz_qd));
        Backend.settle();
        toast(done);
        deliver(follow, started, form);
    }
}
