/*
 * Part of the backend stand-in (see Server): the in-memory state. It starts as the merged top-level keys of the
 * data files (*.json) of one folder; a key holding an array is a table of JSON rows. What the app writes is kept
 * here and is what later reads return.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class State {

    public final JsonObject data = new JsonObject();
    public final Map<String, Session> sessions = new HashMap<>();
    /** The SMS gateway's stand-in: the last code sent to each phone number. */
    public final Map<String, String> smsCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000;

    static State load(File dir) throws IOException {
        State state = new State();
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IOException("no data folder: " + dir.getAbsolutePath());
        }
        Arrays.sort(files);
        for (File file : files) {
            JsonObject part = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : part.entrySet()) {
                state.data.add(entry.getKey(), entry.getValue());
            }
        }
        return state;
    }

    /** A table (a top-level array), made empty when the data files have none. */
    public JsonArray table(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The first row of a table whose field has this value as text, or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonElement row : table(table)) {
            if (text(row.getAsJsonObject(), field).equals(value)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** Like find, but refuses the request with the message when there is no such row. */
    public JsonObject need(String table, String field, String value, String message) {
        JsonObject row = find(table, field, value);
        if (row == null) {
            throw new Call.Refused(message);
        }
        return row;
    }

    /** All rows of a table whose field has this value as text. */
    public List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : table(table)) {
            if (text(row.getAsJsonObject(), field).equals(value)) {
                rows.add(row.getAsJsonObject());
            }
        }
        return rows;
    }

    public boolean remove(String table, JsonObject row) {
        return table(table).remove(row);
    }

    /** A fresh id for a new row. */
    public String newId() {
        return String.valueOf(++nextId);
    }

    /** A field as text: "" when missing or JSON null. */
    public static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** The attachments the app sends ("url#name,url#name") as {url, name} pairs; without "#" the name is the url's last part. */
    static List<String[]> attachments(String joined) {
        List<String[]> files = new ArrayList<>();
        for (String part : joined.split(",")) {
            if (!part.isEmpty()) {
                int hash = part.lastIndexOf('#');
                files.add(hash < 0 ? new String[]{part, part.substring(part.lastIndexOf('/') + 1)}
                        : new String[]{part.substring(0, hash), part.substring(hash + 1)});
            }
        }
        return files;
    }

    /** The app's attachment type of a file name or url: "image/type" for png, gif, jpeg and jpg, else "file/type". */
    static String fileType(String name) {
        return name.matches(".*\\.(png|gif|jpeg|jpg)") ? "image/type" : "file/type";
    }

    public String randomDigits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** Opens a session for a staff member. */
    public Session login(JsonObject user) {
        Session session = new Session(randomHex(16), randomHex(16), user);
        sessions.put(session.appkey, session);
        return session;
    }

    /** Ends every session of a staff member. */
    public void logout(JsonObject user) {
        sessions.values().removeIf(s -> s.user == user);
    }

    /**
     * The session whose token signs this form as the app signs it: the fields other than appkey and sign, sorted
     * by name, each value URL-encoded, joined as k=v with "&" after the prefix "token=<token>&", then MD5 in upper-case
     * hex. Null when the appkey has no live session or the sign does not match.
     */
    Session checkSign(Map<String, String> form) {
        Session session = sessions.get(form.get("appkey"));
        if (session == null || form.get("sign") == null) {
            return null;
        }
        List<String> keys = new ArrayList<>(form.keySet());
        keys.remove("appkey");
        keys.remove("sign");
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder("token=" + session.token + "&");
        try {
            for (int i = 0; i < keys.size(); i++) {
                sb.append(i > 0 ? "&" : "").append(keys.get(i)).append("=").append(URLEncoder.encode(form.get(keys.get(i)), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return md5(sb.toString()).equalsIgnoreCase(form.get("sign")) ? session : null;
    }

    /** MD5 of the UTF-8 bytes, lower-case hex (how the app sends passwords). */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] raw = new byte[bytes];
        random.nextBytes(raw);
        StringBuilder sb = new StringBuilder();
        for (byte b : raw) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
