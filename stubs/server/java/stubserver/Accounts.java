/* Part of the backend stand-in (see Server): login, SMS codes, passwords, logout and the app-start statistics. */
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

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
}
