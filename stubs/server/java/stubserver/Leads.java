/* Part of the backend stand-in (see Server): business leads (商机) and their follow-ups, the older intention customers
 * (意向客户) with their follow-ups, and the clients' communication records. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registers endpoints for business leads and their follow-up records, intention customers and
 * their follow-ups, and clients' communication records, all kept as JSON rows in State tables.
 * Leads are scoped by the request's dljgbm. visibleLeads further limits them to those the caller
 * owns or shares, unless the caller is a manager, and lead() refuses a uuid that belongs to
 * another agency. update() checks the contact name and at least one contact field before copying
 * anything, so a refused form leaves an existing lead untouched, and addBusiness adds nothing to
 * the table. stage() recomputes an intention customer's sjzt after every follow-up add, edit or
 * delete, taking the followType of the last matching entry. The list endpoints walk the stored
 * rows backwards, so the most recently added come first. A reply (hflx 002) is appended to its
 * parent record's list instead of being added to the table.
 */
public class Leads {

    private static final int PAGE_SIZE = 10;
    /** Tables of the other areas that these endpoints read. */
    private static final String CLIENTS = "clients", PRODUCTS = "products", MODULES = "productModules";
    /** The status codes of a lead (SJZT) and the text the list shows for them (ZT). */
    private static final String FOLLOWING = "001", SIGNED = "002", INVALID = "003";
    private static final String[] DTJLLX = {"日常沟通", "财务检查", "汇缴沟通", "风险沟通", "客户上门", "投诉", "其它"};
    /** Contact fields of a lead in the order the list picks its main contact, with their codes and names. */
    private static final String[] CONTACT_FIELDS = {"SJHM", "DHHM", "DZYX", "WXH", "QQH"};
    private static final String[] CONTACT_CODES = {"001", "002", "003", "004", "QQ号"};
    private static final String[] CONTACT_NAMES = {"手机号", "固定电话", "电子邮箱", "微信号", "QQ号"};
    /** The client fields getkhxx looks in, by lxfslx 001-005. */
    private static final String[] CLIENT_CONTACT_FIELDS = {"sjhm", "bgdh", "email", "wxh", "qq"};
    private static final String[] EDITABLE = {"KHUUID", "LXRXM", "CW", "CPFLBKDM", "CPFLBKMC", "CPFLDM", "CPFLMC",
            "SJHM", "DHHM", "DZYX", "WXH", "QQH", "CPUUID", "YWLX"};

    static void register(Server server) {
        // ---- the Leads tab ----
        server.signed("commercialCount", call -> {
            int[] counts = new int[3];
            for (JsonObject lead : visibleLeads(call)) {
                int i = Integer.parseInt("0" + State.text(lead, "SJZT")) - 1;
                if (i >= 0 && i < 3) {
                    counts[i]++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("gjzsl", counts[0]);
            data.addProperty("qysl", counts[1]);
            data.addProperty("sxsl", counts[2]);
            return Call.ok(data);
        });

        // ---- the lead list ----
        server.signed("querylist", call -> {
            String sjzt = call.get("sjzt");
            String name = call.get("lxrmc");
            String from = call.get("cjsjq");
            String to = call.get("cjsjz");
            JsonArray rows = new JsonArray();
            for (JsonObject lead : visibleLeads(call)) {
                String day = day(lead.get("LRRQ").getAsLong());
                if ((sjzt.isEmpty() || sjzt.equals(State.text(lead, "SJZT")))
                        && State.text(lead, "LXRXM").contains(name)
                        && (from.isEmpty() || day.compareTo(from) >= 0)
                        && (to.isEmpty() || day.compareTo(to) <= 0)) {
                    rows.add(listRow(call.state, lead));
                }
            }
            return Call.ok(Call.page(rows, call.getInt("page", 0) + 1, PAGE_SIZE));
        });
        server.signed("delsjxx", call -> {
            JsonObject lead = lead(call, call.get("uuid"));
            if (SIGNED.equals(State.text(lead, "SJZT"))) {
                throw new Call.Refused("已签合同不能删除");
            }
            call.state.remove("leads", lead);
            return Call.ok();
        });

        // ---- the new-lead wizard ----
        server.signed("getcpbkxx", call -> {
            // 产品板块 → 大类：即产品分类表（productModules，sjdm "0" 为板块），图标和文字颜色用页面的默认
            JsonArray groups = new JsonArray();
            for (JsonObject module : call.state.where(MODULES, "sjdm", "0")) {
                JsonObject group = new JsonObject();
                group.addProperty("DM", State.text(module, "dm"));
                group.addProperty("MC", State.text(module, "mc"));
                group.addProperty("tpys", "");
                group.addProperty("tplj", "");
                JsonArray categories = new JsonArray();
                for (JsonObject category : call.state.where(MODULES, "sjdm", State.text(module, "dm"))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("DM", State.text(category, "dm"));
                    item.addProperty("MC", State.text(category, "mc"));
                    categories.add(item);
                }
                group.add("bigclass", categories);
                groups.add(group);
            }
            return Call.ok(groups);
        });
        server.signed("getkhxx", call -> {
            String value = call.need("lxfsdm", "请输入联系号码");
            int type = call.getInt("lxfslx", 0);
            if (type < 1 || type > 5) {
                throw new Call.Refused("请选择联系方式");
            }
            JsonArray rows = new JsonArray();
            for (JsonObject client : call.state.where(CLIENTS, "dljgbm", call.get("dljgbm"))) {
                if (value.equals(State.text(client, CLIENT_CONTACT_FIELDS[type - 1]))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("GSMC", State.text(client, "gsmc"));
                    row.addProperty("LXRMC", State.text(client, "lxrmc"));
                    row.addProperty("BGDH", State.text(client, "bgdh"));
                    row.addProperty("SJHM", State.text(client, "sjhm"));
                    row.addProperty("LXFS", value);
                    row.addProperty("LXFSLXMC", CONTACT_NAMES[type - 1]);
                    row.addProperty("UUID", State.text(client, "uuid"));
                    row.addProperty("EMAIL", State.text(client, "email"));
                    row.addProperty("QQ", State.text(client, "qq"));
                    rows.add(row);
                }
            }
            return Call.ok(rows);
        });
        server.signed("gettjcp", call -> {
            JsonArray rows = new JsonArray();
            for (JsonObject product : call.state.where(PRODUCTS, "dljgId", call.get("dljguuid"))) {
                if (State.text(product, "cpbkDm").equals(call.get("cpbkdm")) && State.text(product, "cpdlDm").equals(call.get("cpdldm"))
                        && State.text(product, "cpmc").contains(call.get("cpmc")) && "1".equals(State.text(product, "sjzt"))) {
                    rows.add(product);
                }
            }
            return Call.ok(rows);
        });
        server.signed("addBusiness", call -> {
            JsonObject user = call.user();
            JsonObject lead = new JsonObject();
            String uuid = "SJ" + call.state.newId();
            lead.addProperty("SJUUID", uuid);
            lead.addProperty("SJBH", "SJ" + day(System.currentTimeMillis()).replace("-", "") + uuid.substring(2));
            lead.addProperty("dljgbm", call.get("dljgbm"));
            lead.addProperty("SJZT", FOLLOWING);
            lead.addProperty("SJFZRUUID", State.text(user, "id"));
            lead.addProperty("SJFZRXM", State.text(user, "name"));
            lead.addProperty("LRRY", State.text(user, "zydm"));
            lead.addProperty("LRRYMC", State.text(user, "name"));
            lead.addProperty("LRRQ", System.currentTimeMillis());
            lead.add("gxrys", new JsonArray());
            update(call, lead);
            call.state.table("leads").add(lead);
            JsonObject data = new JsonObject();
            data.addProperty("KHUUID", State.text(lead, "KHUUID"));
            data.addProperty("GSMC", State.text(lead, "GSMC"));
            data.addProperty("SJUUID", uuid);
            data.add("sjjbxx", sjjbxx(lead));
            JsonArray tjcp = new JsonArray();
            JsonObject product = new JsonObject();
            product.addProperty("SJUUID", uuid);
            product.addProperty("CPUUID", State.text(lead, "CPUUID"));
            product.addProperty("DLJG_ID", call.get("dljguuid"));
            product.addProperty("XH", "0");
            product.addProperty("YWLX", State.text(lead, "YWLX"));
            tjcp.add(product);
            data.add("TJCPXX", tjcp);
            return Call.ok(data);
        });

        // ---- one lead ----
        server.signed("sjinfo", call -> {
            JsonObject lead = lead(call, call.get("sjuuid"));
            JsonObject data = new JsonObject();
            data.add("fzrxx", staff(call.state, State.text(lead, "SJFZRUUID"), State.text(lead, "SJFZRXM")));
            data.addProperty("cjht", State.text(lead, "CJHT"));
            data.add("sjjbxx", sjjbxx(lead));
            data.addProperty("zcsx", "");
            JsonArray sharers = new JsonArray();
            for (JsonElement e : lead.getAsJsonArray("gxrys")) {
                JsonObject sharer = e.getAsJsonObject();
                sharers.add(staff(call.state, State.text(sharer, "id"), State.text(sharer, "name")));
            }
            data.add("gxrys", sharers);
            JsonArray products = new JsonArray();
            JsonObject product = call.state.find(PRODUCTS, "cpuuid", State.text(lead, "CPUUID"));
            if (product != null) {
                JsonObject p = new JsonObject();
                p.addProperty("CPDLMC", State.text(product, "cpdlMc"));
                p.addProperty("ZDJ", product.get("zdj").getAsDouble());
                p.addProperty("YWLX", State.text(product, "ywlx"));
                p.addProperty("CPUUID", State.text(product, "cpuuid"));
                p.addProperty("CPMC", State.text(product, "cpmc"));
                p.addProperty("ZGJ", product.get("zgj").getAsDouble());
                p.addProperty("CPMS", State.text(product, "cpms"));
                p.addProperty("CPDW", State.text(product, "cpdw"));
                p.addProperty("XH", 0);
                products.add(p);
            }
            data.add("sjtjcpxx", products);
            return Call.ok(data);
        });
        server.signed("editsjjbxx", call -> {
            JsonObject lead = lead(call, call.get("SJUUID"));
            update(call, lead);
            return Call.ok();
        });
        server.signed("gxsj", call -> {
            JsonObject lead = lead(call, call.get("sjuuid"));
            String[] ids = call.need("ryuuid", "请选择共享人").split(",");
            String[] names = call.get("rymc").split(",");
            JsonArray sharers = lead.getAsJsonArray("gxrys");
            for (int i = 0; i < ids.length; i++) {
                if (!ids[i].equals(State.text(lead, "SJFZRUUID")) && !contains(sharers, ids[i])) {
                    JsonObject sharer = new JsonObject();
                    sharer.addProperty("id", ids[i]);
                    sharer.addProperty("name", i < names.length ? names[i] : "");
                    sharers.add(sharer);
                }
            }
            return Call.ok();
        });
        server.signed("sjzc", call -> {
            JsonObject lead = lead(call, call.get("SJUUID"));
            if (!State.text(lead, "SJFZRUUID").equals(call.get("YFZRUUID"))) {
                throw new Call.Refused("负责人已变更，请刷新后重试");
            }
            lead.addProperty("SJFZRUUID", call.need("XFZRUUID", "请选择转出人"));
            lead.addProperty("SJFZRXM", call.get("XFZRMC"));
            return Call.ok();
        });
        server.signed("sjsx", call -> {
            JsonObject lead = lead(call, call.get("SJUUID"));
            lead.addProperty("SJZT", INVALID);
            lead.addProperty("SXYY", call.need("SXYY", "请选择失效原因"));
            lead.addProperty("SXSM", call.get("SXSM"));
            return Call.ok();
        });

        // ---- follow-up records (动态记录) of a lead or a client ----
        server.signed("gluuid", call -> {
            JsonArray rows = new JsonArray();
            List<JsonObject> records = call.state.where("leadFollowUps", "gluuid", call.get("gluuid"));
            for (int i = records.size() - 1; i >= 0; i--) {
                rows.add(records.get(i));
            }
            return Call.ok(rows);
        });
        server.signed("addDtjl", call -> {
            JsonObject user = call.user();
            JsonObject record = new JsonObject();
            String id = call.state.newId();
            record.addProperty("id", Integer.parseInt(id));
            record.addProperty("dtjluuid", "DT" + id);
            record.addProperty("dljgId", call.get("dljguuid"));
            record.addProperty("xxnr", call.need("xxnr", "请输入跟进内容"));
            String type = call.get("dtjllx");
            int t = call.getInt("dtjllx", 1);
            record.addProperty("dtjllx", type);
            record.addProperty("dtjllxmc", t >= 1 && t <= DTJLLX.length ? DTJLLX[t - 1] : "");
            record.addProperty("dtjlly", call.get("dtjlly"));
            record.addProperty("sfxtjl", "1".equals(call.get("sfxtjl")));
            record.addProperty("gjsj", call.get("gjsj"));
            record.addProperty("lrry", State.text(user, "zydm"));
            record.addProperty("lrrq", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            record.addProperty("khuuid", call.get("khuuid"));
            record.addProperty("fsrmc", call.get("zymc"));
            record.addProperty("grtx", State.text(user, "ygtx"));
            record.addProperty("gluuid", call.need("gluuid", "缺少跟进对象"));
            record.addProperty("dtjllyxx", call.get("dtjllyxx"));
            record.addProperty("jsry", call.get("jsry"));
            JsonArray files = new JsonArray();
            for (String[] file : State.attachments(call.get("fjdz"))) {
                JsonObject f = new JsonObject();
                f.addProperty("fjcclj", file[0]);
                f.addProperty("fjmc", file[1]);
                files.add(f);
            }
            record.add("listPtDtjlJbxxFj", files);
            call.state.table("leadFollowUps").add(record);
            return Call.ok();
        });

        // ---- the older intention customers (意向客户) ----
        server.signed("commercialList", call -> {
            String sjzt = call.get("sjzt");
            String from = call.get("sqrqq");
            String to = call.get("sqrqz");
            String month = call.get("sqyf");
            JsonArray rows = new JsonArray();
            for (JsonObject row : call.state.where("prospects", "dljgbm", call.get("dljgbm"))) {
                String day = State.text(row, "sqsj");
                if ((sjzt.isEmpty() || sjzt.equals(State.text(row, "sjzt")))
                        && (from.isEmpty() || day.compareTo(from) >= 0)
                        && (to.isEmpty() || day.compareTo(to) <= 0)
                        && (month.isEmpty() || day.startsWith(month.substring(0, 7)))) {
                    JsonObject item = new JsonObject();
                    for (String field : new String[]{"sqsj", "gsmc", "nsrsbh", "yhmc", "dlzh", "TJRDM", "name", "bzxx",
                            "KHBM", "yxkhbm", "yxkhid", "khjlmc", "khjldm", "wbtjrmc", "sjzt"}) {
                        item.addProperty(field, State.text(row, field));
                    }
                    item.add("id", row.get("id"));
                    item.add("tbzt", row.get("tbzt"));
                    rows.add(item);
                }
            }
            return Call.ok(rows);
        });
        server.signed("commercialDetails", call -> {
            JsonObject row = call.state.need("prospects", "id", call.get("id"), "意向客户不存在");
            JsonObject data = new JsonObject();
            for (String field : new String[]{"gsmc", "sjzt", "yhmc", "dlzh", "sjhm", "nsrsbh", "bzxx", "wbtjrmc", "khjlmc", "khjldm"}) {
                data.addProperty(field, State.text(row, field));
            }
            data.addProperty("sqrq", State.text(row, "sqsj"));
            data.addProperty("tjrmc", State.text(row, "name"));
            return Call.ok(data);
        });
        server.signed("addCommercial", call -> {
            JsonObject row = new JsonObject();
            String id = call.state.newId();
            row.addProperty("id", Integer.parseInt(id));
            row.addProperty("yxkhid", "YX" + id);
            row.addProperty("yxkhbm", "YX" + id);
            row.addProperty("dljgbm", call.get("dljgbm"));
            row.addProperty("sqsj", day(System.currentTimeMillis()));
            row.addProperty("sjzt", call.get("sjzt"));
            row.addProperty("tbzt", false);
            row.addProperty("KHBM", "");
            prospect(call, row);
            call.state.table("prospects").add(row);
            return Call.ok();
        });
        server.signed("editCommercial", call -> {
            JsonObject row = call.state.need("prospects", "id", call.get("id"), "意向客户不存在");
            if (row.get("tbzt").getAsBoolean()) {
                throw new Call.Refused("已同步客户无法进行编辑");
            }
            prospect(call, row);
            return Call.ok();
        });
        server.signed("commitCommercial", call -> {
            JsonObject row = call.state.need("prospects", "id", call.get("id"), "意向客户不存在");
            if (State.text(row, "nsrsbh").isEmpty() || State.text(row, "gsmc").isEmpty()) {
                throw new Call.Refused("请补全纳税人识别号，公司名称等信息");
            }
            row.addProperty("tbzt", true);
            return Call.ok();
        });
        server.signed("deleteCommercial", call -> {
            JsonObject row = call.state.need("prospects", "id", call.get("id"), "意向客户不存在");
            if (row.get("tbzt").getAsBoolean() || "002".equals(State.text(row, "sjzt"))) {
                throw new Call.Refused("已同步或已跟进的客户不能进行删除");
            }
            call.state.remove("prospects", row);
            return Call.ok();
        });

        // ---- their follow-ups ----
        server.signed("getAllFollowInfo", call -> {
            JsonObject row = call.state.need("prospects", "yxkhid", call.get("yxkhid"), "意向客户不存在");
            JsonObject reply = Call.ok();
            reply.addProperty("followType", State.text(row, "sjzt"));
            JsonArray list = new JsonArray();
            List<JsonObject> entries = call.state.where("prospectFollowUps", "yxid", call.get("yxkhid"));
            for (int i = entries.size() - 1; i >= 0; i--) {
                JsonObject entry = entries.get(i);
                JsonObject info = new JsonObject();
                JsonObject content = new JsonObject();
                for (String field : new String[]{"id", "followType", "followTime", "followUpContent", "inputTime",
                        "inputPeopleCode", "inputPeopleName", "inputPeoplePhoto"}) {
                    content.add(field, entry.get(field));
                }
                info.add("followUpContentInfo", content);
                info.add("followUpFiles", entry.get("files"));
                list.add(info);
            }
            reply.add("followUpInfo", list);
            return reply;
        });
        server.signed("addFollowInfo", call -> {
            JsonObject row = call.state.need("prospects", "yxkhid", call.get("yxid"), "意向客户不存在");
            JsonObject entry = new JsonObject();
            entry.addProperty("id", Integer.parseInt(call.state.newId()));
            entry.addProperty("yxid", call.get("yxid"));
            entry.addProperty("inputTime", System.currentTimeMillis());
            entry.addProperty("inputPeopleCode", call.get("dlzydm"));
            entry.addProperty("inputPeopleName", call.get("dlzymc"));
            entry.addProperty("inputPeoplePhoto", State.text(call.user(), "ygtx"));
            followEntry(call, entry);
            call.state.table("prospectFollowUps").add(entry);
            stage(call.state, row);
            return Call.ok();
        });
        server.signed("updateFollowInfo", call -> {
            JsonObject entry = call.state.need("prospectFollowUps", "id", call.get("id"), "跟进记录不存在");
            followEntry(call, entry);
            stage(call.state, call.state.need("prospects", "yxkhid", State.text(entry, "yxid"), "意向客户不存在"));
            return Call.ok();
        });
        server.signed("deleteFollowInfo", call -> {
            JsonObject entry = call.state.need("prospectFollowUps", "id", call.get("id"), "跟进记录不存在");
            if (!State.text(entry, "inputPeopleCode").equals(call.get("zydm"))) {
                throw new Call.Refused("只能删除自己的跟进");
            }
            call.state.remove("prospectFollowUps", entry);
            stage(call.state, call.state.need("prospects", "yxkhid", State.text(entry, "yxid"), "意向客户不存在"));
            return Call.ok();
        });

        // ---- a client's communication records (沟通记录) and their replies ----
        server.signed("getClientCommunicateList", call -> {
            JsonArray rows = new JsonArray();
            List<JsonObject> records = call.state.where("clientCommunications", "khbm", call.get("khbm"));
            for (int i = records.size() - 1; i >= 0; i--) {
                JsonObject record = records.get(i).deepCopy();
                if (record.getAsJsonArray("list").size() == 0) {
                    record.remove("list");
                }
                rows.add(record);
            }
            return Call.ok(rows);
        });
        server.signed("addClientCommunicate", call -> {
            JsonObject user = call.user();
            String id = call.state.newId();
            long time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(call.need("sj", "请选择沟通时间")).getTime();
            JsonArray files = new JsonArray();
            for (String[] file : State.attachments(call.get("fjUrl"))) {
                JsonObject f = new JsonObject();
                f.addProperty("fileName", file[1]);
                f.addProperty("data", file[0]);
                files.add(f);
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", Integer.parseInt(id));
            item.addProperty("lrry", call.get("zydm"));
            item.addProperty("lrmc", call.get("zymc"));
            item.addProperty("dljg_bm", State.text(user, "dljgBm"));
            item.addProperty("grtx", State.text(user, "ygtx"));
            item.addProperty("gtsj", time);
            item.add("data", files);
            if ("002".equals(call.get("hflx"))) {
                // 回复：挂在所属的沟通记录下（ssid 为所属记录的 id）
                String owner = "0".equals(call.get("ssid")) || call.get("ssid").isEmpty() ? call.get("id") : call.get("ssid");
                JsonObject record = call.state.need("clientCommunications", "id", owner, "沟通记录不存在");
                item.addProperty("hfid", call.get("id"));
                item.addProperty("ssid", owner);
                item.addProperty("hfxm", call.get("hfxm"));
                item.addProperty("hfxx", call.get("gtxx"));
                record.getAsJsonArray("list").add(item);
            } else {
                item.addProperty("khbm", call.need("khbm", "缺少客户"));
                item.addProperty("khmc", call.get("khmc"));
                item.addProperty("hfid", id);
                item.addProperty("ssid", id);
                item.addProperty("gtxx", call.get("gtxx"));
                item.addProperty("lrrq", System.currentTimeMillis());
                item.add("list", new JsonArray());
                call.state.table("clientCommunications").add(item);
            }
            return Call.ok();
        });
        server.signed("deleteClientCommunicate", call -> {
            JsonObject record = call.state.need("clientCommunications", "id", call.get("id"), "沟通记录不存在");
            if (record.getAsJsonArray("list").size() > 0) {
                throw new Call.Refused("已有回复的沟通记录不能删除");
            }
            call.state.remove("clientCommunications", record);
            return Call.ok();
        });
    }

    /** The agency's leads that the user sees: a manager sees all, others those they own or share. */
    private static List<JsonObject> visibleLeads(Call call) {
        JsonObject user = call.user();
        boolean manager = user.has("ifManager") && user.get("ifManager").getAsBoolean();
        String me = State.text(user, "id");
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> all = call.state.where("leads", "dljgbm", call.get("dljgbm"));
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject lead = all.get(i);
            if (manager || me.equals(State.text(lead, "SJFZRUUID")) || contains(lead.getAsJsonArray("gxrys"), me)) {
                rows.add(lead);
            }
        }
        return rows;
    }

    private static JsonObject lead(Call call, String uuid) {
        JsonObject lead = call.state.find("leads", "SJUUID", uuid);
        if (lead == null || !State.text(lead, "dljgbm").equals(call.get("dljgbm"))) {
            throw new Call.Refused("商机不存在");
        }
        return lead;
    }

    /** Writes the lead's basic info from the add or edit form, with the customer it belongs to. */
    private static void update(Call call, JsonObject lead) {
        String name = call.need("LXRXM", "请输入联系人姓名");
        boolean contact = false;
        for (String field : CONTACT_FIELDS) {
            contact |= !call.get(field).isEmpty();
        }
        if (!contact) {
            throw new Call.Refused("至少填入一种联系方式");
        }
        for (String field : EDITABLE) {
            lead.addProperty(field, call.get(field));
        }
        lead.addProperty("LXRXM", name);
        JsonObject client = call.get("KHUUID").isEmpty() ? null : call.state.find(CLIENTS, "uuid", call.get("KHUUID"));
        lead.addProperty("KHBM", client == null ? "" : State.text(client, "khbm"));
        lead.addProperty("GSMC", client == null ? "" : State.text(client, "gsmc"));
        lead.addProperty("CJHT", "1");
    }

    /** data.sjjbxx of sjinfo and addBusiness: the lead's basic info. */
    private static JsonObject sjjbxx(JsonObject lead) {
        JsonObject info = new JsonObject();
        for (String field : new String[]{"SJUUID", "SJBH", "KHUUID", "KHBM", "GSMC", "LXRXM", "CW", "CPFLBKDM", "CPFLBKMC",
                "CPFLDM", "CPFLMC", "SJHM", "DHHM", "DZYX", "WXH", "QQH", "SJZT", "SJFZRUUID", "SJFZRXM", "LRRY", "LRRYMC", "CJHT"}) {
            info.addProperty(field, State.text(lead, field));
        }
        info.addProperty("LRRQ", lead.get("LRRQ").getAsLong());
        String[] contact = contact(lead);
        info.addProperty("LXFS", contact[1]);
        for (String field : new String[]{"SJLYMC", "SJLYUUID", "SJLYEJDM", "SJLYEJMC", "SJBQ", "KHPH"}) {
            info.addProperty(field, "");
        }
        return info;
    }

    /** One row of querylist (bean PotentialClientsN). */
    private static JsonObject listRow(State state, JsonObject lead) {
        JsonObject row = new JsonObject();
        String[] contact = contact(lead);
        String sjzt = State.text(lead, "SJZT");
        row.addProperty("SJUUID", State.text(lead, "SJUUID"));
        row.addProperty("CJSJ", lead.get("LRRQ").getAsLong());
        row.addProperty("SFSD", false);
        row.addProperty("LXR", State.text(lead, "LXRXM"));
        row.addProperty("LXRCW", "1".equals(State.text(lead, "CW")) ? "女士" : "先生");
        row.addProperty("LXFSDM", contact[0]);
        row.addProperty("LXFSMC", contact[2]);
        row.addProperty("LXFS", contact[1]);
        for (String field : new String[]{"SJHM", "DHHM", "DZYX", "WXH", "QQH", "SJZT", "SJFZRUUID"}) {
            row.addProperty(field, State.text(lead, field));
        }
        row.addProperty("ZT", FOLLOWING.equals(sjzt) ? "跟进中" : SIGNED.equals(sjzt) ? "已签合同" : "失效");
        row.addProperty("FZR", State.text(lead, "SJFZRXM"));
        row.addProperty("CJR", State.text(lead, "LRRYMC"));
        row.addProperty("CJRUUID", State.text(lead, "LRRY"));
        row.addProperty("DLJGNAME", State.text(state.data.getAsJsonObject("agency"), "name"));
        row.addProperty("SJLX", "");
        row.addProperty("LY", "");
        row.addProperty("YXJ", "");
        return row;
    }

    /** The lead's main contact: {code, value, type name}, the first filled of mobile, landline, e-mail, WeChat, QQ. */
    private static String[] contact(JsonObject lead) {
        for (int i = 0; i < CONTACT_FIELDS.length; i++) {
            if (!State.text(lead, CONTACT_FIELDS[i]).isEmpty()) {
                return new String[]{CONTACT_CODES[i], State.text(lead, CONTACT_FIELDS[i]), CONTACT_NAMES[i]};
            }
        }
        return new String[]{"", "", ""};
    }

    /** A staff member as sjinfo shows the owner and the sharers (the users row, or the name the app sent). */
    private static JsonObject staff(State state, String id, String name) {
        JsonObject user = state.find("users", "id", id);
        JsonObject staff = new JsonObject();
        staff.addProperty("id", id);
        staff.addProperty("name", user == null ? name : State.text(user, "name"));
        staff.addProperty("user_account", user == null ? "" : State.text(user, "userAccount"));
        staff.addProperty("ygtx", user == null ? "" : State.text(user, "ygtx"));
        staff.addProperty("zydm", user == null ? "" : State.text(user, "zydm"));
        return staff;
    }

    private static boolean contains(JsonArray sharers, String id) {
        for (JsonElement e : sharers) {
            if (id.equals(State.text(e.getAsJsonObject(), "id"))) {
                return true;
            }
        }
        return false;
    }

    /** Writes an intention customer from the add or edit form. */
    private static void prospect(Call call, JsonObject row) {
        row.addProperty("yhmc", call.need("yhxm", "请输入用户名"));
        row.addProperty("dlzh", call.need("sjhm", "请输入手机号"));
        row.addProperty("sjhm", call.get("sjhm"));
        for (String field : new String[]{"nsrsbh", "gsmc", "bzxx", "khjldm", "khjlmc", "wbtjrmc", "qdlx", "bjje"}) {
            row.addProperty(field, call.get(field));
        }
        row.addProperty("TJRDM", call.get("tjrdm"));
        row.addProperty("name", call.get("zymc"));
        row.addProperty("share", call.get("sharezydm"));
    }

    /** Writes a follow-up entry of an intention customer from the add or edit form. */
    private static void followEntry(Call call, JsonObject entry) throws Exception {
        entry.addProperty("followType", call.need("followType", "请选择跟进状态"));
        entry.addProperty("followTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(call.need("lrrq", "请选择沟通时间")).getTime());
        entry.addProperty("followUpContent", call.get("content"));
        JsonArray files = new JsonArray();
        for (String[] file : State.attachments(call.get("fjdz"))) {
            JsonObject f = new JsonObject();
            f.addProperty("fileName", file[1]);
            f.addProperty("fileUrl", file[0]);
            files.add(f);
        }
        entry.add("files", files);
    }

    /** An intention customer's stage (sjzt, 000 新商机 … 005 签约) is that of its latest follow-up, "000" without any. */
    private static void stage(State state, JsonObject row) {
        String stage = "000";
        for (JsonObject entry : state.where("prospectFollowUps", "yxid", State.text(row, "yxkhid"))) {
            stage = State.text(entry, "followType");
        }
        row.addProperty("sjzt", stage);
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }
}
