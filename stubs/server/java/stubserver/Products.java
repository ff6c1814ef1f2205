/*
 * Part of the backend stand-in (see Server): the agency's products (产品) with their steps (环节), and the older flow
 * templates (流程) with their steps (步骤).
 *
 * Products are kept in table "products", one row per product in the shape of the list rows (ProductManagerBean);
 * other areas read it (tasks, leads, contracts). Their steps are in "productLinks" (keyed by hjuuid, under cpuuid),
 * the attachments of a product in "productFiles" (those the product form sends as fjdz are added to it) and of a step
 * in "productLinkFiles" (uuid = the owner's cpuuid or hjuuid; the app sends none for steps, so these come from the back
 * office). The two-level classification (module, then
 * category) is the back office's table "productModules". Flows are in "flows" and their steps in "flowSteps";
 * attachments arrive as "url#name,url#name" (fjdz) and are kept on the row as "files".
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
import java.util.UUID;

/**
 * Registers signed endpoints on the Server that read and write products, their steps and
 * attachments, and flow templates with their steps, all kept as JsonObject rows in the shared
 * State tables and changed in place. Each handler reads form fields through Call and rejects bad
 * input by throwing Call.Refused. The two list endpoints filter by agency, name and date, sort
 * descending (products by lrrq, flows by id) and page 10 rows, turning the app's 0-based page into
 * the 1-based one Call.page takes. Deleting a product or a step also removes its attachment rows,
 * and deleting a step renumbers the remaining steps' hjxh from 1. Date filters compare yyyy-MM-dd
 * strings made from lrrq milliseconds.
 */
public class Products {

    private static final int PAGE_SIZE = 10;
    private static final String PRODUCTS = "products", LINKS = "productLinks", FLOWS = "flows", STEPS = "flowSteps";
    /** The text fields of a product row, "" when missing; the rest are numbers. */
    private static final String[] PRODUCT_TEXT = {"cpbkDm", "cpbkMc", "cpdlDm", "cpdlMc", "cpuuid", "cpmc", "ywlx", "dljgId",
            "cpdw", "cpms", "lrry", "lrrmc", "gxry", "gxrmc", "scry", "scrq"};
    private static final String[] PRODUCT_NUMBERS = {"id", "zdj", "zgj", "sjzt", "sjsj", "xjsj", "scbz", "xtmr", "lrrq", "gxrq", "blcs"};
    private static final String[] LINK_TEXT = {"cpuuid", "hjuuid", "hjmc", "pcdm", "pcmc", "gxry", "scry", "scrq", "hjms", "dljgId",
            "clrlxdm", "clruuid", "clrmc", "lrry", "lrrq", "gxrq"};
    private static final String[] LINK_NUMBERS = {"id", "hjxh", "clsx", "scbz", "xtmr"};
    private static final String[] FILE_FIELDS = {"uuid", "fjcclj", "wjdx", "fjmc", "wjlx"};

    static void register(Server server) {
        // ---- 产品列表：上下架状态（sjzt 0/1，2 全部）、名称、录入日期；page 从 0 起，新的在前 ----
        server.signed("getProductList", call -> {
            String sjzt = call.get("sjzt");
            String name = call.get("cpmc");
            String from = call.get("startDate");
            String to = call.get("endDate");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject product : call.state.where(PRODUCTS, "dljgId", call.get("dljgId"))) {
                String day = day(number(product, "lrrq"));
                if (("2".equals(sjzt) || State.text(product, "sjzt").equals(sjzt))
                        && State.text(product, "cpmc").contains(name)
                        && (from.isEmpty() || day.compareTo(from) >= 0)
                        && (to.isEmpty() || day.compareTo(to) <= 0)) {
                    found.add(product);
                }
            }
            found.sort((a, b) -> Long.compare(number(b, "lrrq"), number(a, "lrrq")));
            JsonArray rows = new JsonArray();
            for (JsonObject product : found) {
                rows.add(productRow(product));
            }
            JsonObject reply = Call.reply("1", "成功！");
            reply.add("list", Call.page(rows, call.getInt("page", 0) + 1, PAGE_SIZE));
            return reply;
        });
        // 上架（1）或下架（0）
        server.signed("getChangeShowStatic", call -> {
            JsonObject product = product(call, call.get("cpuuid"));
            String sjzt = call.get("sjzt");
            if (!"0".equals(sjzt) && !"1".equals(sjzt)) {
                throw new Call.Refused("上下架状态不正确");
            }
            product.addProperty("sjzt", Integer.parseInt(sjzt));
            product.addProperty("1".equals(sjzt) ? "sjsj" : "xjsj", System.currentTimeMillis());
            return Call.ok();
        });
        // 删除产品及其环节
        server.signed("deleteProduct", call -> {
            JsonObject product = product(call, call.get("cpuuid"));
            for (JsonObject link : call.state.where(LINKS, "cpuuid", State.text(product, "cpuuid"))) {
                removeLink(call.state, link);
            }
            for (JsonObject file : call.state.where("productFiles", "uuid", State.text(product, "cpuuid"))) {
                call.state.remove("productFiles", file);
            }
            call.state.remove(PRODUCTS, product);
            return Call.reply("1", "删除成功");
        });

        // ---- 新增/编辑产品 ----
        server.signed("getUUID", call -> {
            JsonObject reply = Call.ok();
            reply.addProperty("uuid", UUID.randomUUID().toString());
            return reply;
        });
        // dm "0" 给出产品模块，其他 dm 给出该模块下的产品大类
        server.signed("getProductModular", call -> {
            JsonArray rows = new JsonArray();
            for (JsonObject row : call.state.where("productModules", "sjdm", call.need("dm", "缺少上级代码"))) {
                rows.add(row);
            }
            return Call.ok(rows);
        });
        // 按 cpuuid 新增或更新
        server.signed("insertProduct", call -> {
            String cpuuid = call.need("cpuuid", "缺少产品id");
            String cpmc = call.need("cpmc", "请输入产品名称");
            String cpbkdm = call.need("cpbkdm", "请选择产品模块");
            String cpdldm = call.need("cpdldm", "请选择产品大类");
            double zdj = price(call, "zdj");
            double zgj = price(call, "zgj");
            if (zdj > zgj) {
                throw new Call.Refused("最低价格需要小于等于最高价格");
            }
            JsonObject user = call.user();
            long now = System.currentTimeMillis();
            JsonObject product = call.state.find(PRODUCTS, "cpuuid", cpuuid);
            if (product == null) {
                product = new JsonObject();
                product.addProperty("id", Integer.parseInt(call.state.newId()));
                product.addProperty("cpuuid", cpuuid);
                product.addProperty("dljgId", call.get("dljgId"));
                product.addProperty("lrry", State.text(user, "zydm"));
                product.addProperty("lrrmc", State.text(user, "name"));
                product.addProperty("lrrq", now);
                call.state.table(PRODUCTS).add(product);
            } else {
                product.addProperty("gxry", State.text(user, "zydm"));
                product.addProperty("gxrmc", State.text(user, "name"));
                product.addProperty("gxrq", now);
            }
            product.addProperty("cpbkDm", cpbkdm);
            product.addProperty("cpbkMc", call.get("cpbkmc"));
            product.addProperty("cpdlDm", cpdldm);
            product.addProperty("cpdlMc", call.get("cpdlmc"));
            product.addProperty("cpmc", cpmc);
            product.addProperty("zdj", zdj);
            product.addProperty("zgj", zgj);
            product.addProperty("cpms", call.get("cpms"));
            product.addProperty("ywlx", call.get("ywlx"));
            int sjzt = "1".equals(call.get("sjzt")) ? 1 : 0;
            if (!product.has("sjzt") || number(product, "sjzt") != sjzt) {
                product.addProperty(sjzt == 1 ? "sjsj" : "xjsj", now);
            }
            product.addProperty("sjzt", sjzt);
            for (JsonElement element : attachments(call.get("fjdz"))) {
                JsonObject file = element.getAsJsonObject();
                file.addProperty("id", Integer.parseInt(call.state.newId()));
                file.addProperty("uuid", cpuuid);
                file.addProperty("wjdx", "");
                file.addProperty("wjlx", State.fileType(State.text(file, "fjcclj")));
                call.state.table("productFiles").add(file);
            }
            return Call.ok();
        });
        // 产品及其附件、环节和环节附件（编辑页读环节，详情页读全部）
        server.signed("getProductLink", call -> details(call.state, call.get("cpuuid")));
        server.signed("viewinfomation", call -> details(call.state, State.text(product(call, call.get("cpuuid")), "cpuuid")));

        // ---- 产品环节：按 hjuuid 新增或更新，删除后其余环节重新编号 ----
        server.signed("insertProductLink", call -> {
            String cpuuid = call.need("cpuuid", "缺少产品id");
            String hjuuid = call.need("hjuuid", "缺少环节id");
            String hjmc = call.need("hjmc", "请输入环节名称");
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            JsonObject link = call.state.find(LINKS, "hjuuid", hjuuid);
            if (link == null) {
                link = new JsonObject();
                link.addProperty("id", Integer.parseInt(call.state.newId()));
                link.addProperty("hjuuid", hjuuid);
                link.addProperty("lrry", State.text(call.user(), "zydm"));
                link.addProperty("lrrq", now);
                call.state.table(LINKS).add(link);
            } else {
                link.addProperty("gxry", State.text(call.user(), "zydm"));
                link.addProperty("gxrq", now);
            }
            link.addProperty("cpuuid", cpuuid);
            link.addProperty("dljgId", call.get("dljgId"));
            link.addProperty("hjmc", hjmc);
            link.addProperty("hjms", call.get("hjms"));
            link.addProperty("hjxh", call.getInt("hjxh", links(call.state, cpuuid).size() + 1));
            return Call.ok();
        });
        server.signed("deleteProductLink", call -> {
            JsonObject link = call.state.need(LINKS, "hjuuid", call.get("hjuuid"), "环节不存在");
            removeLink(call.state, link);
            List<JsonObject> rest = links(call.state, State.text(link, "cpuuid"));
            for (int i = 0; i < rest.size(); i++) {
                rest.get(i).addProperty("hjxh", i + 1);
            }
            return Call.ok();
        });

        // ---- 流程 ----
        server.signed("flowList", call -> {
            String name = call.get("lcmc");
            String from = call.get("startDate");
            String to = call.get("endDate");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject flow : call.state.where(FLOWS, "dljgbm", call.get("dljgbm"))) {
                String day = day(number(flow, "lrrq"));
                if (State.text(flow, "lcmc").contains(name)
                        && (from.isEmpty() || day.compareTo(from) >= 0)
                        && (to.isEmpty() || day.compareTo(to) <= 0)) {
                    found.add(flow);
                }
            }
            found.sort((a, b) -> Long.compare(number(b, "id"), number(a, "id")));
            JsonArray rows = new JsonArray();
            for (JsonObject flow : found) {
                rows.add(flowHeader(flow));
            }
            return Call.ok(Call.page(rows, call.getInt("page", 0) + 1, PAGE_SIZE));
        });
        server.signed("flowDetails", call -> {
            JsonObject flow = flow(call);
            JsonObject data = flowHeader(flow);
            data.add("listLcgljbxxfj", flow.getAsJsonArray("files"));
            JsonArray steps = new JsonArray();
            for (JsonObject step : steps(call.state, State.text(flow, "lcid"))) {
                JsonObject row = new JsonObject();
                for (String field : new String[]{"dqbz", "bzmc", "bzxx", "cxbxbz", "lcid", "bzid"}) {
                    row.add(field, step.get(field));
                }
                row.add("listLcglbzfj", step.getAsJsonArray("files"));
                steps.add(row);
            }
            data.add("listLcglbzxx", steps);
            return Call.ok(data);
        });
        server.signed("addFlow", call -> {
            JsonObject flow = new JsonObject();
            String id = call.state.newId();
            flow.addProperty("id", Integer.parseInt(id));
            flow.addProperty("lcid", "LC" + id);
            flow.addProperty("dljgbm", call.get("dljgbm"));
            flow.addProperty("lrry", call.get("lrry"));
            flow.addProperty("lrryMc", call.get("lrryMc"));
            flow.addProperty("bmdm", call.get("bmdm"));
            String lcbz = call.need("lcbz", "请输入流程步数");
            if (!lcbz.matches("[1-9][0-9]*")) {
                throw new Call.Refused("流程步数需为正整数");
            }
            flow.addProperty("lcbz", lcbz);
            updateFlow(call, flow);
            call.state.table(FLOWS).add(flow);
            JsonObject reply = Call.ok();
            reply.addProperty("lcid", State.text(flow, "lcid"));
            return reply;
        });
        server.signed("editFlow", call -> {
            updateFlow(call, flow(call));
            return Call.ok();
        });
        server.signed("deleteFlow", call -> {
            JsonObject flow = flow(call);
            for (JsonObject step : steps(call.state, State.text(flow, "lcid"))) {
                call.state.remove(STEPS, step);
            }
            call.state.remove(FLOWS, flow);
            return Call.reply("1", "删除成功");
        });
        // 新增第 dqbz 步（已有同号步骤时改写它）
        server.signed("addStep", call -> {
            JsonObject flow = call.state.need(FLOWS, "lcid", call.get("lcid"), "流程不存在");
            int dqbz = call.getInt("dqbz", 0);
            if (dqbz < 1 || dqbz > Integer.parseInt(State.text(flow, "lcbz"))) {
                throw new Call.Refused("步骤序号不正确");
            }
            JsonObject step = null;
            for (JsonObject s : steps(call.state, State.text(flow, "lcid"))) {
                if (number(s, "dqbz") == dqbz) {
                    step = s;
                }
            }
            if (step == null) {
                step = new JsonObject();
                step.addProperty("lcid", State.text(flow, "lcid"));
                step.addProperty("bzid", "BZ" + call.state.newId());
                step.addProperty("dqbz", dqbz);
                call.state.table(STEPS).add(step);
            }
            updateStep(call, step);
            return Call.ok();
        });
        server.signed("updateStep", call -> {
            JsonObject step = call.state.need(STEPS, "bzid", call.get("bzid"), "步骤不存在");
            if (!State.text(step, "lcid").equals(call.get("lcid"))) {
                throw new Call.Refused("步骤不存在");
            }
            updateStep(call, step);
            return Call.ok();
        });
    }

    /** A product of the caller's agency, or refused. */
    private static JsonObject product(Call call, String cpuuid) {
        JsonObject product = call.state.find(PRODUCTS, "cpuuid", cpuuid);
        if (product == null || !State.text(product, "dljgId").equals(call.get("dljgId"))) {
            throw new Call.Refused("产品不存在");
        }
        return product;
    }

    /** A product in the shape of the list rows and of ProductInfo: every field present, numbers as numbers. */
    private static JsonObject productRow(JsonObject product) {
        JsonObject row = new JsonObject();
        for (String field : PRODUCT_TEXT) {
            row.addProperty(field, State.text(product, field));
        }
        for (String field : PRODUCT_NUMBERS) {
            row.add(field, product.has(field) ? product.get(field) : new JsonPrimitive(0));
        }
        return row;
    }

    /**
     * The reply of getProductLink and viewinfomation: {ProductInfo, ProductFile[], ProductLinkInfo[], ProductLinkFile[]};
     * a new product (a uuid from getUUID not yet saved) has no ProductInfo.
     */
    private static JsonObject details(State state, String cpuuid) {
        JsonObject reply = Call.ok();
        JsonObject product = state.find(PRODUCTS, "cpuuid", cpuuid);
        if (product != null) {
            reply.add("ProductInfo", productRow(product));
        }
        reply.add("ProductFile", files(state, "productFiles", cpuuid));
        JsonArray links = new JsonArray();
        JsonArray linkFiles = new JsonArray();
        for (JsonObject link : links(state, cpuuid)) {
            JsonObject row = new JsonObject();
            for (String field : LINK_TEXT) {
                row.addProperty(field, State.text(link, field));
            }
            for (String field : LINK_NUMBERS) {
                row.addProperty(field, link.has(field) ? link.get(field).getAsInt() : 0);
            }
            links.add(row);
            linkFiles.addAll(files(state, "productLinkFiles", State.text(link, "hjuuid")));
        }
        reply.add("ProductLinkInfo", links);
        reply.add("ProductLinkFile", linkFiles);
        return reply;
    }

    private static JsonArray files(State state, String table, String uuid) {
        JsonArray rows = new JsonArray();
        for (JsonObject file : state.where(table, "uuid", uuid)) {
            JsonObject row = new JsonObject();
            row.addProperty("id", file.has("id") ? file.get("id").getAsInt() : 0);
            for (String field : FILE_FIELDS) {
                row.addProperty(field, State.text(file, field));
            }
            rows.add(row);
        }
        return rows;
    }

    /** The steps of a product in their order (hjxh). */
    private static List<JsonObject> links(State state, String cpuuid) {
        List<JsonObject> links = state.where(LINKS, "cpuuid", cpuuid);
        links.sort((a, b) -> Long.compare(number(a, "hjxh"), number(b, "hjxh")));
        return links;
    }

    private static void removeLink(State state, JsonObject link) {
        for (JsonObject file : state.where("productLinkFiles", "uuid", State.text(link, "hjuuid"))) {
            state.remove("productLinkFiles", file);
        }
        state.remove(LINKS, link);
    }

    private static double price(Call call, String field) {
        try {
            return Double.parseDouble(call.need(field, "请输入产品价格"));
        } catch (NumberFormatException e) {
            throw new Call.Refused("请输入产品价格");
        }
    }

    /** The flow named by the form's lcid (and id), or refused. */
    private static JsonObject flow(Call call) {
        JsonObject flow = call.state.need(FLOWS, "lcid", call.get("lcid"), "流程不存在");
        if (!State.text(flow, "id").equals(call.get("id"))) {
            throw new Call.Refused("流程不存在");
        }
        return flow;
    }

    /** The fields of a flow that the list rows and the details header carry. */
    private static JsonObject flowHeader(JsonObject flow) {
        JsonObject row = new JsonObject();
        for (String field : new String[]{"id", "lcid", "lcbz", "lcmc", "lcms", "lrryMc", "lrrq", "sfxmDm", "sfxmMc"}) {
            row.add(field, flow.get(field));
        }
        return row;
    }

    /** What addFlow and editFlow both write: name, description, fee item, creation date and attachments. */
    private static void updateFlow(Call call, JsonObject flow) {
        String sfxmDm = call.need("sfxmDm", "请选择收费项目");
        JsonObject subject = call.state.need("subjects", "serviceCode", sfxmDm, "收费项目不存在");
        flow.addProperty("lcmc", call.need("lcmc", "请输入流程名称"));
        flow.addProperty("lcms", call.get("lcms"));
        flow.addProperty("sfxmDm", sfxmDm);
        flow.addProperty("sfxmMc", State.text(subject, "serviceName"));
        String cjrq = call.need("cjrq", "请选择创建时间");
        try {
            // 列表和编辑页都把 lrrq 当作创建日期
            flow.addProperty("lrrq", new SimpleDateFormat("yyyy-MM-dd").parse(cjrq).getTime());
        } catch (ParseException e) {
            throw new Call.Refused("创建时间不正确");
        }
        flow.add("files", attachments(call.get("fjdz")));
    }

    private static void updateStep(Call call, JsonObject step) {
        step.addProperty("bzmc", call.need("bzmc", "请输入步骤名称"));
        step.addProperty("bzxx", call.get("bzxx"));
        step.addProperty("cxbxbz", "0".equals(call.get("cxbxbz")) ? "0" : "1");
        step.add("files", attachments(call.get("fjdz")));
    }

    /** The steps of a flow in their order (dqbz). */
    private static List<JsonObject> steps(State state, String lcid) {
        List<JsonObject> steps = state.where(STEPS, "lcid", lcid);
        steps.sort((a, b) -> Long.compare(number(a, "dqbz"), number(b, "dqbz")));
        return steps;
    }

    /** "url#name,url#name" as [{fjmc, fjcclj}]. */
    private static JsonArray attachments(String fjdz) {
        JsonArray files = new JsonArray();
        for (String entry : fjdz.split(",")) {
            if (entry.trim().isEmpty()) {
                continue;
            }
            int hash = entry.lastIndexOf('#');
            JsonObject file = new JsonObject();
            file.addProperty("fjmc", hash < 0 ? entry.substring(entry.lastIndexOf('/') + 1) : entry.substring(hash + 1));
            file.addProperty("fjcclj", hash < 0 ? entry : entry.substring(0, hash));
            files.add(file);
        }
        return files;
    }

    private static long number(JsonObject row, String field) {
        JsonElement value = row.get(field);
        try {
            return value == null || value.isJsonNull() ? 0 : value.getAsLong();
        } catch (NumberFormatException e) {
            return (long) value.getAsDouble();
        }
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }
}
