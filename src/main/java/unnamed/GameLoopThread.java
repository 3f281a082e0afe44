/*
 * Runs the client's background network loop on its own thread for as long as the given
 * SocketClient reports itself connected. Every 70 ms it either sends the buffered outgoing data of
 * the GameClient singleton, when a send or retry has been requested, or fires a timed flush or HUD
 * update once enough ticks have passed. Send failures either reconnect at once or schedule one
 * more retry, depending on GameClient's recoverable flag and the client's sequence value. Any
 * exception that escapes the per-pass handler marks the client disconnected, which ends the loop.
 */
package unnamed;

class GameLoopThread extends Thread {

    private final SocketClient client;

    GameLoopThread(SocketClient client) {
        this.client = client;
    }

    @Override
    public synchronized void run() {
        try {
            // The loop is controlled only by client.connected, so clearing that flag elsewhere
            // stops the thread after its current pass and sleep.
            while (client.connected) {
                try {
                    // Adds 70 per pass to match the 70 ms sleep, so tickCounter roughly counts the
                    // milliseconds since the last timed action; the short cast wraps past 32767.
                    GameClient.getInstance().tickCounter = (short) (GameClient.getInstance().tickCounter + 70);
                    // A pending send or retry takes priority over the timer branch. Both flags are
                    // cleared before sending, so a failure below sets them again only through the
                    // catch block.
                    if (GameClient.getInstance().sendRequested || GameClient.getInstance().retryPending) {
                        GameClient.getInstance().sendRequested = false;
                        GameClient.getInstance().retryPending = false;
                        // On a retry the sequence is already nonzero, so resetSequence runs only
                        // when it is 0.
                        if (SocketClient.getSequence(client) == 0) {
                            GameClient.getInstance().resetSequence();
                        }
                        client.send(GameClient.getInstance().outgoing);
                        if (GameConfig.paused) {
                            // While GameConfig.paused is set, startTime is pushed forward by the
                            // number of bytes just sent.
                            GameConfig.startTime = GameConfig.startTime + GameClient.getInstance().outgoing.length;
                        }
                        GameClient.getInstance().clearOutgoing();
                        // A successful send returns the sequence to 0, which restarts the retry
                        // count used in the catch block.
                        SocketClient.setSequence(client, (byte) 0);
                    } else if (GameClient.getInstance().tickCounter >= GameClient.getInstance().sendInterval && GameClient.getInstance().timerEnabled) {
                        if (GameClient.getInstance().hudMode) {
                            GameClient.getInstance().flush();
                        } else {
                            HudController.getInstance().update();
                        }
                        GameClient.getInstance().tickCounter = 0;
                    }
                    Thread.sleep(70L);
                } catch (Exception ex) {
                    GameClient.getInstance().cancelReply();
                    GameClient.getInstance().sendRequested = false;
                    if (GameClient.getInstance().recoverable) {
                        if (GameClient.getInstance().reconnectAllowed) {
                            GameClient.getInstance().reconnect();
                        } else {
                            // In both recoverable branches no retry is scheduled; control passes
                            // to a reconnect.
                            GameClient.getInstance().reconnectWith(SocketClient.getInstance());
                        }
                    } else {
                        // For example, a first failure at sequence 0 leaves a value below 2 and
                        // sets retryPending, so the next pass resends. If that resend fails too,
                        // the value reaches 2 and the client reconnects through
                        // SocketClient.getInstance().
                        SocketClient.nextSequence(client);
                        if (SocketClient.getSequence(client) < 2) {
                            GameClient.getInstance().retryPending = true;
                        } else {
                            GameClient.getInstance().reconnectWith(SocketClient.getInstance());
                        }
                    }
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            // Reached only when an exception is thrown outside the inner handler, for example from
            // inside the catch block itself.
            ex.printStackTrace();
            client.connected = false;
        }
    }
}
