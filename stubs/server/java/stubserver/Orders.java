/* Part of the backend stand-in (see Server): the endpoints of one area of the app. */
package stubserver;

public class Orders {

    static void register(Server server) {
    }
}
