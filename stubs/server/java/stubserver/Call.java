/* Part of the backend stand-in (see Server): one request, with helpers to read it and build replies. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class Call {

    /** Thrown by an endpoint to answer code "0" with a message, as the backend does for a refused request. */
    public static class Refused extends RuntimeException {
        public Refused(String message) {
            super(message);
        }
    }

    public final Map<String, String> form;
    public final State state;
    /** The caller's session; null for the open endpoints. */
    public final Session session;

    Call(Map<String, String> form, State state, Session session) {
        this.form = form;
        this.state = state;
        this.session = session;
    }

    /** A form field, "" when absent. */
    public String get(String name) {
        String value = form.get(name);
        return value == null ? "" : value.trim();
    }

    /** A required form field; refuses the request when it is empty. */
    public String need(String name, String message) {
        String value = get(name);
        if (value.isEmpty()) {
            throw new Refused(message);
        }
        return value;
    }

    public int getInt(String name, int fallback) {
        try {
            return Integer.parseInt(get(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The logged-in staff member. */
    public JsonObject user() {
        return session.user;
    }

    public static JsonObject ok() {
        return reply("1", "操作成功");
    }

    public static JsonObject reply(String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }

    /** Code "1" with "data" set to the given value. */
    public static JsonObject ok(JsonElement data) {
        JsonObject reply = ok();
        reply.add("data", data);
        return reply;
    }

    /** The rows of one page: page numbers start at 1; a size of 0 or less gives all rows. */
    public static JsonArray page(JsonArray rows, int page, int size) {
        if (size <= 0) {
            return rows;
        }
        JsonArray out = new JsonArray();
        for (int i = Math.max(page - 1, 0) * size; i < rows.size() && out.size() < size; i++) {
            out.add(rows.get(i));
        }
        return out;
    }
}
