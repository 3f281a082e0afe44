// Session values: the key the server gave with the last session (static) and the id of the server screen a session runs on (GameState.session: the smelting screen, ItemManager.readScreen).
package unnamed;

public class SessionData {
    public static int sessionKey;
    public int sessionId;
}
