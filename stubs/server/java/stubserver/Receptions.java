/*
 * Part of the backend stand-in (see Server): reception records (接待/业务汇总). The records come from the agency's back
 * office (table "receptions" in data/receptions.json); the app lists, counts, reads and deletes them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Registers signed endpoints over the "receptions" table. The list and the status counts take only
 * rows whose dljgbm matches the caller's dljgBm, while getDetail and deleteywhz look a record up
 * by HZID alone. List filters compare the first ten characters of lyrq as text against the date
 * bounds and against the month's yyyy-MM prefix.
 */
public class Receptions {

    /** The fields of a record that the list shows. */
    private static final String[] LIST_FIELDS = {"HZID", "gsmc", "ywlx_mc", "lyrq", "KHMC", "BLZT"};

    static void register(Server server) {
        // 业务列表：按办理状态（slzt）、日期区间（sqrqq~sqrqz）或月份（sqyf = yyyy-MM-01）筛选
        server.signed("getReceptionList", call -> {
            String status = call.get("slzt");
            String from = call.get("sqrqq");
            String to = call.get("sqrqz");
            String month = call.get("sqyf");
            JsonArray rows = new JsonArray();
            for (JsonObject record : agencyRecords(call)) {
                String day = date(record);
                if (!status.isEmpty() && !status.equals(State.text(record, "BLZT"))
                        || !from.isEmpty() && day.compareTo(from) < 0
                        || !to.isEmpty() && day.compareTo(to) > 0
                        || month.length() >= 7 && !day.startsWith(month.substring(0, 7))) {
                    continue;
                }
                JsonObject row = new JsonObject();
                for (String field : LIST_FIELDS) {
                    row.addProperty(field, State.text(record, field));
                }
                rows.add(row);
            }
            return Call.ok(rows);
        });

        // 接待详情，附件图片在 tplj[].TPLJ
        server.signed("getDetail", call -> {
            JsonObject record = call.state.need("receptions", "HZID", call.need("hzid", "缺少业务编号"), "该业务不存在");
            JsonObject data = new JsonObject();
            for (String field : new String[]{"gsmc", "LXFS", "KHMC", "ywlx_mc", "BLZT", "lyrq", "lyxx"}) {
                data.addProperty(field, State.text(record, field));
            }
            JsonArray images = new JsonArray();
            if (record.has("tplj")) {
                for (JsonElement url : record.getAsJsonArray("tplj")) {
                    JsonObject image = new JsonObject();
                    image.addProperty("TPLJ", url.getAsString());
                    images.add(image);
                }
            }
            data.add("tplj", images);
            return Call.ok(data);
        });

        server.signed("deleteywhz", call -> {
            JsonObject record = call.state.need("receptions", "HZID", call.need("hzid", "缺少业务编号"), "该业务不存在");
            call.state.remove("receptions", record);
            return Call.ok();
        });

        // 接待统计：总数、已受理 002、未受理 001、已完成 003、已流失 004
        server.signed("getReceptionInfo", call -> {
            int[] counts = new int[5];
            for (JsonObject record : agencyRecords(call)) {
                counts[0]++;
                switch (State.text(record, "BLZT")) {
                    case "002": counts[1]++; break;
                    case "001": counts[2]++; break;
                    case "003": counts[3]++; break;
                    case "004": counts[4]++; break;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("sjzs", counts[0]);
            data.addProperty("yslsl", counts[1]);
            data.addProperty("wslsl", counts[2]);
            data.addProperty("ywcsl", counts[3]);
            data.addProperty("ylssl", counts[4]);
            return Call.ok(data);
        });
    }

    /** The records of the caller's agency. */
    private static Iterable<JsonObject> agencyRecords(Call call) {
        return call.state.where("receptions", "dljgbm", State.text(call.user(), "dljgBm"));
    }

    /** The day of a record's 留言日期 (lyrq, "yyyy-MM-dd HH:mm"), as "yyyy-MM-dd". */
    private static String date(JsonObject record) {
        String lyrq = State.text(record, "lyrq");
        return lyrq.length() > 10 ? lyrq.substring(0, 10) : lyrq;
    }
}
