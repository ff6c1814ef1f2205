/*
 * Part of the backend stand-in (see Server): the approval tab's permission menu, the charge ledger (收费台账) with its
 * per-period charge lines, their collection and audit (收费审核), and the expense ledger (支出台账).
 *
 * Tables (data/approvals.json): "chargeContracts" holds one row per contract with charges (htbm, client, service
 * period, charge item and mode, onlinepay 0/1); "charges" holds the per-period lines of those contracts (id, htbm,
 * sfnf/sfyf, ysk/sjsk/qtsf, sfzt, shzt_dm, ddbh, ...). A line is sent as its contract's fields overlaid with its own.
 * sfzt: 000 未收费 001 已收费 002 欠费中 003 催费中 004 已到账 005 坏账; shzt_dm: 000 未审核 001 已同意 002 已驳回 003 待审核.
 * "payOrders" keeps the online collection orders, "expenses" the expense bills, "approvalGrants" what the approval
 * tab shows to staff who are not managers.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Approvals {

    private static final int PAGE_SIZE = 10;

    static void register(Server server) {
        // 审批页的权限菜单：经理全部可见，其他职员只见授予的
        server.signed("isJurisdiction", call -> {
            JsonObject user = call.user();
            JsonObject menus = call.state.data.getAsJsonObject("approvalMenus");
            boolean manager = user.has("ifManager") && user.get("ifManager").getAsBoolean();
            JsonObject data = new JsonObject();
            for (String group : new String[]{"htsh", "sfsh"}) {
                JsonArray rows = new JsonArray();
                for (JsonElement name : menus.getAsJsonArray(group)) {
                    if (manager || granted(call.state, State.text(user, "zydm"), name.getAsString())) {
                        JsonObject row = new JsonObject();
                        row.add("name", name);
                        rows.add(row);
                    }
                }
                data.add(group, rows);
            }
            return Call.ok(data);
        });

        // 收费台账 (from "0") 与收费审核 (from "1")：每个合同一行
        server.signed("getChargeList", call -> {
            boolean audit = "1".equals(call.get("from"));
            String filter = audit ? call.get("shzt") : call.get("sfzt");
            String field = audit ? "shzt_dm" : "sfzt";
            boolean all = audit ? "998".equals(filter) : "999".equals(filter);
            JsonArray rows = new JsonArray();
            for (JsonObject contract : contracts(call.state, call.get("khmc"), false, call.get("paytype"))) {
                if (all || hasLine(call.state, contract, field, filter)) {
                    rows.add(ledgerRow(call.state, contract));
                }
            }
            JsonObject reply = Call.ok(Call.page(rows, call.getInt("page", 0) + 1, PAGE_SIZE));
            if (audit) {
                reply.add("hz", counts(call.state, contracts(call.state, call.get("khmc"), false, call.get("paytype")), "dshsl", "003"));
            }
            return reply;
        });

        // 一个合同的各期收费
        server.signed("getChargeDetail", call -> {
            JsonObject contract = call.state.need("chargeContracts", "htbm", call.get("htbm"), "合同不存在");
            String paytype = call.get("paytype");
            JsonArray rows = new JsonArray();
            if (!payTypeMatches(contract, paytype)) {
                return Call.ok(rows);
            }
            boolean audit = "1".equals(call.get("from"));
            for (JsonObject line : call.state.where("charges", "htbm", State.text(contract, "htbm"))) {
                if (audit) {
                    String shzt = call.get("shzt");
                    if (!"998".equals(shzt) && !shzt.equals(State.text(line, "shzt_dm"))) {
                        continue;
                    }
                } else {
                    String sfzt = call.get("sfzt");
                    String shzt = call.get("shzt");
                    if (!"999".equals(sfzt) && !sfzt.equals(State.text(line, "sfzt"))) {
                        continue;
                    }
                    if (!"999".equals(shzt) && !shzt.equals(State.text(line, "shzt_dm"))) {
                        continue;
                    }
                }
                rows.add(lineOut(call.state, line));
            }
            return Call.ok(rows);
        });

        // 一个客户的历史收费（按合同）
        server.signed("chargeList", call -> {
            List<JsonObject> contracts = contracts(call.state, call.get("khmc"), true, "9");
            JsonArray rows = new JsonArray();
            for (JsonObject contract : contracts) {
                if (call.get("shzt").isEmpty() || hasLine(call.state, contract, "shzt_dm", call.get("shzt"))) {
                    rows.add(ledgerRow(call.state, contract));
                }
            }
            JsonObject reply = Call.ok(Call.page(rows, call.getInt("page", 0) + 1, PAGE_SIZE));
            reply.add("hz", counts(call.state, contracts, "wshsl", "000"));
            return reply;
        });

        // 提交审核的收费方式
        server.signed("getAuditPayType", call -> Call.ok(call.state.table("auditPayTypes")));

        // 提交审核：记下收费方式、说明、附件，收费状态变为已收费、审核状态为待审核
        server.signed("chargeSBTJSH", call -> {
            List<JsonObject> lines = lines(call);
            String payName = call.need("paymc", "请选择收费方式");
            collect(call, lines, call.need("paydm", "请选择收费方式"), payName, System.currentTimeMillis());
            return Call.ok();
        });

        // 收费提醒
        server.signed("sendSFTX", call -> {
            for (JsonObject line : lines(call)) {
                line.addProperty("txcs", line.has("txcs") ? line.get("txcs").getAsInt() + 1 : 1);
                String sfzt = State.text(line, "sfzt");
                if ("000".equals(sfzt) || "002".equals(sfzt)) {
                    line.addProperty("sfzt", "003");
                }
            }
            return Call.ok();
        });

        // 坏账
        server.signed("badebts", call -> {
            for (JsonObject line : lines(call)) {
                line.addProperty("sfzt", "005");
            }
            return Call.ok();
        });

        // 修改实收金额（收费台账的一期，收费单详情）
        Server.Endpoint editMoney = call -> {
            JsonObject line = call.state.need("charges", "id", call.get("id"), "收费记录不存在");
            line.addProperty("sjsk", number(call.need("money", "请输入正确格式实收金额")));
            line.addProperty("qtsf", number(call.get("yhmoney")));
            return Call.ok();
        };
        server.signed("editChargeMoney", editMoney);
        server.signed("editChargeMoneyUrl", editMoney);

        // 收款前取所选各期、合计金额和订单号
        server.signed("sendtoaudit", call -> {
            List<JsonObject> lines = lines(call);
            JsonArray message = new JsonArray();
            double money = 0;
            for (JsonObject line : lines) {
                message.add(lineOut(call.state, line));
                money += line.get("sjsk").getAsDouble();
            }
            String ddbh = sharedOrderNumber(lines);
            JsonObject order = ddbh.isEmpty() ? null : call.state.find("payOrders", "ddbh", ddbh);
            JsonObject reply = Call.ok();
            reply.addProperty("money", money);
            reply.addProperty("onlinePay", payTypeMatches(contractOf(call.state, lines.get(0)), "1"));
            reply.addProperty("orderNumber", ddbh.isEmpty() ? newOrderNumber(call.state) : ddbh);
            reply.addProperty("ispay", order != null && order.get("paid").getAsBoolean());
            reply.add("message", message);
            return reply;
        });

        // 收款渠道：001 现金收款，002 在线收款
        server.signed("getZffs", call -> {
            JsonArray rows = new JsonArray();
            for (JsonObject channel : call.state.where("payChannels", "type", call.get("type"))) {
                JsonObject row = new JsonObject();
                row.add("zfmc", channel.get("zfmc"));
                row.add("zfdm", channel.get("zfdm"));
                rows.add(row);
            }
            return Call.ok(rows);
        });

        // 现金收款并提交审核
        server.signed("editcharge", call -> {
            List<JsonObject> lines = lines(call);
            String payName = call.need("paymc", "请选择收费渠道");
            collect(call, lines, call.need("paydm", "请选择收费渠道"), payName, date(call.get("sfsj")));
            return Call.ok();
        });

        // 在线收款：生成收费订单，返回付款页地址（不带 http://）
        server.signed("saveSfdd", call -> {
            List<JsonObject> lines = lines(call);
            String payName = call.need("paymc", "请选择收费渠道");
            String ddbh = sharedOrderNumber(lines);
            JsonObject order = ddbh.isEmpty() ? null : call.state.find("payOrders", "ddbh", ddbh);
            if (order == null) {
                order = new JsonObject();
                ddbh = newOrderNumber(call.state);
                order.addProperty("ddbh", ddbh);
                order.addProperty("paid", false);
                call.state.table("payOrders").add(order);
            }
            double money = 0;
            for (JsonObject line : lines) {
                line.addProperty("ddbh", ddbh);
                line.addProperty("zffs_dm", call.get("paydm"));
                line.addProperty("zffs_mc", payName);
                money += line.get("sjsk").getAsDouble();
            }
            order.addProperty("id", call.get("id"));
            order.addProperty("money", money);
            order.addProperty("paymc", payName);
            order.addProperty("khmc", State.text(contractOf(call.state, lines.get(0)), "khmc"));
            order.addProperty("zymc", call.get("zymc"));
            final String number = ddbh;
            server.page("sfdd/" + number, state -> payPage(state.find("payOrders", "ddbh", number)));
            return Call.ok(new JsonPrimitive(server.baseUrl().substring("http://".length()) + "page/sfdd/" + number));
        });

        // 审核：同意且到账 (001/004) 或不同意 (002/001)
        server.signed("editAuditfee", call -> {
            List<JsonObject> lines = lines(call);
            String shzt = call.need("shzt", "请选择审核结果");
            String sfzt = call.need("sfzt", "请选择审核结果");
            for (JsonObject line : lines) {
                line.addProperty("shzt_dm", shzt);
                line.addProperty("sfzt", sfzt);
                line.addProperty("shyj", call.get("shyj"));
                line.addProperty("shrmc", call.get("zymc"));
                line.addProperty("shrq", System.currentTimeMillis());
            }
            return Call.ok();
        });

        // 撤销审核：回到待审核
        server.signed("revoke", call -> {
            JsonObject line = call.state.need("charges", "id", call.get("id"), "收费记录不存在");
            String shzt = State.text(line, "shzt_dm");
            if (!"001".equals(shzt) && !"002".equals(shzt)) {
                throw new Call.Refused("当前状态无法撤销");
            }
            line.addProperty("shzt_dm", "003");
            line.addProperty("sfzt", "001");
            line.addProperty("shyj", "");
            line.addProperty("shrmc", "");
            line.addProperty("shrq", 0);
            return Call.ok();
        });

        // 支出台账
        server.signed("paymentList", call -> {
            JsonArray rows = new JsonArray();
            JsonArray expenses = call.state.table("expenses");
            for (int i = expenses.size() - 1; i >= 0; i--) {
                JsonObject expense = expenses.get(i).getAsJsonObject();
                if (State.text(expense, "qymc").contains(call.get("khmc"))) {
                    JsonObject row = expense.deepCopy();
                    JsonObject task = State.text(expense, "rwid").isEmpty() ? null
                            : call.state.find("tasks", "rwuuid", State.text(expense, "rwid"));
                    row.addProperty("rwmc", task == null ? "" : State.text(task, "rwmc"));
                    rows.add(row);
                }
            }
            return Call.ok(Call.page(rows, call.getInt("page", 0) + 1, PAGE_SIZE));
        });

        server.signed("getPaymentSFXM", call -> Call.ok(call.state.table("expenseItems")));

        server.signed("addPayment", call -> {
            JsonObject expense = new JsonObject();
            expense.addProperty("id", call.state.newId());
            expense.addProperty("rwid", call.get("rwid"));
            expense.addProperty("lrry", call.get("zydm"));
            writeExpense(call, expense);
            call.state.table("expenses").add(expense);
            return Call.ok();
        });

        server.signed("editPayment", call -> {
            JsonObject expense = call.state.need("expenses", "id", call.get("id"), "支出记录不存在");
            writeExpense(call, expense);
            expense.addProperty("gxry", call.get("gxry"));
            return Call.ok();
        });

        server.signed("deletePayment", call -> {
            call.state.remove("expenses", call.state.need("expenses", "id", call.get("id"), "支出记录不存在"));
            return Call.ok();
        });
    }

    private static boolean granted(State state, String zydm, String name) {
        for (JsonObject grant : state.where("approvalGrants", "zydm", zydm)) {
            if (name.equals(State.text(grant, "name"))) {
                return true;
            }
        }
        return false;
    }

    /** The contracts whose client name contains (or, exact, equals) khmc and whose pay type matches. */
    private static List<JsonObject> contracts(State state, String khmc, boolean exact, String paytype) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement element : state.table("chargeContracts")) {
            JsonObject contract = element.getAsJsonObject();
            String name = State.text(contract, "khmc");
            if ((exact ? name.equals(khmc) : name.contains(khmc)) && payTypeMatches(contract, paytype)) {
                out.add(contract);
            }
        }
        return out;
    }

    /** paytype "0" 现金, "1" 在线, anything else all. */
    private static boolean payTypeMatches(JsonObject contract, String paytype) {
        return !"0".equals(paytype) && !"1".equals(paytype) || paytype.equals(State.text(contract, "onlinepay"));
    }

    private static boolean hasLine(State state, JsonObject contract, String field, String value) {
        for (JsonObject line : state.where("charges", "htbm", State.text(contract, "htbm"))) {
            if (value.equals(State.text(line, field))) {
                return true;
            }
        }
        return false;
    }

    /** A contract row of the ledgers: its fields, ysk the sum due, sjsk the sum collected (已收费 or 已到账). */
    private static JsonObject ledgerRow(State state, JsonObject contract) {
        JsonObject row = contract.deepCopy();
        double ysk = 0;
        double sjsk = 0;
        for (JsonObject line : state.where("charges", "htbm", State.text(contract, "htbm"))) {
            ysk += line.get("ysk").getAsDouble();
            String sfzt = State.text(line, "sfzt");
            if ("001".equals(sfzt) || "004".equals(sfzt)) {
                sjsk += line.get("sjsk").getAsDouble();
            }
        }
        row.addProperty("ysk", ysk);
        row.addProperty("sjsk", sjsk);
        return row;
    }

    /** Per audit state, how many of these contracts have a line in it; "shzsl" those with any audited or pending line. */
    private static JsonObject counts(State state, List<JsonObject> contracts, String firstName, String firstCode) {
        String[] names = {firstName, "tysl", "btysl"};
        String[] codes = {firstCode, "001", "002"};
        JsonObject hz = new JsonObject();
        int total = 0;
        for (JsonObject contract : contracts) {
            boolean any = false;
            for (String code : new String[]{"001", "002", "003"}) {
                any |= hasLine(state, contract, "shzt_dm", code);
            }
            total += any ? 1 : 0;
        }
        for (int i = 0; i < names.length; i++) {
            int n = 0;
            for (JsonObject contract : contracts) {
                n += hasLine(state, contract, "shzt_dm", codes[i]) ? 1 : 0;
            }
            hz.addProperty(names[i], n);
        }
        hz.addProperty("shzsl", total);
        return hz;
    }

    private static JsonObject contractOf(State state, JsonObject line) {
        return state.need("chargeContracts", "htbm", State.text(line, "htbm"), "合同不存在");
    }

    /** A charge line as sent: its contract's fields overlaid with the line's own. */
    private static JsonObject lineOut(State state, JsonObject line) {
        JsonObject out = contractOf(state, line).deepCopy();
        for (Map.Entry<String, JsonElement> entry : line.entrySet()) {
            out.add(entry.getKey(), entry.getValue());
        }
        return out;
    }

    /** The charge lines named by the comma-joined "id" field. */
    private static List<JsonObject> lines(Call call) {
        List<JsonObject> lines = new ArrayList<>();
        for (String id : call.need("id", "请至少选择一条收费记录").split(",")) {
            lines.add(call.state.need("charges", "id", id.trim(), "收费记录不存在"));
        }
        return lines;
    }

    /** Records a collection on these lines and puts them up for audit. */
    private static void collect(Call call, List<JsonObject> lines, String payCode, String payName, long when) {
        String ddbh = call.get("ddbh").isEmpty() ? newOrderNumber(call.state) : call.get("ddbh");
        for (JsonObject line : lines) {
            line.addProperty("sfzt", "001");
            line.addProperty("shzt_dm", "003");
            line.addProperty("zffs_dm", payCode);
            line.addProperty("zffs_mc", payName);
            line.addProperty("bzxx", call.get("shyj"));
            line.addProperty("lrrmc", call.get("zymc"));
            line.addProperty("fjdz", call.get("fjdz"));
            line.addProperty("sfsj", when);
            if (State.text(line, "ddbh").isEmpty()) {
                line.addProperty("ddbh", ddbh);
            }
            line.addProperty("shyj", "");
            line.addProperty("shrmc", "");
        }
    }

    /** The order number all these lines share, or "". */
    private static String sharedOrderNumber(List<JsonObject> lines) {
        String ddbh = State.text(lines.get(0), "ddbh");
        for (JsonObject line : lines) {
            if (!ddbh.equals(State.text(line, "ddbh"))) {
                return "";
            }
        }
        return ddbh;
    }

    private static String newOrderNumber(State state) {
        return "SF" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + state.newId();
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new Call.Refused("金额格式不正确");
        }
    }

    /** A yyyy-MM-dd date as milliseconds; today when empty. */
    private static long date(String text) {
        if (text.isEmpty()) {
            return System.currentTimeMillis();
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text).getTime();
        } catch (ParseException e) {
            throw new Call.Refused("收费时间格式不正确");
        }
    }

    private static void writeExpense(Call call, JsonObject expense) {
        expense.addProperty("je", call.need("je", "请输入支出金额"));
        expense.addProperty("qymc", call.need("qymc", "请输入收费单位名称"));
        expense.addProperty("qysh", call.get("qysh"));
        expense.addProperty("lxrxm", call.get("lxrxm"));
        expense.addProperty("lxrdh", call.get("lxrdh"));
        expense.addProperty("sfxmmc", call.need("fyxmmc", "请选择收费项目"));
        expense.addProperty("sfxmdm", call.get("fyxmdm"));
        String day = call.need("sfsj", "请选择支出时间");
        expense.addProperty("sfsj", (day.length() > 10 ? day.substring(0, 10) : day) + " 00:00:00");
        expense.addProperty("bzxx", call.get("bzxx"));
    }

    /** The online pay page of one collection order. */
    private static String payPage(JsonObject order) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>在线收款</title></head><body>"
                + "<h3>" + State.text(order, "khmc") + "</h3>"
                + "<p>订单编号：" + State.text(order, "ddbh") + "</p>"
                + "<p>应付金额：" + String.format("%.2f", order.get("money").getAsDouble()) + " 元</p>"
                + "<p>支付方式：" + State.text(order, "paymc") + "</p>"
                + "<p>" + (order.get("paid").getAsBoolean() ? "已支付" : "请扫码完成支付") + "</p>"
                + "</body></html>";
    }
}
