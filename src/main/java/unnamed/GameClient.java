// The network singleton: outgoing frame and its send flags, request queue, reconnect, timers, the network dictionary.
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class GameClient {
    public static LocalizedText strings = new LocalizedText("NetDict.bin");
    public static String contentType;
    public static boolean ordersEnabled = true;
    public static String pendingOrder;
    private static GameClient instance;

    public byte[] outgoing;
    public boolean sendRequested;
    public boolean retryPending;
    private Vector queue = new Vector();

    public short tickCounter;
    public int sendInterval = 10000;
    public boolean timerEnabled = true;
    public boolean hudMode;
    public boolean paused = true;
    public boolean savedState;
    public boolean dataReady;

    public boolean recoverable;
    public boolean reconnectAllowed;
    public int connectionId;
    public long connectStartTime;
    public long connectEndTime;
    public boolean connecting;
    public long lastSendTime;
    public boolean awaitingReply;
    public boolean timedOut;
    public boolean debugMode;

    public static GameClient getInstance() {
        if (instance == null) {
            instance = new GameClient();
        }
        return instance;
    }

    /**
     * Opens the game socket at GameConfig.loginUrl; a frame left from a broken connection is sent again.
     * In the world the new connection first takes the session up again with the credentials of 751.
     */
    public void connect() {
        SocketClient client = SocketClient.getInstance();
        client.setRunning(true);
        client.onText(GameConfig.loginUrl);
        if (GameConfig.state == 1) {
            if (this.outgoing != null) {
                this.queue.insertElementAt(this.outgoing, 0);
                this.outgoing = null;
            }
            send((byte) (GameState.useToken ? 1 : 2), GameState.useToken ? GameState.loginName + GameState.loginPass : GameState.loginToken);
        }
        client.start();
        this.connecting = false;
        if (this.outgoing != null) {
            this.sendRequested = true;
        }
    }

    /**
     * Drops the connection; the reader and writer threads end, queued requests wait for the next connect.
     */
    public void disconnect() {
        SocketClient.getInstance().setRunning(false);
        SocketClient.getInstance().stop();
        this.awaitingReply = false;
    }

    /**
     * Takes one request frame (u16 length, u16 opcode, fields): sent at once, or queued while one is pending.
     */
    public synchronized void post(byte[] frame) {
        if (!SocketClient.getInstance().isRunning()) {
            connect();
        }
        if (this.outgoing == null && !this.hudMode) {
            this.outgoing = frame;
            this.sendRequested = true;
        } else {
            this.queue.addElement(frame);
        }
    }

    /**
     * Moves the next queued request into the outgoing frame.
     */
    public synchronized void flush() {
        if (this.outgoing == null && this.queue.size() > 0) {
            this.outgoing = (byte[]) this.queue.elementAt(0);
            this.queue.removeElementAt(0);
            this.sendRequested = true;
        }
    }

    public synchronized void clearOutgoing() {
        this.outgoing = null;
        if (!this.hudMode) {
            flush();
        }
    }

    /**
     * Called before a fresh send: from now on an answer is awaited.
     */
    public void resetSequence() {
        // the wait is timed from the oldest request still unanswered
        if (!this.awaitingReply) {
            this.lastSendTime = System.currentTimeMillis();
        }
        this.awaitingReply = true;
        this.timedOut = false;
    }

    /**
     * A failed send awaits no answer.
     */
    public void cancelReply() {
        this.awaitingReply = false;
    }

    /**
     * Called by the reader for every frame received.
     */
    public void received() {
        this.awaitingReply = false;
        this.connectionId = 0;
    }

    /**
     * Gives up the broken connection and ends the wait as onTimeout does; the pending frame is kept and sent after the next connect.
     */
    public void reconnectWith(SocketClient client) {
        client.setRunning(false);
        client.stop();
        this.retryPending = false;
        GameCanvas.getInstance().setMenuActive(false);
        showMessage(strings.get(1));
    }

    /**
     * Drops the broken connection and connects again once the old threads have ended.
     */
    public void reconnect() {
        reconnectWith(SocketClient.getInstance());
        this.connectionId++;
        this.connecting = true;
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                }
                GameClient.this.connect();
            }
        }.start();
    }

    /**
     * No answer within 30 s: the connection is dropped and the player told.
     */
    public void onTimeout() {
        this.awaitingReply = false;
        disconnect();
        GameCanvas.getInstance().setMenuActive(false);
        showMessage(strings.get(0));
    }

    public void resume(boolean state) {
        this.paused = state;
        this.tickCounter = 0;
    }

    public void setTexts(String title, String[] texts, int count) {
        StringBuffer text = new StringBuffer(title);
        for (int i = 0; i < count; i++) {
            text.append('\n').append(texts[i]);
        }
        GameState2.getInstance().setState((byte) 7);
        DialogManager.getInstance().show((byte) 7, text.toString(), (byte) 2);
    }

    /**
     * Sends the session credentials the server asked for in 751: type 1 nick+password, type 2 access token.
     */
    public void send(byte type, String text) {
        HudController.frame(751).i8(type).utf(text).send();
    }

    /**
     * Sends a short message (SMS) with text to number through the Wireless Messaging API; type is not part of it.
     */
    public void sendCommand(int type, String number, String text) {
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://" + number);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
        } catch (Exception e) {
            DebugLog.getInstance().log("SMS to " + number + " not sent: " + e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static void showMessage(String text) {
        GameCanvas.getInstance().showToastMessage(text);
    }

    /**
     * Fetches url over HTTP and records its content type.
     */
    public static void openUrl(String url) {
        HttpConnection connection = null;
        InputStream input = null;
        try {
            connection = (HttpConnection) Connector.open(url);
            contentType = connection.getType();
            input = connection.openInputStream();
            while (input.read() != -1) {
            }
            input.close();
            input = null;
        } catch (Exception e) {
            contentType = null;
        }
        try {
            if (input != null) {
                input.close();
            }
        } catch (Exception e) {
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
        }
    }
}
