/*
 * Part of the backend stand-in (see Server): the Home tab and the messages. The banners, system notices, service
 * reminders and company notices come from the back office (seeded in data/home.json); the Home counters are computed
 * from the other areas' records. Also serves the web pages the app opens (introduce, aboutMe) and the banner pictures.
 * And the 会话 row's page imPhoneList.jsp, a plain stand-in for the web chat, which is not rebuilt here, and the
 * reminder types' placeholder icons (see serve).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Registers the Home tab and message endpoints on the server. Each endpoint reads or writes tables
 * of the shared State through call.state, and the signed ones scope rows by the caller's dljgBm,
 * zydm or id. The Home counters are not stored: they are counted on each call from the contracts,
 * charges, tasks and leads tables. messageList marks each reminder it lists as read, and
 * notReadMsg's unread counts then reflect that. A company notice's read state is a separate
 * companyNoticeReads row keyed by notice id and staff code; updateGSGGRead adds it at most once,
 * and readOf looks it up. serve does its table lookups under the state lock and draws a reminder
 * type's icon after releasing it, picking one of six hues from the type code's hash.
 */
public class Home {

    private static final String FROM_SYSTEM = "来自系统通知";
    private static final String FROM_REMINDER = "来自消息提醒";

    static void register(Server server) {
        // 轮播图：图片放在本服务的对象存储（Uploads）里
        server.open("appBunner", call -> {
            List<JsonObject> rows = rows(call.state, "homeBanners");
            rows.sort(Comparator.comparingInt(r -> r.get("px").getAsInt()));
            JsonArray list = new JsonArray();
            for (JsonObject row : rows) {
                JsonObject item = new JsonObject();
                item.addProperty("tbmc", State.text(row, "tbmc"));
                item.addProperty("tblj", server.baseUrl() + State.text(row, "tbdz"));
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("0", list);
            return Call.ok(data);
        });
        // 首页汇总：合同待审核/待签订/待续约、欠费金额、已推迟任务、跟进中商机
        server.signed("syhzjk", call -> {
            int dsh = 0, dqd = 0, dxy = 0;
            for (JsonObject contract : call.state.where("contracts", "DLJG_BM", State.text(call.user(), "dljgBm"))) {
                String status = Contracts.status(contract);
                dsh += status.equals("000") ? 1 : 0;
                dqd += status.equals("001") ? 1 : 0;
                // 续约页的“本月到期”和“次月到期”
                dxy += Contracts.renewable(contract, "0") || Contracts.renewable(contract, "1") ? 1 : 0;
            }
            JsonObject data = new JsonObject();
            data.addProperty("dshLength", dsh);
            data.addProperty("dqdLength", dqd);
            data.addProperty("dxyLength", dxy);
            data.addProperty("qfkhje", arrears(call.state));
            int overdue = 0;
            for (JsonElement task : call.state.table("tasks")) {
                overdue += Tasks.overdue(task.getAsJsonObject()) ? 1 : 0;
            }
            data.addProperty("cqNum", String.valueOf(overdue));
            data.addProperty("gjz", String.valueOf(followedLeads(call)));
            return Call.ok(data);
        });

        // 任务各状态条数
        server.signed("searchCountByRwgl", call -> {
            JsonObject counts = new JsonObject();
            counts.addProperty("zsl", call.state.table("tasks").size());
            counts.addProperty("wkssl", count(call.state, "tasks", "blzt", "006"));
            counts.addProperty("zxzsl", count(call.state, "tasks", "blzt", "002"));
            counts.addProperty("ywcsl", count(call.state, "tasks", "blzt", "001"));
            counts.addProperty("yzzsl", count(call.state, "tasks", "blzt", "003"));
            counts.addProperty("zgzsl", count(call.state, "tasks", "blzt", "005"));
            JsonArray data = new JsonArray();
            data.add(counts);
            return Call.ok(data);
        });

        // 首页最新消息：系统通知和本人的消息提醒，新的在前
        server.signed("homeMsg", call -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject notice : call.state.where("systemNotices", "sjlx", call.get("sjlx"))) {
                JsonObject item = new JsonObject();
                item.addProperty("txnr", State.text(notice, "xxtxJj"));
                item.addProperty("txlx_dm", "");
                item.addProperty("fssj", parseTime(State.text(notice, "LRRQ")));
                item.addProperty("lxbz", FROM_SYSTEM);
                items.add(item);
            }
            for (JsonObject msg : reminders(call)) {
                JsonObject item = new JsonObject();
                item.addProperty("txnr", State.text(msg, "TXBT"));
                item.addProperty("txlx_dm", State.text(msg, "TXLX_DM"));
                item.addProperty("fssj", msg.get("FSSJ").getAsLong());
                item.addProperty("lxbz", FROM_REMINDER);
                items.add(item);
            }
            items.sort(Comparator.comparingLong((JsonObject r) -> r.get("fssj").getAsLong()).reversed());
            return Call.ok(array(items));
        });

        // 各类消息提醒的未读条数（只列本人有消息的类型）
        server.signed("notReadMsg", call -> {
            JsonArray data = new JsonArray();
            for (JsonElement element : call.state.table("msgTypes")) {
                JsonObject type = element.getAsJsonObject();
                int unread = 0;
                long latest = -1;
                for (JsonObject msg : reminders(call)) {
                    if (State.text(msg, "TXLX_DM").equals(State.text(type, "TXLX_DM"))) {
                        latest = Math.max(latest, msg.get("FSSJ").getAsLong());
                        if (!msg.get("read").getAsBoolean()) {
                            unread++;
                        }
                    }
                }
                if (latest >= 0) {
                    JsonObject row = new JsonObject();
                    row.addProperty("TXLX_DM", State.text(type, "TXLX_DM"));
                    row.addProperty("TXBT", State.text(type, "TXBT"));
                    row.addProperty("FSSJ", latest);
                    row.addProperty("wdsl", unread);
                    data.add(row);
                }
            }
            return Call.ok(data);
        });

        // 一类消息提醒的列表（txlxDm 为空时为全部），列出即为已读
        server.signed("messageList", call -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject msg : reminders(call)) {
                if (call.get("txlxDm").isEmpty() || State.text(msg, "TXLX_DM").equals(call.get("txlxDm"))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("TXBT", State.text(msg, "TXBT"));
                    item.addProperty("TXNR", State.text(msg, "TXNR"));
                    item.addProperty("FSRY_MC", State.text(msg, "FSRY_MC"));
                    item.addProperty("FSSJ", msg.get("FSSJ").getAsLong());
                    items.add(item);
                    msg.addProperty("read", true);
                }
            }
            items.sort(Comparator.comparingLong((JsonObject r) -> r.get("FSSJ").getAsLong()).reversed());
            return Call.ok(array(items));
        });

        // 系统通知列表（按平台 sjlx），新的在前
        server.signed("systemNotice", call -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject notice : call.state.where("systemNotices", "sjlx", call.get("sjlx"))) {
                JsonObject item = new JsonObject();
                item.addProperty("ID", notice.get("ID").getAsInt());
                for (String field : new String[]{"LRRQ", "xxlxMc", "xxtxJj", "xxtxNr"}) {
                    item.addProperty(field, State.text(notice, field));
                }
                items.add(item);
            }
            items.sort(Comparator.comparing((JsonObject r) -> State.text(r, "LRRQ")).reversed());
            return Call.ok(array(items));
        });

        // 公司公告：本机构未删除的公告，按标题、阅读状态和发布日期筛选，新的在前
        server.signed("companyMsg", call -> {
            String zydm = State.text(call.user(), "zydm");
            String title = call.get("tztgbt");
            String ydzt = call.get("ydzt");
            String from = call.get("ksrq");
            String to = call.get("jsrq");
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject notice : call.state.where("companyNotices", "DLJG_BM", State.text(call.user(), "dljgBm"))) {
                JsonObject read = readOf(call.state, State.text(notice, "TZTGID"), zydm);
                String date = day.format(new Date(notice.get("FBRQ").getAsLong()));
                if (notice.get("SCBZ").getAsBoolean()
                        || !State.text(notice, "TZTGBT").contains(title)
                        || ("1".equals(ydzt) && read == null) || ("0".equals(ydzt) && read != null)
                        || (!from.isEmpty() && date.compareTo(from) < 0) || (!to.isEmpty() && date.compareTo(to) > 0)) {
                    continue;
                }
                JsonObject item = notice.deepCopy();
                item.addProperty("YDZT_DM", read != null);
                item.addProperty("YDRQ", read == null ? 0 : read.get("YDRQ").getAsLong());
                items.add(item);
            }
            items.sort(Comparator.comparingLong((JsonObject r) -> r.get("FBRQ").getAsLong()).reversed());
            return Call.ok(array(items));
        });

        // 公司公告标为本人已读
        server.signed("updateGSGGRead", call -> {
            String ggid = call.need("ggid", "公告编号不能为空");
            call.state.need("companyNotices", "TZTGID", ggid, "公告不存在");
            String zydm = State.text(call.user(), "zydm");
            if (readOf(call.state, ggid, zydm) == null) {
                JsonObject read = new JsonObject();
                read.addProperty("ggid", ggid);
                read.addProperty("zydm", zydm);
                read.addProperty("YDRQ", System.currentTimeMillis());
                call.state.table("companyNoticeReads").add(read);
            }
            return Call.ok();
        });
    }

    /**
     * Answers the two addresses under the server's root that the messages open and returns true; false leaves the
     * request to the others. imPhoneList.jsp (the 会话 row) stands in for the web chat, which is not rebuilt here: a
     * plain page naming the staff member (lzdm) and the agency (jgbm) of its query, or "not found". And
     * agency_app/message/<TXLX_DM>.png: each reminder type's placeholder icon, a solid disc in a colour of its own.
     */
    static boolean serve(State state, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String code = path.replaceFirst("^/agency_app/message/(.+)\\.png$", "$1");
        synchronized (state) {
            if (path.equals("/imPhoneList.jsp")) {
                Map<String, String> query = Server.parseForm(exchange);
                JsonObject user = state.find("users", "zydm", query.getOrDefault("lzdm", ""));
                JsonObject agency = state.data.getAsJsonObject("agency");
                if (user == null || !State.text(agency, "code").equals(query.get("jgbm"))) {
                    Server.send(exchange, 404, "text/html; charset=utf-8", Accounts.page("not found", "<p>not found</p>"));
                } else {
                    Server.send(exchange, 200, "text/html; charset=utf-8", Accounts.page("会话", "<h2>" + Accounts.html(State.text(user, "name"))
                            + "</h2><p>" + Accounts.html(State.text(agency, "name")) + "</p><p>网页会话的替身：聊天服务不在此重建。</p>"));
                }
                return true;
            }
            if (code.equals(path) || state.find("msgTypes", "TXLX_DM", code) == null) {
                return false;
            }
        }
        BufferedImage icon = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = icon.createGraphics();
        g.setColor(Color.getHSBColor(Math.floorMod(code.hashCode(), 6) / 6f, 0.7f, 0.9f));
        g.fillOval(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(icon, "png", png);
        Server.send(exchange, 200, "image/png", png.toByteArray());
        return true;
    }

    /** The caller's own service reminders. */
    private static List<JsonObject> reminders(Call call) {
        return call.state.where("msgReminders", "zydm", State.text(call.user(), "zydm"));
    }

    private static JsonObject readOf(State state, String ggid, String zydm) {
        for (JsonObject read : state.where("companyNoticeReads", "ggid", ggid)) {
            if (State.text(read, "zydm").equals(zydm)) {
                return read;
            }
        }
        return null;
    }

    private static int count(State state, String table, String field, String value) {
        return state.where(table, field, value).size();
    }

    /** The amount receivable on the charges in arrears (sfzt 002 欠费中), which the arrears card lists. */
    private static double arrears(State state) {
        double sum = 0;
        for (JsonObject charge : state.where("charges", "sfzt", "002")) {
            sum += charge.get("ysk").getAsDouble();
        }
        return sum;
    }

    /** Leads in follow-up (SJZT 001) that the lead list shows the caller: all for a manager, else those they lead or share. */
    private static int followedLeads(Call call) {
        boolean manager = call.user().get("ifManager").getAsBoolean();
        String me = State.text(call.user(), "id");
        int n = 0;
        for (JsonObject lead : call.state.where("leads", "dljgbm", State.text(call.user(), "dljgBm"))) {
            boolean mine = manager || me.equals(State.text(lead, "SJFZRUUID"));
            if (!mine && lead.has("gxrys")) {
                for (JsonElement sharer : lead.getAsJsonArray("gxrys")) {
                    mine |= me.equals(State.text(sharer.getAsJsonObject(), "id"));
                }
            }
            n += mine && "001".equals(State.text(lead, "SJZT")) ? 1 : 0;
        }
        return n;
    }

    private static List<JsonObject> rows(State state, String table) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : state.table(table)) {
            rows.add(row.getAsJsonObject());
        }
        return rows;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row);
        }
        return array;
    }

    private static long parseTime(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
