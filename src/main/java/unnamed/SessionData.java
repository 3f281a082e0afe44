// Session values: the key the server gave with the last session (static) and the id of a dialog session (GameState.session).
package unnamed;

public class SessionData {
    public static int sessionKey;
    public int sessionId;
}
