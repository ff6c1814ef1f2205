/* Part of the backend stand-in (see Server): login, SMS codes, passwords, logout, the app-start statistics and the app's web pages. */
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Accounts {

    private static final String[] USER_FIELDS = {"ygid", "ifManager", "bmqxdm", "customerId", "id", "jsdm", "name",
            "userAccount", "ygtx", "dljgBm", "nsrsbh", "bmmc", "yddh", "zydm", "lrry", "bmdm"};

    static void register(Server server) {
        server.open("pwdLogin", call -> {
            JsonObject user = call.state.find("users", "userAccount", call.get("dlzh"));
            if (user == null || !State.md5(State.text(user, "password")).equals(call.get("dlmm"))) {
                throw new Call.Refused("账号或密码错误");
            }
            return loginReply(call.state, user);
        });
        // 短信网关的替身：验证码按手机号保存，并打印在服务端控制台（登录页发 dlzh，其余页面发 sjhm）
        server.open("sendCode", call -> {
            String phone = call.get("sjhm").isEmpty() ? call.need("dlzh", "请输入手机号") : call.get("sjhm");
            String code = call.state.randomDigits(4);
            call.state.smsCodes.put(phone, code);
            System.out.println("[SMS] " + phone + " 验证码 " + code);
            return Call.ok();
        });
        server.open("codeLogin", call -> {
            JsonObject user = call.state.need("users", "yddh", call.get("dlzh"), "该手机号未注册");
            checkCode(call.state, call.get("dlzh"), call.get("dxyzm"));
            return loginReply(call.state, user);
        });
        server.open("forgetPwd", call -> {
            JsonObject user = call.state.need("users", "userAccount", call.get("dlzh"), "账号不存在");
            if (!State.text(user, "yddh").equals(call.get("sjhm"))) {
                throw new Call.Refused("手机号与账号不符");
            }
            checkCode(call.state, call.get("sjhm"), call.get("dxyzm"));
            user.addProperty("password", call.need("xmm", "请输入新密码"));
            return Call.ok();
        });
        server.signed("changePwd", call -> {
            if (!State.md5(State.text(call.user(), "password")).equals(call.get("dlmm"))) {
                throw new Call.Refused("原密码错误");
            }
            call.user().addProperty("password", call.need("xmm", "请输入新密码"));
            return Call.ok();
        });
        server.signed("loginOut", call -> {
            call.state.logout(call.user());
            return Call.ok();
        });
        // 开机统计：每次应用转入后台记一条
        server.signed("appStart", call -> {
            JsonObject row = new JsonObject();
            row.addProperty("id", call.state.newId());
            row.addProperty("zydm", State.text(call.user(), "zydm"));
            for (Map.Entry<String, String> field : call.form.entrySet()) {
                if (!field.getKey().equals("appkey") && !field.getKey().equals("sign")) {
                    row.addProperty(field.getKey(), field.getValue());
                }
            }
            call.state.table("appStarts").add(row);
            return Call.ok();
        });
        server.page("introduce.html", state -> page("功能介绍", "<p>" + html(State.text(state.data.getAsJsonObject("agency"), "name"))
                + " 的移动办公助手：</p><ul><li>客户：客户档案、沟通记录、停止服务</li><li>商机：接待、跟进、转为合同</li>"
                + "<li>合同：录入、审核、收费</li><li>任务：派发、跟进、完成</li><li>产品：产品与环节</li>"
                + "<li>消息：公告、系统通知与即时沟通</li></ul>"));
        server.page("aboutMe.html", state -> {
            JsonObject agency = state.data.getAsJsonObject("agency");
            return page("关于我们", "<h2>" + html(State.text(agency, "name")) + "</h2><p>" + html(State.text(agency, "gsjj"))
                    + "</p><p>电话：" + html(State.text(agency, "sjhm")) + "</p><p>邮箱：" + html(State.text(agency, "email"))
                    + "</p><p>地址：" + html(State.text(agency, "province") + State.text(agency, "city") + State.text(agency, "xxdz")) + "</p>");
        });
    }

    /** Checks an SMS code sent by sendCode to this phone; a code serves once. Also used for changeTelephone (Me). */
    static void checkCode(State state, String phone, String code) {
        if (code.isEmpty() || !code.equals(state.smsCodes.get(phone))) {
            throw new Call.Refused("验证码错误");
        }
        state.smsCodes.remove(phone);
    }

    /** The reply of a successful login: the session's appkey, its token encrypted as the app decrypts it, the profile and the agency. */
    static JsonObject loginReply(State state, JsonObject user) throws Exception {
        Session session = state.login(user);
        JsonObject reply = Call.ok();
        reply.addProperty("appkey", session.appkey);
        reply.addProperty("token", encrypt(session.token, state.data.get("aesKey").getAsString()));
        JsonObject profile = new JsonObject();
        for (String field : USER_FIELDS) {
            profile.add(field, user.get(field));
        }
        reply.add("user", profile);
        reply.add("customer", state.data.getAsJsonObject("agency"));
        return reply;
    }

    /** AES/CBC/PKCS5Padding with the key's UTF-8 bytes (zero-padded to 16) as key and IV, Base64 without wrapping. */
    static String encrypt(String text, String key) throws Exception {
        byte[] keyBytes = new byte[16];
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(raw, 0, keyBytes, 0, Math.min(raw.length, 16));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
