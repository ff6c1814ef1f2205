/*
 * Part of the backend stand-in (see Server): contracts. The app creates them (addContract from the new form,
 * addContract/editContract from the old one), lists, reads, reviews, signs, revokes, voids and deletes them; they are
 * kept in table "contracts", one row per contract in the shape contractDetails answers (upper-case keys). The fee
 * items (收费项目) of the old form come from the back office (table "subjects" in data/contracts.json); the products
 * the new form offers are the products area's table "products".
 *
 * A contract's state is the pair HTZT (001 待签订, 002 已签订, 003 失效) and SHZT_DM (000 待审核, 001 审核通过,
 * 002 驳回); the list's filter code (status) combines them: 000 待审核, 001 待签订, 002 已签订, 003 驳回, 004 失效.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Contracts {

    private static final int PAGE_SIZE = 10;
    /** The fields of a contract that the list rows carry. */
    private static final String[] LIST_FIELDS = {"ID", "HTBM", "YHMC", "FWQXQ", "FWQXZ", "SFXM_MC", "SFXM_DM", "ZFY", "HJJE",
            "QYRQ", "FKFS_DM", "FKXH_DM", "SHZT_DM", "HTZT", "KHBM", "YWLX"};
    /** The old form's attachments are read back with this address in front of the stored path. */
    private static final String ATTACHMENT_BASE = "http://attachments.example/";

    static void register(Server server) {
        // 合同列表：按状态（htzt）、客户名称（khmc）和到期窗口（days：0 本月、1 次月、-1 其他，续约用）筛选，page 从 0 起
        server.signed("contractList", call -> {
            String status = call.get("htzt");
            String name = call.get("khmc");
            String days = call.get("days");
            List<JsonObject> found = new ArrayList<>();
            JsonObject hthz = new JsonObject();
            int all = 0, waiting = 0, agreed = 0, rejected = 0;
            for (JsonObject contract : agencyContracts(call)) {
                String code = status(contract);
                all++;
                waiting += code.equals("000") ? 1 : 0;
                agreed += code.equals("001") || code.equals("002") ? 1 : 0;
                rejected += code.equals("003") ? 1 : 0;
                if (!status.isEmpty() && !status.equals(code)
                        || !name.isEmpty() && !State.text(contract, "YHMC").contains(name)
                        || !days.isEmpty() && !renewable(contract, days)) {
                    continue;
                }
                found.add(contract);
            }
            // 新的在前
            found.sort((a, b) -> b.get("ID").getAsInt() - a.get("ID").getAsInt());
            JsonArray rows = new JsonArray();
            for (JsonObject contract : found) {
                JsonObject row = new JsonObject();
                for (String field : LIST_FIELDS) {
                    row.add(field, contract.get(field));
                }
                rows.add(row);
            }
            hthz.addProperty("htzsl", all);
            hthz.addProperty("wshtsl", waiting);
            hthz.addProperty("tyhtsl", agreed);
            hthz.addProperty("btyhtsl", rejected);
            JsonObject reply = Call.ok(Call.page(rows, call.getInt("page", 0) + 1, PAGE_SIZE));
            reply.add("hthz", hthz);
            return reply;
        });

        server.signed("contractDetails", call -> {
            JsonObject data = contract(call, call.need("htbm", "缺少合同编码")).deepCopy();
            // 旧合同页读小写的 tbsx
            data.add("tbsx", data.get("TBSX"));
            return Call.ok(data);
        });

        // 新建、修改（xqzt 0 + oldhtbm）或续约（xqzt 1 + oldhtbm）合同；旧合同页不带 xqzt，带 xyzt、sfxm*、sfje、fkfs、fjdz
        server.signed("addContract", call -> {
            boolean oldForm = !call.form.containsKey("xqzt");
            String oldCode = call.get("oldhtbm");
            if (!oldForm && call.get("xqzt").equals("0") && !oldCode.isEmpty()) {
                JsonObject contract = contract(call, oldCode);
                if (!status(contract).equals("000")) {
                    throw new Call.Refused("只能修改待审核的合同");
                }
                fill(call, contract, false);
                contract.addProperty("SHZT_DM", call.get("autoaudit").equals("1") ? "001" : "000");
                return Call.reply("1", "修改成功");
            }
            JsonObject old = !oldForm && call.get("xqzt").equals("1") ? contract(call, call.need("oldhtbm", "缺少被续约的合同")) : null;
            JsonObject contract = create(call, call.get("htbm"));
            fill(call, contract, oldForm);
            if (old != null) {
                old.addProperty("XQHTBM", State.text(contract, "HTBM"));
                contract.addProperty("XQZT", true);
            }
            // 商机签了合同
            JsonObject lead = call.get("sjuuid").isEmpty() ? null : call.state.find("leads", "SJUUID", call.get("sjuuid"));
            if (lead != null) {
                lead.addProperty("SJZT", "002");
            }
            call.state.table("contracts").add(contract);
            return Call.reply("1", "创建成功");
        });

        // 旧合同页的修改（xyzt 0）或续约（xyzt 1）
        server.signed("editContract", call -> {
            JsonObject contract = contract(call, call.need("htbm", "缺少合同编码"));
            if (call.get("xyzt").equals("1")) {
                JsonObject renewal = create(call, "");
                fill(call, renewal, true);
                for (String field : new String[]{"KHBM", "KHUUID", "YHMC", "LXRMC", "SJHM", "KHJL_MC"}) {
                    renewal.add(field, contract.get(field));
                }
                renewal.addProperty("XQZT", true);
                contract.addProperty("XQHTBM", State.text(renewal, "HTBM"));
                call.state.table("contracts").add(renewal);
                return Call.reply("1", "续约成功");
            }
            if (!status(contract).equals("000")) {
                throw new Call.Refused("只能修改待审核的合同");
            }
            fill(call, contract, true);
            return Call.reply("1", "修改成功");
        });

        // 审核：shzt 001 通过、002 驳回，只对待审核的合同
        server.signed("approveContract", call -> {
            String result = call.need("shzt", "缺少审核结果");
            if (!result.equals("001") && !result.equals("002")) {
                throw new Call.Refused("审核结果不正确");
            }
            List<JsonObject> contracts = contracts(call, "000", "合同已审核，请刷新后重试");
            for (JsonObject contract : contracts) {
                contract.addProperty("SHZT_DM", result);
                contract.addProperty("SHYJ", call.get("shyj"));
                contract.addProperty("SHRMC", State.text(call.user(), "name"));
                contract.addProperty("SHRQ", now("yyyy-MM-dd HH:mm:ss"));
            }
            return Call.reply("1", "合同审核成功");
        });

        // 撤销：已签订的回到待签订，待签订（审核通过）的回到待审核
        server.signed("revocationContract", call -> {
            List<JsonObject> contracts = contracts(call, null, null);
            for (JsonObject contract : contracts) {
                String code = status(contract);
                if (!code.equals("001") && !code.equals("002")) {
                    throw new Call.Refused("合同" + State.text(contract, "HTBM") + "当前状态不能撤销");
                }
            }
            for (JsonObject contract : contracts) {
                if (status(contract).equals("002")) {
                    contract.addProperty("HTZT", "001");
                } else {
                    contract.addProperty("SHZT_DM", "000");
                    contract.addProperty("SHYJ", "");
                }
            }
            return Call.reply("1", "已撤销" + contracts.size() + "份合同");
        });

        server.signed("contractSign", call -> {
            JsonObject contract = contract(call, call.need("htbm", "缺少合同编码"));
            if (!status(contract).equals("001")) {
                throw new Call.Refused("当前合同状态无法签订");
            }
            contract.addProperty("HTZT", "002");
            return Call.reply("1", "签订成功");
        });

        server.signed("delContract", call -> {
            String id = call.need("id", "缺少合同");
            JsonObject contract = null;
            for (JsonObject row : agencyContracts(call)) {
                if (State.text(row, "ID").equals(id)) {
                    contract = row;
                }
            }
            if (contract == null) {
                throw new Call.Refused("该合同不存在");
            }
            call.state.remove("contracts", contract);
            return Call.reply("1", "删除成功");
        });

        // 合同作废（合同详情的“删除”）：记下原因，转为失效
        server.signed("invalid", call -> {
            JsonObject contract = contract(call, call.need("htbm", "缺少合同编码"));
            String reason = call.need("sxyy", "请选择删除原因");
            if (State.text(contract, "HTZT").equals("003")) {
                throw new Call.Refused("该合同已失效");
            }
            contract.addProperty("HTZT", "003");
            contract.addProperty("SXYY", reason);
            contract.addProperty("SXSM", call.get("sxsm"));
            return Call.reply("1", "删除成功");
        });

        // 合同可选的产品：本机构该大类下上架的产品（产品表归产品一块）
        server.signed("findProduct", call -> {
            String category = call.need("cpdl", "请先选择产品大类");
            JsonArray products = new JsonArray();
            for (JsonObject product : call.state.where("products", "dljgId", call.get("dljgid"))) {
                if (State.text(product, "cpdlDm").equals(category) && State.text(product, "sjzt").equals("1")) {
                    products.add(product);
                }
            }
            return Call.ok(products);
        });

        // 收费项目字典（旧合同页与流程页）
        server.signed("subject", call -> {
            JsonArray items = new JsonArray();
            for (JsonElement item : call.state.table("subjects")) {
                items.add(item);
            }
            return Call.ok(items);
        });
    }

    /** The list filter code of a contract: 000 待审核, 001 待签订, 002 已签订, 003 驳回, 004 失效. */
    static String status(JsonObject contract) {
        String htzt = State.text(contract, "HTZT");
        String shzt = State.text(contract, "SHZT_DM");
        if (htzt.equals("003")) {
            return "004";
        }
        if (shzt.equals("002")) {
            return "003";
        }
        if (shzt.equals("000")) {
            return "000";
        }
        return htzt.equals("002") ? "002" : "001";
    }

    /**
     * Whether a signed contract that has not been renewed yet belongs to a renewal tab: its service period ends this
     * month ("0"), next month ("1"), or at another time ("-1").
     */
    static boolean renewable(JsonObject contract, String days) {
        if (!status(contract).equals("002") || !State.text(contract, "XQHTBM").isEmpty()) {
            return false;
        }
        String end = State.text(contract, "FWQXZ");
        String month = end.length() >= 7 ? end.substring(0, 7) : end;
        Calendar calendar = Calendar.getInstance();
        String thisMonth = new SimpleDateFormat("yyyy-MM").format(calendar.getTime());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 1);
        String nextMonth = new SimpleDateFormat("yyyy-MM").format(calendar.getTime());
        switch (days) {
            case "0":
                return month.equals(thisMonth);
            case "1":
                return month.equals(nextMonth);
            default:
                return !month.equals(thisMonth) && !month.equals(nextMonth);
        }
    }

    /** The caller's agency's contracts. */
    private static List<JsonObject> agencyContracts(Call call) {
        return call.state.where("contracts", "DLJG_BM", State.text(call.user(), "dljgBm"));
    }

    private static JsonObject contract(Call call, String htbm) {
        for (JsonObject contract : agencyContracts(call)) {
            if (State.text(contract, "HTBM").equals(htbm)) {
                return contract;
            }
        }
        throw new Call.Refused("该合同不存在");
    }

    /** The contracts of the comma-joined htbm, all in the given filter state (when one is given). */
    private static List<JsonObject> contracts(Call call, String status, String message) {
        List<JsonObject> contracts = new ArrayList<>();
        for (String htbm : call.need("htbm", "请至少选择一条合同").split(",")) {
            JsonObject contract = contract(call, htbm.trim());
            if (status != null && !status(contract).equals(status)) {
                throw new Call.Refused(message);
            }
            contracts.add(contract);
        }
        return contracts;
    }

    /** A new contract row (every field the details screen reads), in state 待签订 or 待审核 by autoaudit. */
    private static JsonObject create(Call call, String htbm) {
        JsonObject user = call.user();
        int id = 0;
        for (JsonElement row : call.state.table("contracts")) {
            id = Math.max(id, row.getAsJsonObject().get("ID").getAsInt());
        }
        JsonObject contract = new JsonObject();
        contract.addProperty("ID", id + 1);
        contract.addProperty("HTBM", htbm.isEmpty() ? "HT" + now("yyyyMMddHHmmssSSS") + call.state.randomDigits(6) : htbm);
        contract.addProperty("DLJG_BM", State.text(user, "dljgBm"));
        contract.addProperty("DLJG_ID", State.text(user, "customerId"));
        contract.addProperty("BMDM", State.text(user, "bmdm"));
        contract.addProperty("ZYDM", State.text(user, "zydm"));
        contract.addProperty("LRRUUID", State.text(user, "id"));
        contract.addProperty("LRRMC", State.text(user, "name"));
        contract.addProperty("LRRQ", now("yyyy-MM-dd HH:mm:ss"));
        contract.addProperty("HTZT", "001");
        contract.addProperty("SHZT_DM", call.get("autoaudit").equals("1") ? "001" : "000");
        contract.addProperty("SHYJ", "");
        contract.addProperty("SHRMC", call.get("autoaudit").equals("1") ? "自动审核" : "");
        contract.addProperty("SHRQ", call.get("autoaudit").equals("1") ? now("yyyy-MM-dd HH:mm:ss") : "");
        contract.addProperty("SXYY", "");
        contract.addProperty("SXSM", "");
        contract.addProperty("XQZT", false);
        contract.addProperty("XQHTBM", "");
        contract.addProperty("BGZ", false);
        contract.addProperty("SCBZ", false);
        contract.addProperty("SCRQ", "");
        contract.addProperty("HTYF_MC", "");
        contract.addProperty("ZCFY", 0);
        contract.add("fjxx", new JsonArray());
        String khbm = call.get("khbm");
        JsonObject client = khbm.isEmpty() ? null : call.state.find("clients", "khbm", khbm);
        contract.addProperty("KHBM", khbm);
        contract.addProperty("KHUUID", client == null ? "" : State.text(client, "uuid"));
        contract.addProperty("YHMC", client == null ? "" : State.text(client, "gsmc"));
        contract.addProperty("LXRMC", client == null ? "" : State.text(client, "lxrmc"));
        contract.addProperty("SJHM", client == null ? "" : State.text(client, "sjhm"));
        contract.addProperty("KHJL_MC", client == null ? "" : State.text(client, "khjl_mc"));
        return contract;
    }

    /** Writes what a contract form sends into a contract row. */
    private static void fill(Call call, JsonObject contract, boolean oldForm) {
        contract.addProperty("FWQXQ", call.get("fwqxq"));
        contract.addProperty("FWQXZ", call.get("fwqxz"));
        contract.addProperty("FKFS_MC", call.get("fkfsmc"));
        contract.addProperty("FKXH_DM", call.get("fkxhdm"));
        contract.addProperty("FKXH_MC", call.get("fkxhmc"));
        contract.addProperty("QYRQ", call.get("qyrq"));
        contract.addProperty("TBSX", call.get("tbsx"));
        contract.addProperty("GXRMC", State.text(call.user(), "name"));
        contract.addProperty("GXRQ", now("yyyy-MM-dd HH:mm:ss"));
        if (oldForm) {
            String code = call.get("sfxmdm");
            JsonObject subject = call.state.find("subjects", "serviceCode", code);
            contract.addProperty("SFXM_DM", code);
            contract.addProperty("SFXM_MC", call.get("sfxmmc"));
            contract.addProperty("YWLX", subject == null ? "" : State.text(subject, "businessType"));
            contract.addProperty("FKFS_DM", call.get("fkfs"));
            contract.addProperty("ZFY", number(call.get("sfje")));
            contract.addProperty("HJJE", number(call.get("zje")));
            contract.addProperty("QYRUUID", State.text(call.user(), "id"));
            contract.addProperty("QYRMC", State.text(call.user(), "name"));
            for (String field : new String[]{"CPBK_DM", "CPBK_MC", "CPDL_DM", "CPDL_MC", "SJUUID", "FWGS_MC"}) {
                contract.addProperty(field, "");
            }
            contract.addProperty("HTBH", "");
            contract.addProperty("FWYF", 0);
            contract.addProperty("ZSYF", 0);
            contract.addProperty("SFJT", false);
            contract.addProperty("ZCYS", 0);
            contract.add("fjxx", attachments(call.get("fjdz")));
            return;
        }
        contract.addProperty("CPBK_DM", call.get("cpbkdm"));
        contract.addProperty("CPBK_MC", call.get("cpbkmc"));
        contract.addProperty("CPDL_DM", call.get("cpdldm"));
        contract.addProperty("CPDL_MC", call.get("cpdlmc"));
        contract.addProperty("SFXM_DM", call.get("cpuuid"));
        contract.addProperty("SFXM_MC", call.get("cpmc"));
        contract.addProperty("YWLX", call.get("ywlx"));
        contract.addProperty("FKFS_DM", call.get("fkfsdm"));
        contract.addProperty("ZFY", number(call.get("zje")));
        contract.addProperty("HJJE", number(call.get("hjje")));
        contract.addProperty("QYRUUID", call.get("qyruuid"));
        contract.addProperty("QYRMC", call.get("qyrmc"));
        contract.addProperty("HTBH", call.get("htbh"));
        contract.addProperty("FWYF", call.getInt("fwyf", 0));
        contract.addProperty("ZSYF", call.getInt("zsyf", 0));
        contract.addProperty("SFJT", call.get("sfjt").equals("1"));
        contract.addProperty("ZCYS", number(call.get("zcys")));
        contract.addProperty("SJUUID", call.get("sjuuid"));
        contract.addProperty("FWGS_MC", call.get("dlmc"));
    }

    /** "url#name,url#name" as the old form's attachment rows {fjmc, wjlx, fjcclj}. */
    private static JsonArray attachments(String fjdz) {
        JsonArray list = new JsonArray();
        for (String part : fjdz.split(",")) {
            int hash = part.lastIndexOf('#');
            if (hash < 0) {
                continue;
            }
            String url = part.substring(0, hash);
            String name = part.substring(hash + 1);
            JsonObject file = new JsonObject();
            file.addProperty("fjmc", name);
            file.addProperty("wjlx", State.fileType(name));
            file.addProperty("fjcclj", url.startsWith(ATTACHMENT_BASE) ? url.substring(ATTACHMENT_BASE.length()) : url);
            list.add(file);
        }
        return list;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
