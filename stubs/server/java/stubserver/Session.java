/* Part of the backend stand-in (see Server): one logged-in device. */
package stubserver;

import com.google.gson.JsonObject;

public class Session {
    public final String appkey;
    public final String token;
    /** The staff member's row in the "users" table. */
    public final JsonObject user;

    Session(String appkey, String token, JsonObject user) {
        this.appkey = appkey;
        this.token = token;
        this.user = user;
    }
}
