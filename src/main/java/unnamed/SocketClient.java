package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * 底层协议，socket通信模块
 */
public class SocketClient implements Callback {
    public boolean connected;
    private static SocketClient instance;
    private String url;
    private long lastActivity = 0L;
    private volatile OutputStream output;
    private volatile DataInputStream input;
    private byte sequence;
    private static byte sessionFlag = 0;
    private GameLoopThread readerThread;
    private SocketWriter writerThread;
    private SocketConnection connection;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SocketClient getInstance() {
        if (instance == null) {
            instance = new SocketClient();
        }

        return instance;
    }

    public void onText(String address) {
        if (address != null) {
            if (address.startsWith("socket://")) {
                this.url = address.substring("socket://".length(), address.length());
            } else {
                this.url = address;
            }

            this.url = "socket://" + this.url;
        }

    }

    /**
     * Flushes after each write so the bytes go out right away. The output is null before start
     * succeeds and after close, so this method needs an open connection.
     */
    public void send(byte[] data) throws IOException {
        this.output.write(data);
        this.output.flush();
    }

    /**
     * Each field is set to null after it is closed, so a second call does nothing, and readPacket
     * then returns null.
     */
    public void close() {
        // Each stream and the connection are closed and cleared on their own.
        if (this.output != null) {
            try {
                this.output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.output = null;
        }

        if (this.input != null) {
            try {
                this.input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.input = null;
        }

        if (this.connection != null) {
            try {
                this.connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.connection = null;
        }
    }

    public void stop() {
        this.close();
    }

    /**
     * 连接socket
     */
    public void start() {
        try {
            // connectEndTime stays 0 while Connector.open blocks and is set once it returns, so a
            // zero end time with connecting true means an open is in progress.
            GameClient.getInstance().connectStartTime = System.currentTimeMillis();
            GameClient.getInstance().connectEndTime = 0L;
            GameClient.getInstance().connecting = true;
            this.connection = (SocketConnection) Connector.open(this.url);
            GameClient.getInstance().connectEndTime = System.currentTimeMillis();
            this.output = this.connection.openOutputStream();
            this.input = this.connection.openDataInputStream();
        } catch (Exception e) {
            // no connection: given up as a broken one, the wait ends
            this.close();
            GameClient.getInstance().reconnectWith(this);
            return;
        }

        // Both threads are created only after the two streams exist. The sequence is reset before
        // they start, so the first nextSequence call returns 0.
        this.readerThread = new GameLoopThread(this);
        this.writerThread = new SocketWriter(this);
        this.sequence = 0;
        this.readerThread.start();
        this.writerThread.start();
    }

    public byte[] readPacket() {
        int length = 0;
        byte[] packet = null;
        if (this.input == null) {
            return null;
        } else {
			/* 包头的大小 */
            try {
				/* 跟着读取2个字节 */
                length = this.input.readShort() & '\uffff';
            } catch (IOException e) {
                e.printStackTrace();
                // A read failure and a closed input both return null, so the caller cannot tell
                // which one happened.
                return null;
            }

			/* 包体的大小 */
            try {
                // Reached only when the length was read.
                packet = new byte[length];
                // Blocks until every byte of the body has arrived and throws if the stream ends
                // first. A length of 0 gives an empty array.
                this.input.readFully(packet);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            return packet;
        }
    }

    public boolean isRunning() {
        return this.connected;
    }

    public void setRunning(boolean connected) {
        this.connected = connected;
    }

    static byte getSequence(SocketClient client) {
        return client.sequence;
    }

    static byte setSequence(SocketClient client, byte value) {
        return client.sequence = value;
    }

    static byte nextSequence(SocketClient client) {
        // Post-increment returns the current value before adding one, and the byte wraps from 127
        // to -128.
        return client.sequence++;
    }

    static DataInputStream getInput(SocketClient client) {
        return client.input;
    }
}
