/*
 * Part of the backend stand-in (see Server): the agency's clients (客户). The app adds them (addClient), lists them by
 * service status, tab and name (getClientList), stops and resumes their service (stopServe) and dispatches them to a
 * staff member (saveDispatch). The fixed stop reasons come from the back office (seeded in data/clients.json); the
 * agency adds its own (khtzyy).
 *
 * A row of "clients": id (number), khbm, uuid, gsmc, bmdm (the fields getClientList returns), nsrsbh, lxrmc, sjhm,
 * khsx, sfdm, csdm, qxdm, khjl_dm, khjl_mc, dljgbm, fwzt ("1" in service, "0" stopped), fwtzyydm, fwtzyymc, tzfwrq,
 * staffCode, staffname, fwzydm (the staff member who serves the client, "" before dispatch), lrry, lrrq (ms).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Clients {

    static final String CLIENTS = "clients";
    private static final String REASONS = "clientStopReasons";
    /** Rows per page of getClientList. */
    private static final int PAGE_SIZE = 10;

    static void register(Server server) {
        // 客户列表：本机构的客户，按服务状态、待办（未派工 001）/已管理（已派工 002）、公司名称筛选；
        // 经理看全部，员工看自己是客户经理或被派工的客户；新的在前，每页 10 条，page 从 0 起
        server.signed("getClientList", call -> {
            JsonObject user = call.user();
            String zydm = State.text(user, "zydm");
            boolean manager = user.get("ifManager").getAsBoolean();
            String fwzt = call.get("fwzt");
            String type = call.get("type");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject client : call.state.where(CLIENTS, "dljgbm", State.text(user, "dljgBm"))) {
                boolean dispatched = !State.text(client, "fwzydm").isEmpty();
                if ((fwzt.isEmpty() || fwzt.equals(State.text(client, "fwzt")))
                        && State.text(client, "gsmc").contains(call.get("gsmc"))
                        && (manager || zydm.equals(State.text(client, "khjl_dm")) || zydm.equals(State.text(client, "fwzydm")))
                        && (type.isEmpty() || ("001".equals(type) && !dispatched) || ("002".equals(type) && dispatched))) {
                    rows.add(client);
                }
            }
            rows.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
            JsonArray all = new JsonArray();
            for (JsonObject row : rows) {
                all.add(row);
            }
            return Call.ok(Call.page(all, call.getInt("page", 0) + 1, PAGE_SIZE));
        });

        // 新增客户：税务登记号在本机构内不能重复；分配 id、客户编码 khbm 和 uuid
        server.signed("addClient", call -> {
            JsonObject user = call.user();
            String nsrsbh = call.need("nsrsbh", "请输入税务登记号");
            String gsmc = call.need("gsmc", "请输入公司名称");
            String dljgbm = State.text(user, "dljgBm");
            for (JsonObject other : call.state.where(CLIENTS, "dljgbm", dljgbm)) {
                if (nsrsbh.equalsIgnoreCase(State.text(other, "nsrsbh"))) {
                    throw new Call.Refused("该税务登记号的客户已存在：" + State.text(other, "gsmc"));
                }
            }
            long id = Long.parseLong(call.state.newId());
            JsonObject client = new JsonObject();
            client.addProperty("id", id);
            client.addProperty("khbm", "KH" + id);
            client.addProperty("uuid", UUID.randomUUID().toString().replace("-", ""));
            client.addProperty("gsmc", gsmc);
            client.addProperty("bmdm", State.text(user, "bmdm"));
            client.addProperty("nsrsbh", nsrsbh);
            for (String field : new String[]{"lxrmc", "sjhm", "khsx", "sfdm", "csdm", "qxdm", "khjl_dm", "khjl_mc"}) {
                client.addProperty(field, call.get(field));
            }
            client.addProperty("dljgbm", dljgbm);
            client.addProperty("fwzt", "1");
            client.addProperty("fwtzyydm", "");
            client.addProperty("fwtzyymc", "");
            client.addProperty("tzfwrq", "");
            client.addProperty("staffCode", "");
            client.addProperty("staffname", "");
            client.addProperty("fwzydm", "");
            client.addProperty("lrry", State.text(user, "zydm"));
            client.addProperty("lrrq", System.currentTimeMillis());
            call.state.table(CLIENTS).add(client);
            return Call.ok();
        });

        // 停止服务（fwzt 0，带原因和日期）或恢复服务（fwzt 1）；客户由 khbm（"id#客户编码,…"）或 id（"id,…"）给出
        server.signed("stopServe", call -> {
            String fwzt = call.need("fwzt", "服务状态不能为空");
            String ids = call.get("khbm").isEmpty() ? call.get("id") : call.get("khbm");
            List<JsonObject> clients = new ArrayList<>();
            for (String part : ids.split(",")) {
                if (!part.trim().isEmpty()) {
                    clients.add(client(call, "id", part.split("#")[0].trim()));
                }
            }
            if (clients.isEmpty()) {
                throw new Call.Refused("请至少选择一个客户");
            }
            String date = call.get("tzfwrq").isEmpty() ? new SimpleDateFormat("yyyy-MM-dd").format(new Date()) : call.get("tzfwrq");
            for (JsonObject client : clients) {
                client.addProperty("fwzt", fwzt);
                client.addProperty("fwtzyydm", "0".equals(fwzt) ? call.get("fwtzyydm") : "");
                client.addProperty("fwtzyymc", "0".equals(fwzt) ? call.get("fwtzyymc") : "");
                client.addProperty("tzfwrq", "0".equals(fwzt) ? date : "");
            }
            return Call.ok();
        });

        // 派工：把客户（khbm 以逗号分隔）交给一名员工服务，记下员工及其部门
        server.signed("saveDispatch", call -> {
            String staffCode = call.need("staffCode", "请至少选择一个共享客户人员");
            JsonObject staff = null;
            for (JsonElement element : call.state.table("users")) {
                JsonObject user = element.getAsJsonObject();
                if (staffCode.equals(State.text(user, "id")) || staffCode.equals(State.text(user, "ygid"))
                        || staffCode.equals(State.text(user, "zydm"))) {
                    staff = user;
                }
            }
            if (staff == null || !State.text(staff, "dljgBm").equals(State.text(call.user(), "dljgBm"))) {
                throw new Call.Refused("该员工不存在");
            }
            List<JsonObject> clients = new ArrayList<>();
            for (String khbm : call.need("khbm", "请至少选择一个客户").split(",")) {
                clients.add(client(call, "khbm", khbm.trim()));
            }
            for (JsonObject client : clients) {
                client.addProperty("staffCode", staffCode);
                client.addProperty("staffname", call.get("staffname"));
                client.addProperty("fwzydm", State.text(staff, "zydm"));
                if (!call.get("workCustomer").isEmpty()) {
                    client.addProperty("bmdm", call.get("workCustomer"));
                }
            }
            return Call.ok();
        });

        // 本机构的停止服务原因：固定的和自定义的
        server.signed("getdljgfwtzyy", call -> {
            JsonArray data = new JsonArray();
            for (JsonObject reason : call.state.where(REASONS, "dljgbm", State.text(call.user(), "dljgBm"))) {
                JsonObject row = new JsonObject();
                row.addProperty("dm", State.text(reason, "dm"));
                row.addProperty("mc", State.text(reason, "mc"));
                data.add(row);
            }
            return Call.ok(data);
        });

        // 自定义停止服务原因：同名的已有原因直接返回，否则按本机构最大代码加 1 新建
        server.signed("khtzyy", call -> {
            String mc = call.need("fwtzyymc", "请输入原因");
            String dljgbm = State.text(call.user(), "dljgBm");
            JsonObject reason = null;
            int max = 0;
            for (JsonObject row : call.state.where(REASONS, "dljgbm", dljgbm)) {
                if (mc.equals(State.text(row, "mc"))) {
                    reason = row;
                }
                max = Math.max(max, Integer.parseInt(State.text(row, "dm")));
            }
            if (reason == null) {
                reason = new JsonObject();
                reason.addProperty("dljgbm", dljgbm);
                reason.addProperty("dm", String.format("%03d", max + 1));
                reason.addProperty("mc", mc);
                call.state.table(REASONS).add(reason);
            }
            JsonObject reply = Call.ok();
            reply.addProperty("fwtzyymc", State.text(reason, "mc"));
            reply.addProperty("fwtzyydm", State.text(reason, "dm"));
            return reply;
        });
    }

    /** The caller's agency's client whose field has this value; refuses the request when there is none. */
    private static JsonObject client(Call call, String field, String value) {
        JsonObject client = call.state.find(CLIENTS, field, value);
        if (client == null || !State.text(client, "dljgbm").equals(State.text(call.user(), "dljgBm"))) {
            throw new Call.Refused("客户不存在");
        }
        return client;
    }
}
