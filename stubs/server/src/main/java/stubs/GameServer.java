// Stand-in for the game server (TCP 6102) and its channel portal (HTTP 6103) on this machine; not the real server.
package stubs;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class GameServer implements Closeable {
    public static final int PORT = 6102;
    final State state = new State();
    private final ServerSocket listener;
    private final List<Connection> connections = new ArrayList<>();

    private GameServer(int port) throws IOException {
        listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread t = new Thread(new Runnable() {
            public void run() {
                accept();
            }
        }, "stand-in server");
        t.setDaemon(true);
        t.start();
    }

    /** Listens on 127.0.0.1:port (0 = any free port, see getPort) until closed. */
    public static GameServer start(int port) throws IOException {
        return new GameServer(port);
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    /** false: requests are still read but nothing is answered (a server that hangs: the client's 30 s timeout). */
    public void setAnswering(boolean answering) {
        state.answering = answering;
    }

    /** Answers up to the next frame of opcode, then nothing more (a server that hangs half way through an answer). */
    public void stopAnsweringAfter(int opcode) {
        state.stopAfter = opcode;
    }

    /** Closes every client connection (the client loses its connection); the logins stay for a reconnect. */
    public void dropConnections() {
        synchronized (connections) {
            for (Connection c : connections) {
                c.close();
            }
            connections.clear();
        }
    }

    /** The short messages received (785) or sent to bound phones (788), "number:text", oldest first. */
    public List<String> messages() {
        synchronized (state.sms) {
            return new ArrayList<>(state.sms);
        }
    }

    /** Announces the activity list (23845) to every player in the game, as the server does when activities open. */
    public void announceActivities() {
        synchronized (connections) {
            for (Connection c : connections) {
                c.activities();
            }
        }
    }

    private void accept() {
        while (!listener.isClosed()) {
            try {
                Socket socket = listener.accept();
                socket.setTcpNoDelay(true);
                Connection c = new Connection(state, socket);
                synchronized (connections) {
                    connections.add(c);
                }
                Thread t = new Thread(c, "stand-in client " + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    public void close() throws IOException {
        listener.close();
        state.timer.cancel();
        synchronized (connections) {
            for (Connection c : connections) {
                c.close();
            }
        }
    }

    /** Arguments (or system properties stubs.port, stubs.httpPort): game port, portal port. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubs.port", PORT).intValue();
        int http = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("stubs.httpPort", Portal.PORT).intValue();
        GameServer server = start(port);
        Portal.start(http);
        System.out.println("stand-in game server on 127.0.0.1:" + server.getPort() + ", portal on http://127.0.0.1:" + http + " (Ctrl-C stops)");
        Thread.currentThread().join();
    }
}
