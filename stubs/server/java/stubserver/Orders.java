/*
 * Part of the backend stand-in (see Server): the agency's orders for years of the app's service (订单). The price
 * table (payInfo) and the payee's payment channels and bank account (payType) come from the back office (seeded in
 * data/orders.json). initZFBPay and initWXPay check an order against the price table, keep it unpaid and answer what
 * the Alipay or WeChat SDK is handed; no payment gateway answers here, so no order becomes paid. orderList lists
 * the agency's orders, newest first.
 *
 * A row of "serviceOrders": ddbh, ddmc, jflx ("001" Alipay, "002" WeChat), jfje (yuan, number), tcns (years), kssj
 * (yyyy-MM-dd), tjsj (yyyy-MM-dd HH:mm:ss), ddzt (true once paid), prepay_id (WeChat), dljgbm, gsmc, bmdm, fkry.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Orders {

    private static final String TIERS = "orderPriceTiers";
    private static final String CHANNELS = "orderPayChannels";
    static final String ORDERS = "serviceOrders";

    static void register(Server server) {
        // 服务价格表：按年限分档（fwns 起的每年价格 fwnf）
        server.signed("payInfo", call -> Call.ok(call.state.table(TIERS)));

        // 平台（dljgbm）开通的支付方式和收款银行账户
        server.signed("payType", call -> {
            JsonObject channel = call.state.need(CHANNELS, "dljgbm", call.get("dljgbm"), "该平台未开通在线支付");
            JsonObject data = new JsonObject();
            for (String field : new String[]{"alipay", "weipay", "bankpay", "YH_KHH", "YH_YHHM", "YH_YHZH"}) {
                data.addProperty(field, State.text(channel, field));
            }
            return Call.ok(data);
        });

        // 支付宝下单：金额单位为元；返回交给支付宝 SDK 的订单串
        server.signed("initZFBPay", call -> {
            JsonObject order = newOrder(call, "001", "alipay", yuan(call.get("jfje")));
            JsonObject reply = Call.ok();
            reply.addProperty("key", "method=alipay.trade.app.pay&out_trade_no=" + State.text(order, "ddbh")
                    + "&subject=" + encode(State.text(order, "ddmc"))
                    + "&total_amount=" + String.format("%.2f", order.get("jfje").getAsDouble()));
            return reply;
        });

        // 微信下单：金额单位为分；返回调起微信支付的参数
        server.signed("initWXPay", call -> {
            double jfje;
            try {
                jfje = Long.parseLong(call.get("jfje")) / 100.0;
            } catch (NumberFormatException e) {
                throw new Call.Refused("订单金额有误");
            }
            JsonObject order = newOrder(call, "002", "weipay", jfje);
            String prepayId = "wx" + State.text(order, "ddbh");
            order.addProperty("prepay_id", prepayId);
            String mchId = State.text(call.state.find(CHANNELS, "skf", call.get("skf")), "mch_id");
            String nonce = call.state.randomDigits(16);
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            JsonObject reply = Call.ok();
            reply.addProperty("mch_id", mchId);
            reply.addProperty("prepay_id", prepayId);
            reply.addProperty("nonce_str", nonce);
            reply.addProperty("timestamp", timestamp);
            reply.addProperty("sign", State.md5("noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + mchId
                    + "&prepayid=" + prepayId + "&timestamp=" + timestamp).toUpperCase());
            return reply;
        });

        // 本机构的订单，新的在前
        server.signed("orderList", call -> {
            List<JsonObject> rows = call.state.where(ORDERS, "dljgbm", State.text(call.user(), "dljgBm"));
            Collections.reverse(rows);
            JsonArray data = new JsonArray();
            for (JsonObject order : rows) {
                JsonObject row = new JsonObject();
                row.addProperty("TJSJ", State.text(order, "tjsj"));
                row.addProperty("DDBH", State.text(order, "ddbh"));
                row.addProperty("DDMC", State.text(order, "ddmc"));
                row.addProperty("JFJE", order.get("jfje").getAsDouble());
                row.addProperty("DDZT", order.get("ddzt").getAsBoolean());
                row.addProperty("TCNS", order.get("tcns").getAsInt());
                row.addProperty("TCKSSJ", State.text(order, "kssj") + " 00:00:00");
                data.add(row);
            }
            return Call.ok(data);
        });
    }

    /**
     * An unpaid order from the form: the payee must accept this way of paying, the order number must be new, and the
     * amount must be the price table's for the years (the last tier whose fwns is at most the years, times the years).
     */
    private static JsonObject newOrder(Call call, String jflx, String channelField, double jfje) {
        JsonObject channel = call.state.need(CHANNELS, "skf", call.get("skf"), "收款方不存在");
        if (!"1".equals(State.text(channel, channelField))) {
            throw new Call.Refused("不支持该支付方式");
        }
        String ddbh = call.need("ddbh", "订单编号不能为空");
        if (call.state.find(ORDERS, "ddbh", ddbh) != null) {
            throw new Call.Refused("订单编号已存在");
        }
        String ddmc = call.need("ddmc", "订单名称不能为空");
        int years = call.getInt("tcsj", 0);
        if (years < 1) {
            throw new Call.Refused("服务年限有误");
        }
        String kssj = call.need("kssj", "服务开始时间不能为空");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setLenient(false);
        try {
            day.parse(kssj);
        } catch (ParseException e) {
            throw new Call.Refused("服务开始时间有误");
        }
        Double price = null;
        for (JsonElement element : call.state.table(TIERS)) {
            JsonObject tier = element.getAsJsonObject();
            if (tier.get("fwns").getAsInt() <= years) {
                price = tier.get("fwnf").getAsDouble();
            }
        }
        if (price == null || Math.abs(price * years - jfje) > 0.005) {
            throw new Call.Refused("订单金额有误");
        }
        JsonObject user = call.user();
        JsonObject order = new JsonObject();
        order.addProperty("ddbh", ddbh);
        order.addProperty("ddmc", ddmc);
        order.addProperty("jflx", jflx);
        order.addProperty("jfje", jfje);
        order.addProperty("tcns", years);
        order.addProperty("kssj", kssj);
        order.addProperty("tjsj", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        order.addProperty("ddzt", false);
        order.addProperty("dljgbm", State.text(user, "dljgBm"));
        order.addProperty("gsmc", call.get("gsmc"));
        order.addProperty("bmdm", call.get("bmdm"));
        order.addProperty("fkry", State.text(user, "zydm"));
        call.state.table(ORDERS).add(order);
        return order;
    }

    private static double yuan(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new Call.Refused("订单金额有误");
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
