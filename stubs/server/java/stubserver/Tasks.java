/*
 * Part of the backend stand-in (see Server): tasks (任务) and their steps (环节). The app creates a task for a client or
 * a contract (generateRw), edits it (getRw, UpdateRwxx), lists it by status, name and creation date
 * (taskManagerList), assigns it (rwfp), hands it over (saveJJXX) or returns it, and the receiver confirms or the sender
 * withdraws that (confirmRw); it suspends, terminates and resumes it (updateRwZT), and follows up its steps (saveRwHj,
 * findAllHjGzjl; the older addTaskFollow, getTaskFollow) until each is finished (finishHj).
 *
 * A row of "tasks" has the fields getJbxx answers (TaskJbxx.data) plus: dljgbm, dqhjxh (current step number, past the
 * last one when all are done), rwxxlx (the product's ywlx), zgqzt (status before a suspension), jjr/dqjjr/dqjjrmc
 * (a pending hand-over or return: who sent it, who must confirm it) and hjList, the task's steps in the shape getRwhjxx
 * answers, copied from the product's steps (table "productLinks") when the task is created.
 * Status blzt: 006 未开始, 002 执行中, 001 已完成, 003 已终止, 005 暂挂中. A task whose end date has passed before it
 * was finished or terminated is overdue (超期, the list's tab 099).
 * A row of "taskNotes" is one follow-up note of a step: id, rwuuid, hjuuid, bzid, gznr, lrry, lrrmc, lrrtx, lrrq (ms),
 * and for the older screen blzt, blztmc, txfs.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class Tasks {

    static final String TASKS = "tasks";
    private static final String NOTES = "taskNotes";
    /** Rows per page of taskManagerList. */
    private static final int PAGE_SIZE = 10;
    /** The step statuses of the older follow-up screen. */
    private static final String[] STEP_STATUS = {"001", "已完成", "002", "进行中", "003", "已取消", "004", "已延迟", "005", "暂停中", "006", "未开始"};

    static void register(Server server) {
        // 任务列表：经理看本机构全部，员工看与自己有关的（负责、发起、录入、执行或待自己确认）；
        // 按状态（000 全部，099 超期）、任务名称和创建日期筛选，新的在前，每页 10 条，page 从 0 起
        server.signed("taskManagerList", call -> {
            JsonObject user = call.user();
            String rwzt = call.get("rwzt");
            String from = call.get("cjsjq");
            String to = call.get("cjsjz");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject task : call.state.where(TASKS, "dljgbm", State.text(user, "dljgBm"))) {
                String day = day(task.get("lrrq").getAsLong());
                if ((user.get("ifManager").getAsBoolean() || involves(task, State.text(user, "id")))
                        && State.text(task, "rwmc").contains(call.get("rwmc"))
                        && (rwzt.isEmpty() || rwzt.equals("000") || rwzt.equals("099") && overdue(task)
                        || rwzt.equals(State.text(task, "blzt")))
                        && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
                    found.add(task);
                }
            }
            found.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
            JsonArray rows = new JsonArray();
            for (JsonObject task : found) {
                JsonObject row = new JsonObject();
                for (String field : new String[]{"rwuuid", "khmc", "rwmc", "kssj", "jssj", "jjcd", "fzrmc", "fzruuid",
                        "lrrq", "blzt", "lrry", "fqry"}) {
                    row.add(field, task.get(field));
                }
                rows.add(row);
            }
            return Call.ok(Call.page(rows, call.getInt("page", 0) + 1, PAGE_SIZE));
        });

        // 新建任务时可选的产品：本机构上架中的产品
        server.signed("getAllCpxx_SJ", call -> {
            JsonArray data = new JsonArray();
            for (JsonObject product : call.state.where("products", "dljgId", State.text(call.user(), "customerId"))) {
                if ("1".equals(State.text(product, "sjzt")) && !deleted(product)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("txt", State.text(product, "cpmc"));
                    row.addProperty("code", State.text(product, "cpuuid"));
                    row.addProperty("cpdl", State.text(product, "cpdlDm"));
                    data.add(row);
                }
            }
            return Call.ok(data);
        });

        // 客户还未生成任务的合同（驳回和失效的除外）
        server.signed("UngeneratedTasks_HT", call -> {
            JsonArray data = new JsonArray();
            String khuuid = call.get("khuuid");
            for (JsonObject contract : call.state.where("contracts", "DLJG_BM", State.text(call.user(), "dljgBm"))) {
                String status = Contracts.status(contract);
                String htbm = State.text(contract, "HTBM");
                if (!khuuid.isEmpty() && khuuid.equals(State.text(contract, "KHUUID")) && !status.equals("003")
                        && !status.equals("004") && call.state.find(TASKS, "htbh", htbm) == null) {
                    JsonObject row = new JsonObject();
                    row.addProperty("htmc", htbm + " " + State.text(contract, "SFXM_MC"));
                    row.addProperty("htbm", htbm);
                    row.addProperty("sfxm_mc", State.text(contract, "SFXM_MC"));
                    row.addProperty("sfxm_dm", State.text(contract, "SFXM_DM"));
                    data.add(row);
                }
            }
            return Call.ok(data);
        });

        // 新建任务：type 0 从客户（uuid = 客户 uuid），type 1 从合同（uuid = 合同编码）；一份合同只生成一个任务；
        // 任务的环节照产品的环节复制，产品没有环节时为一个以产品命名的环节
        server.signed("generateRw", call -> {
            JsonObject user = call.user();
            String cpuuid = call.need("cpuuid", "请选择产品名称");
            String rwmc = call.need("rwmc", "请输入任务名称");
            long kssj = date(call.need("kssj", "请选择任务期限"));
            long jssj = date(call.need("jssj", "请选择任务期限"));
            call.need("fqry", "请选择发起人");
            call.need("fzruuid", "请选择负责人");
            call.need("zxruuid", "请至少选择一位执行人员!");
            String htbh = "1".equals(call.get("type")) ? call.get("uuid") : call.get("htbh");
            if (!htbh.isEmpty() && call.state.find(TASKS, "htbh", htbh) != null) {
                throw new Call.Refused("该合同已生成任务");
            }
            JsonObject contract = htbh.isEmpty() ? null : call.state.find("contracts", "HTBM", htbh);
            String khuuid = "0".equals(call.get("type")) ? call.get("uuid") : contract == null ? "" : State.text(contract, "KHUUID");
            JsonObject client = khuuid.isEmpty() ? null : call.state.find("clients", "uuid", khuuid);
            JsonObject product = call.state.find("products", "cpuuid", cpuuid);
            long now = System.currentTimeMillis();

            JsonObject task = new JsonObject();
            task.addProperty("id", Integer.parseInt(call.state.newId()));
            String rwuuid = UUID.randomUUID().toString();
            task.addProperty("rwuuid", rwuuid);
            task.addProperty("rwmc", rwmc);
            task.addProperty("sjuuid", "");
            task.addProperty("fzrtx", "");
            task.addProperty("cqts", 0);
            task.addProperty("lrry", State.text(user, "id"));
            task.addProperty("lrrmc", State.text(user, "name"));
            task.addProperty("lrrq", now);
            task.addProperty("scbz", false);
            task.addProperty("gxry", "");
            task.addProperty("gxrymc", "");
            task.addProperty("gxrq", "");
            task.addProperty("scry", "");
            task.addProperty("scrq", "");
            task.addProperty("blzt", "006");
            task.addProperty("dljgId", State.text(user, "customerId"));
            task.addProperty("dljgbm", State.text(user, "dljgBm"));
            task.addProperty("kssj", kssj);
            task.addProperty("jssj", jssj);
            task.addProperty("khuuid", khuuid);
            task.addProperty("khmc", client != null ? State.text(client, "gsmc") : contract != null ? State.text(contract, "YHMC") : "");
            task.addProperty("khlxr", client != null ? State.text(client, "lxrmc") : contract != null ? State.text(contract, "LXRMC") : "");
            task.addProperty("sjhm", client != null ? State.text(client, "sjhm") : contract != null ? State.text(contract, "SJHM") : "");
            task.addProperty("khbqDm", "");
            task.addProperty("khbqMc", "");
            task.addProperty("htbh", htbh);
            task.addProperty("cpuuid", cpuuid);
            task.addProperty("cpmc", call.get("cpmc"));
            task.addProperty("cplx", product == null ? "" : State.text(product, "cpdlDm"));
            task.addProperty("rwxxlx", product == null ? "" : State.text(product, "ywlx"));
            task.addProperty("zgyy", "");
            task.addProperty("bzxx", "");
            task.addProperty("bmdm", call.get("bmbm"));
            task.addProperty("jjzt", "0");
            task.addProperty("jjr", "");
            task.addProperty("dqjjr", "");
            task.addProperty("dqjjrmc", "");
            task.addProperty("zgqzt", "");
            task.addProperty("sfxt", false);
            task.addProperty("fqrtx", "");
            // 附件 "url#name,url#name" 存为 getJbxx 的 fjList（FJBean：fileName、fileUrl、fileType）
            JsonArray files = new JsonArray();
            for (String[] attachment : State.attachments(call.get("fjdz"))) {
                JsonObject file = new JsonObject();
                file.addProperty("fileUrl", attachment[0]);
                file.addProperty("fileName", attachment[1]);
                file.addProperty("fileType", State.fileType(attachment[0]));
                files.add(file);
            }
            task.add("fjList", files);
            fill(call, task);

            JsonArray steps = new JsonArray();
            List<JsonObject> links = new ArrayList<>();
            for (JsonObject link : call.state.where("productLinks", "cpuuid", cpuuid)) {
                if (!deleted(link)) {
                    links.add(link);
                }
            }
            links.sort((a, b) -> a.get("hjxh").getAsInt() - b.get("hjxh").getAsInt());
            if (links.isEmpty()) {
                JsonObject only = new JsonObject();
                only.addProperty("hjuuid", UUID.randomUUID().toString());
                only.addProperty("hjmc", call.get("cpmc"));
                only.addProperty("hjms", "");
                links.add(only);
            }
            for (JsonObject link : links) {
                JsonObject step = new JsonObject();
                step.addProperty("id", Integer.parseInt(call.state.newId()));
                step.addProperty("rwuuid", rwuuid);
                step.addProperty("hjuuid", State.text(link, "hjuuid"));
                step.addProperty("hjmc", State.text(link, "hjmc"));
                step.addProperty("hjms", State.text(link, "hjms"));
                step.addProperty("hjxh", steps.size() + 1);
                step.addProperty("zxruuid", call.get("zxruuid"));
                step.addProperty("zxrmc", call.get("zxrmc"));
                step.addProperty("sxmc", "");
                step.addProperty("sxz", "");
                step.addProperty("scbz", false);
                step.addProperty("sfwc", false);
                step.addProperty("blrq", 0);
                step.addProperty("ywcrq", 0);
                step.addProperty("blzt", "006");
                step.addProperty("lrry", State.text(user, "id"));
                step.addProperty("bmdm", call.get("bmbm"));
                step.addProperty("gxry", "");
                step.addProperty("scry", "");
                step.addProperty("lrrq", now);
                step.addProperty("gxrq", "");
                step.addProperty("scrq", "");
                step.addProperty("ifbr", "");
                steps.add(step);
            }
            task.add("hjList", steps);
            moveTo(task, 1);
            call.state.table(TASKS).add(task);
            return Call.ok();
        });

        // 编辑页读取任务：基本信息在顶层的 jbxx 里
        server.signed("getRw", call -> {
            JsonObject task = task(call, call.get("rwuuid"));
            JsonObject reply = Call.ok();
            reply.add("jbxx", info(call, task));
            reply.add("zxruuid", task.get("zxruuid"));
            reply.add("zxrmc", task.get("zxrmc"));
            reply.addProperty("zxrtx", "");
            reply.addProperty("fjNum", 0);
            return reply;
        });

        // 编辑任务：发起人或录入人可改，已完成、已终止的不能改；合同和产品不变
        server.signed("UpdateRwxx", call -> {
            JsonObject task = task(call, call.get("rwuuid"));
            String me = State.text(call.user(), "id");
            if (!me.equals(State.text(task, "fqry")) && !me.equals(State.text(task, "lrry"))) {
                throw new Call.Refused("无编辑权限");
            }
            if (ended(task)) {
                throw new Call.Refused("当前任务状态无法编辑");
            }
            String rwmc = call.need("rwmc", "请输入任务名称");
            long kssj = date(call.need("kssj", "请选择任务期限"));
            long jssj = date(call.need("jssj", "请选择任务期限"));
            call.need("fqry", "请选择发起人");
            call.need("fzruuid", "请选择负责人");
            call.need("zxruuid", "请至少选择一位执行人员!");
            task.addProperty("rwmc", rwmc);
            task.addProperty("kssj", kssj);
            task.addProperty("jssj", jssj);
            fill(call, task);
            task.addProperty("gxry", me);
            task.addProperty("gxrymc", State.text(call.user(), "name"));
            task.addProperty("gxrq", String.valueOf(System.currentTimeMillis()));
            return Call.ok();
        });

        // 任务基本信息；jjzt 按查看的人算：0 无待确认的交接/退回，1 本人发出、可撤回，2 待本人确认
        server.signed("getJbxx", call -> Call.ok(info(call, task(call, call.get("rwuuid")))));

        // 任务环节和当前环节序号
        server.signed("getRwhjxx", call -> {
            JsonObject task = task(call, call.get("rwuuid"));
            JsonObject reply = Call.ok();
            reply.addProperty("dqhjxh", State.text(task, "dqhjxh"));
            reply.add("hjList", task.getAsJsonArray("hjList").deepCopy());
            reply.add("pdList", new JsonArray());
            reply.add("sxList", new JsonArray());
            return reply;
        });

        // 任务信息类型：产品的业务类型（001 代理业务，002 一次性业务），完成环节时带回
        server.signed("getRwxx", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("rwxxlx", State.text(task(call, call.get("rwuuid")), "rwxxlx"));
            return Call.ok(data);
        });

        // 分配：负责人直接换成接收人，未了结的交接/退回作废
        server.signed("rwfp", call -> {
            JsonObject task = task(call, call.get("rwuuid"));
            if (ended(task)) {
                throw new Call.Refused("当前任务状态无法分配");
            }
            JsonObject receiver = staff(call, call.need("jsruuid", "请选择负责人"));
            setOwner(task, receiver);
            clearTransfer(task);
            return Call.ok();
        });

        // 交接：负责人把任务交给接收人，接收人确认（confirmRw 1）后才成为负责人
        server.signed("saveJJXX", call -> {
            JsonObject task = task(call, call.get("rwuuid"));
            if (ended(task)) {
                throw new Call.Refused("当前任务状态无法交接");
            }
            JsonObject receiver = staff(call, call.need("jsruuid", "请选择负责人"));
            transfer(call, task, receiver);
            task.addProperty("bzxx", call.get("jjly"));
            return Call.ok();
        });

        // 确认（type 1，待自己确认的人）或撤回（type 0，发出的人）交接或退回
        server.signed("confirmRw", call -> {
            JsonObject task = task(call, call.get("rwuuid"));
            String me = State.text(call.user(), "id");
            if ("1".equals(call.get("type")) && me.equals(State.text(task, "dqjjr"))) {
                setOwner(task, staff(call, me));
            } else if (!"0".equals(call.get("type")) || !me.equals(State.text(task, "jjr"))) {
                throw new Call.Refused("没有待处理的交接");
            }
            clearTransfer(task);
            return Call.ok();
        });

        // 改状态：1 暂挂（未开始、执行中的），2 终止，3 退回给发起人（待其确认），4 取消暂挂（回到暂挂前的状态）
        server.signed("updateRwZT", call -> {
            JsonObject task = task(call, call.get("rwuuid"));
            String type = call.get("type");
            String blzt = State.text(task, "blzt");
            if (!type.equals("4")) {
                call.need("zgyy", "请选择原因");
            }
            switch (type) {
                case "1":
                    if (!blzt.equals("006") && !blzt.equals("002")) {
                        throw new Call.Refused("当前任务状态无法暂挂");
                    }
                    task.addProperty("zgqzt", blzt);
                    task.addProperty("blzt", "005");
                    break;
                case "2":
                    if (ended(task)) {
                        throw new Call.Refused("当前任务状态无法终止");
                    }
                    task.addProperty("blzt", "003");
                    clearTransfer(task);
                    break;
                case "3":
                    if (ended(task) || State.text(task, "fqry").equals(State.text(task, "fzruuid"))) {
                        throw new Call.Refused("当前任务无法退回");
                    }
                    transfer(call, task, staff(call, State.text(task, "fqry")));
                    break;
                case "4":
                    if (!blzt.equals("005")) {
                        throw new Call.Refused("任务未暂挂");
                    }
                    task.addProperty("blzt", State.text(task, "zgqzt").isEmpty() ? "002" : State.text(task, "zgqzt"));
                    break;
                default:
                    throw new Call.Refused("未知的操作");
            }
            if (!type.equals("4")) {
                task.addProperty("zgyy", call.get("zgyy"));
                task.addProperty("bzxx", call.get("bzxx"));
            }
            return Call.ok();
        });

        // 环节的跟进记录，新的在前
        server.signed("findAllHjGzjl", call -> {
            JsonArray data = new JsonArray();
            for (JsonObject note : notes(call, call.get("rwuuid"), call.get("hjuuid"))) {
                JsonObject row = new JsonObject();
                for (String field : new String[]{"id", "rwuuid", "hjuuid", "bzid", "gznr", "lrry", "lrrmc", "lrrtx", "lrrq"}) {
                    row.add(field, note.get(field));
                }
                data.add(row);
            }
            return Call.ok(data);
        });

        // 保存环节跟进；第一条跟进让未开始的任务进入执行中
        server.signed("saveRwHj", call -> {
            String text = call.need("rwxx", "请输入跟进内容");
            JsonObject task = task(call, call.get("rwuuid"));
            JsonObject step = step(task, "hjuuid", call.get("hjuuid"));
            addNote(call, task, step, text, call.get("zymc"), call.get("ygtx"));
            return Call.ok();
        });

        // 完成当前环节：下一环节成为当前环节，最后一个完成时任务完成
        server.signed("finishHj", call -> {
            JsonObject task = task(call, call.get("rwuuid"));
            finish(task, step(task, "hjxh", call.get("xh")));
            return Call.ok();
        });

        // 旧的环节跟进：记一条跟进并设环节的办理状态，001 已完成即完成该环节
        server.signed("addTaskFollow", call -> {
            String text = call.need("gznr", "请输入跟进内容");
            call.need("txfs", "请选择提醒方式");
            JsonObject task = task(call, call.get("rwid"));
            JsonObject step = step(task, "hjuuid", call.get("bzid"));
            String blzt = call.get("blzt").isEmpty() ? "006" : call.get("blzt");
            String blztmc = "";
            for (int i = 0; i < STEP_STATUS.length; i += 2) {
                blztmc = STEP_STATUS[i].equals(blzt) ? STEP_STATUS[i + 1] : blztmc;
            }
            if (blztmc.isEmpty()) {
                throw new Call.Refused("办理状态不正确");
            }
            if (blzt.equals("001") && !State.text(step, "hjxh").equals(State.text(task, "dqhjxh"))) {
                throw new Call.Refused("只能完成当前环节");
            }
            JsonObject note = addNote(call, task, step, text, State.text(call.user(), "name"), State.text(call.user(), "ygtx"));
            if (blzt.equals("001")) {
                finish(task, step);
            }
            note.addProperty("blzt", blzt);
            note.addProperty("blztmc", blztmc);
            note.addProperty("txfs", call.get("txfs"));
            step.addProperty("blzt", blzt);
            return Call.ok();
        });

        // 旧的环节跟进列表：rwid 任务，bz 环节序号
        server.signed("getTaskFollow", call -> {
            JsonObject task = task(call, call.get("rwid"));
            JsonObject step = step(task, "hjxh", call.get("bz"));
            JsonArray records = new JsonArray();
            for (JsonObject note : notes(call, State.text(task, "rwuuid"), State.text(step, "hjuuid"))) {
                long time = note.get("lrrq").getAsLong();
                JsonObject base = new JsonObject();
                base.addProperty("nr", State.text(note, "gznr"));
                base.addProperty("rwid", State.text(note, "rwuuid"));
                base.addProperty("sj", new SimpleDateFormat("HH:mm").format(time));
                base.addProperty("rymc", State.text(note, "lrrmc"));
                base.addProperty("blzt", State.text(note, "blzt"));
                base.addProperty("blztmc", State.text(note, "blztmc"));
                base.addProperty("jlid", State.text(note, "id"));
                base.addProperty("bzid", State.text(note, "hjuuid"));
                base.addProperty("rq", day(time));
                JsonObject record = new JsonObject();
                record.add("gzjljbxx", base);
                record.add("gzjlfj", new JsonArray());
                records.add(record);
            }
            JsonObject rwbzxx = new JsonObject();
            rwbzxx.add("gzjlxx", records);
            JsonObject data = new JsonObject();
            data.add("rwbzxx", rwbzxx);
            return Call.ok(data);
        });
    }

    /** Whether a task is overdue: its end date has passed and it is neither finished nor terminated. */
    public static boolean overdue(JsonObject task) {
        return !ended(task) && task.get("jssj").getAsLong() < startOfToday();
    }

    private static boolean ended(JsonObject task) {
        String blzt = State.text(task, "blzt");
        return blzt.equals("001") || blzt.equals("003");
    }

    private static boolean involves(JsonObject task, String id) {
        for (String field : new String[]{"fzruuid", "fqry", "lrry", "dqjjr"}) {
            if (id.equals(State.text(task, field))) {
                return true;
            }
        }
        for (String zxr : State.text(task, "zxruuid").split(",")) {
            if (id.equals(zxr.trim())) {
                return true;
            }
        }
        return false;
    }

    private static boolean deleted(JsonObject row) {
        String scbz = State.text(row, "scbz");
        return scbz.equals("1") || scbz.equals("true");
    }

    /** The caller's agency's task; refuses the request when there is none. */
    private static JsonObject task(Call call, String rwuuid) {
        JsonObject task = call.state.find(TASKS, "rwuuid", rwuuid);
        if (task == null || !State.text(task, "dljgbm").equals(State.text(call.user(), "dljgBm"))) {
            throw new Call.Refused("任务不存在");
        }
        return task;
    }

    /** The task's step whose field has this value. */
    private static JsonObject step(JsonObject task, String field, String value) {
        for (JsonElement step : task.getAsJsonArray("hjList")) {
            if (State.text(step.getAsJsonObject(), field).equals(value)) {
                return step.getAsJsonObject();
            }
        }
        throw new Call.Refused("任务环节不存在");
    }

    /** A staff member of the caller's agency by id. */
    private static JsonObject staff(Call call, String id) {
        JsonObject staff = call.state.find("users", "id", id);
        if (staff == null || !State.text(staff, "dljgBm").equals(State.text(call.user(), "dljgBm"))) {
            throw new Call.Refused("该员工不存在");
        }
        return staff;
    }

    /** The fields that the new-task and edit forms both send. */
    private static void fill(Call call, JsonObject task) {
        JsonObject fzr = call.state.find("users", "id", call.get("fzruuid"));
        task.addProperty("fqry", call.get("fqry"));
        task.addProperty("fqrmc", call.get("fqrmc"));
        task.addProperty("fzruuid", call.get("fzruuid"));
        task.addProperty("fzrmc", call.get("fzrmc"));
        task.addProperty("fzrbmdm", fzr == null ? "" : State.text(fzr, "bmdm"));
        task.addProperty("jjcd", call.get("jjcd"));
        task.addProperty("zxruuid", call.get("zxruuid"));
        task.addProperty("zxrmc", call.get("zxrmc"));
        task.addProperty("rwbzxx", call.get("rwbzxx"));
    }

    /** The task as getJbxx and getRw answer it, seen by the caller. */
    private static JsonObject info(Call call, JsonObject task) {
        JsonObject data = task.deepCopy();
        data.remove("hjList");
        String me = State.text(call.user(), "id");
        data.addProperty("jjzt", me.equals(State.text(task, "dqjjr")) ? "2" : me.equals(State.text(task, "jjr")) ? "1" : "0");
        data.addProperty("cqts", overdue(task) ? (int) ((startOfToday() - task.get("jssj").getAsLong()) / 86400000L) : 0);
        return data;
    }

    private static void setOwner(JsonObject task, JsonObject staff) {
        task.addProperty("fzruuid", State.text(staff, "id"));
        task.addProperty("fzrmc", State.text(staff, "name"));
        task.addProperty("fzrbmdm", State.text(staff, "bmdm"));
    }

    /** A hand-over or return from the caller to the receiver, waiting for the receiver's confirmation. */
    private static void transfer(Call call, JsonObject task, JsonObject receiver) {
        task.addProperty("jjr", State.text(call.user(), "id"));
        task.addProperty("dqjjr", State.text(receiver, "id"));
        task.addProperty("dqjjrmc", State.text(receiver, "name"));
    }

    private static void clearTransfer(JsonObject task) {
        task.addProperty("jjr", "");
        task.addProperty("dqjjr", "");
        task.addProperty("dqjjrmc", "");
    }

    /** Makes step xh the current one (past the last step: none). */
    private static void moveTo(JsonObject task, int xh) {
        task.addProperty("dqhjxh", String.valueOf(xh));
        task.addProperty("dqhjmc", "");
        task.addProperty("dqhjuuid", "");
        int done = 0;
        JsonArray steps = task.getAsJsonArray("hjList");
        for (JsonElement element : steps) {
            JsonObject step = element.getAsJsonObject();
            done += step.get("sfwc").getAsBoolean() ? 1 : 0;
            if (step.get("hjxh").getAsInt() == xh) {
                task.addProperty("dqhjmc", State.text(step, "hjmc"));
                task.addProperty("dqhjuuid", State.text(step, "hjuuid"));
            }
        }
        task.addProperty("rwwcl", done * 100 / steps.size() + "%");
    }

    /** Finishes the task's current step and moves on; the task is finished with its last step. */
    private static void finish(JsonObject task, JsonObject step) {
        if (ended(task)) {
            throw new Call.Refused("任务已结束");
        }
        int xh = step.get("hjxh").getAsInt();
        if (!String.valueOf(xh).equals(State.text(task, "dqhjxh"))) {
            throw new Call.Refused("只能完成当前环节");
        }
        step.addProperty("sfwc", true);
        step.addProperty("blzt", "001");
        step.addProperty("ywcrq", System.currentTimeMillis());
        moveTo(task, xh + 1);
        if (xh == task.getAsJsonArray("hjList").size()) {
            task.addProperty("blzt", "001");
        } else if (State.text(task, "blzt").equals("006")) {
            task.addProperty("blzt", "002");
        }
    }

    /** Records a follow-up note of a step; the first one starts a task that has not started. */
    private static JsonObject addNote(Call call, JsonObject task, JsonObject step, String text, String name, String avatar) {
        if (ended(task)) {
            throw new Call.Refused("任务已结束");
        }
        long now = System.currentTimeMillis();
        JsonObject note = new JsonObject();
        note.addProperty("id", Integer.parseInt(call.state.newId()));
        note.addProperty("rwuuid", State.text(task, "rwuuid"));
        note.addProperty("hjuuid", State.text(step, "hjuuid"));
        note.addProperty("bzid", State.text(step, "hjuuid"));
        note.addProperty("gznr", text);
        note.addProperty("lrry", State.text(call.user(), "id"));
        note.addProperty("lrrmc", name);
        note.addProperty("lrrtx", avatar);
        note.addProperty("lrrq", now);
        call.state.table(NOTES).add(note);
        step.addProperty("blrq", now);
        if (State.text(task, "blzt").equals("006")) {
            task.addProperty("blzt", "002");
        }
        return note;
    }

    /** A step's notes, the newest first. */
    private static List<JsonObject> notes(Call call, String rwuuid, String hjuuid) {
        List<JsonObject> notes = new ArrayList<>();
        for (JsonObject note : call.state.where(NOTES, "rwuuid", rwuuid)) {
            if (State.text(note, "hjuuid").equals(hjuuid)) {
                notes.add(0, note);
            }
        }
        return notes;
    }

    /** yyyy-MM-dd as ms at local midnight. */
    private static long date(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text).getTime();
        } catch (ParseException e) {
            throw new Call.Refused("日期格式不正确");
        }
    }

    private static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(ms);
    }

    private static long startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
