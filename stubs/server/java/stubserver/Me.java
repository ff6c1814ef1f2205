/*
 * Part of the backend stand-in (see Server): the Me tab. A staff member's profile (getUserInfo; name, gender, phone
 * and avatar changes), the staff address book (contactsBook), feedback (kept in "feedbacks"), the agency's company
 * record (getDbCompanyInfo; changeInfo, changlogo, and its address picked from the region list), and the app update
 * check. The update packages come from the back office (seeded in data/me.json "appReleases") and are put in the
 * object store (see Uploads) at start, from where the app downloads them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Me {

    static void register(Server server) {
        // 后台上传的安装包放进对象存储，和别的文件一样按 "/<bucket>/<key>" 下载
        for (JsonElement release : server.state.table("appReleases")) {
            JsonObject object = new JsonObject();
            for (String field : new String[]{"bucket", "key", "contentType", "data"}) {
                object.add(field, release.getAsJsonObject().get(field));
            }
            object.addProperty("size", Base64.getDecoder().decode(State.text(object, "data")).length);
            object.addProperty("etag", "");
            server.state.table("ossObjects").add(object);
        }

        // 职员资料：本人或通讯录里的同事（按 zydm）
        server.signed("getUserInfo", call -> {
            JsonObject user = call.state.need("users", "zydm", call.get("zydm"), "未找到该职员");
            JsonObject data = new JsonObject();
            for (String field : new String[]{"ygtx", "name", "yddh", "userAccount", "bmmc", "lxdz"}) {
                data.addProperty(field, State.text(user, field));
            }
            data.addProperty("xbdm", user.has("xbdm") ? user.get("xbdm").getAsInt() : 0);
            data.addProperty("cyrq", user.has("cyrq") ? user.get("cyrq").getAsLong() : 0);
            return Call.ok(data);
        });
        // 头像：图片已由 app 传到对象存储，这里记下它的地址
        server.signed("getUserLogo", call -> {
            call.user().addProperty("ygtx", call.need("txlj", "请上传头像"));
            return Call.ok();
        });
        // 两种调用：改姓名（ChangeNameActivity），或从地区列表选公司地址（ChangeAddressActivity 送 id、sfdm、sfmc）
        server.signed("changeInformation", call -> {
            if (!call.get("sfdm").isEmpty()) {
                call.state.need("users", "ygid", call.get("id"), "未找到该职员");
                JsonObject region = call.state.need("regions", "dm", call.get("sfdm"), "请选择地区");
                JsonObject agency = agency(call.state);
                agency.addProperty("szsf", State.text(region, "dm"));
                agency.addProperty("province", State.text(region, "mc"));
                // 市、区和街道属于原来的省份，一并清掉
                for (String field : new String[]{"szcs", "city", "qxdm", "xxdz"}) {
                    agency.addProperty(field, "");
                }
                return Call.ok();
            }
            call.user().addProperty("name", call.need("name", "请输入姓名"));
            setIfGiven(call, "dzyx", call.user(), "email");
            return Call.ok();
        });
        // 改性别：xbdm "0" 男，"1" 女
        server.signed("editUserInfo", call -> {
            String xbdm = call.get("xbdm");
            if (!xbdm.equals("0") && !xbdm.equals("1")) {
                throw new Call.Refused("请选择性别");
            }
            call.user().addProperty("xbdm", Integer.parseInt(xbdm));
            setIfGiven(call, "name", call.user(), "name");
            setIfGiven(call, "dzyx", call.user(), "email");
            return Call.ok();
        });
        // 改手机号：验证码是 sendCode 发到新号码上的
        server.signed("changeTelephone", call -> {
            String phone = call.need("xsjhm", "请输入新手机号码");
            Accounts.checkCode(call.state, phone, call.get("dxyzm"));
            call.user().addProperty("yddh", phone);
            return Call.ok();
        });

        server.signed("contactsBook", call -> {
            JsonArray rows = new JsonArray();
            for (JsonObject user : call.state.where("users", "customerId", State.text(call.user(), "customerId"))) {
                JsonObject row = new JsonObject();
                row.addProperty("ygxm", State.text(user, "name"));
                row.addProperty("id", State.text(user, "id"));
                row.addProperty("bgdh", State.text(user, "bgdh"));
                row.addProperty("sjhm", State.text(user, "yddh"));
                row.addProperty("qq", State.text(user, "qq"));
                row.addProperty("dzyx", State.text(user, "email"));
                row.addProperty("zydm", State.text(user, "zydm"));
                row.addProperty("bmdm", State.text(user, "bmdm"));
                row.addProperty("bmuuid", State.text(user, "bmuuid"));
                rows.add(row);
            }
            return Call.ok(rows);
        });

        server.signed("getAddfeedback", call -> {
            JsonObject row = new JsonObject();
            row.addProperty("id", call.state.newId());
            row.addProperty("fkxx", call.need("fkxx", "请输入反馈内容"));
            for (String field : new String[]{"zydm", "yhmc", "nsrsbh", "sjlx", "yhdh", "gsmc"}) {
                row.addProperty(field, call.get(field));
            }
            row.addProperty("fksj", System.currentTimeMillis());
            call.state.table("feedbacks").add(row);
            return Call.ok();
        });

        server.signed("getDbCompanyInfo", call -> {
            JsonObject agency = agency(call.state);
            JsonObject data = new JsonObject();
            for (String field : new String[]{"logo", "name", "sjhm", "nsrsbh", "email"}) {
                data.addProperty(field, State.text(agency, field));
            }
            data.addProperty("yyzz", State.text(agency, "yyzzNum"));
            String city = State.text(agency, "city").equals(State.text(agency, "province")) ? "" : State.text(agency, "city");
            data.addProperty("xxdz", State.text(agency, "province") + city + State.text(agency, "xxdz"));
            return Call.ok(data);
        });
        // 各修改页都把整条公司信息再送一遍，只有改的那项是新值；没送（空）的项不动。改手机号要验证码（sendCode 发到新号码上的）
        server.signed("changeInfo", call -> {
            JsonObject agency = agency(call.state);
            if (!call.get("yddh").isEmpty()) {
                String phone = decrypt(call.get("yddh"), call.state.data.get("aesKey").getAsString());
                Accounts.checkCode(call.state, phone, call.get("dxyzm"));
                agency.addProperty("sjhm", phone);
            }
            setIfGiven(call, "gsmc", agency, "name");
            setIfGiven(call, "gssh", agency, "nsrsbh");
            setIfGiven(call, "yyzz", agency, "yyzzNum");
            setIfGiven(call, "dzyx", agency, "email");
            setIfGiven(call, "qytx", agency, "logo");
            return Call.ok();
        });
        server.signed("changlogo", call -> {
            agency(call.state).addProperty("logo", call.need("txlj", "请上传LOGO"));
            return Call.ok();
        });

        // 地区列表（"名称&代码"）
        server.open("address", call -> {
            JsonArray names = new JsonArray();
            for (JsonElement region : call.state.table("regions")) {
                names.add(State.text(region.getAsJsonObject(), "mc") + "&" + State.text(region.getAsJsonObject(), "dm"));
            }
            JsonObject group = new JsonObject();
            group.add("mc", names);
            JsonArray data = new JsonArray();
            data.add(group);
            return Call.ok(data);
        });

        // 检查更新：该平台（sjlx "1" 安卓）版本号最高的安装包
        server.open("update", call -> {
            JsonObject latest = null;
            for (JsonObject release : call.state.where("appReleases", "sjlx", call.get("sjlx"))) {
                if (latest == null || Integer.parseInt(State.text(release, "RJBB")) > Integer.parseInt(State.text(latest, "RJBB"))) {
                    latest = release;
                }
            }
            if (latest == null) {
                throw new Call.Refused("未找到更新");
            }
            JsonObject data = new JsonObject();
            data.addProperty("RJBB", State.text(latest, "RJBB"));
            data.addProperty("XZDZ", server.baseUrl() + State.text(latest, "bucket") + "/" + State.text(latest, "key"));
            return Call.ok(data);
        });
    }

    private static JsonObject agency(State state) {
        return state.data.getAsJsonObject("agency");
    }

    /** Copies a non-empty form field into the record. */
    private static void setIfGiven(Call call, String field, JsonObject record, String recordField) {
        if (!call.get(field).isEmpty()) {
            record.addProperty(recordField, call.get(field));
        }
    }

    /** The reverse of Accounts.encrypt (how Util.aesEncrypt sends the company's phone). */
    private static String decrypt(String text, String key) throws Exception {
        byte[] keyBytes = new byte[16];
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(raw, 0, keyBytes, 0, Math.min(raw.length, 16));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
