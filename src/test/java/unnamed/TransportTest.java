// Transport test: a HudController request reaches a local server whole, and the server's answer reaches its packet handler.
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class TransportTest {
    private ServerSocket server;
    private Socket socket;

    @BeforeClass
    public static void device() {
        Emulator.start();
    }

    /**
     * Runs after each test; the null checks cover a test that failed before the socket or the
     * server existed.
     */
    @After
    public void close() throws Exception {
        GameClient.getInstance().disconnect();
        if (socket != null) socket.close();
        if (server != null) server.close();
    }

    @Test
    public void requestArrivesWholeAndAnswerReachesHandler() throws Exception {
        // Port 0 takes any free port on the loopback address, with a backlog of one. The
        // ten-second timeouts make accept and reads fail instead of hanging.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(10000);
        GameConfig.loginUrl = "127.0.0.1:" + server.getLocalPort();

        HudController.getInstance().connect("player", "secret", (byte) 1);
        socket = server.accept();
        socket.setSoTimeout(10000);
        DataInputStream in = new DataInputStream(socket.getInputStream());

        // The expected body is built the way the client should write it: opcode 735, name,
        // password and mode. Each string is a two-byte length plus its bytes, so the body is 2 + 8
        // + 8 + 1 = 19 bytes, the length the frame's first short carries.
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        DataOutputStream body = new DataOutputStream(expected);
        body.writeShort(735);
        body.writeUTF("player");
        body.writeUTF("secret");
        body.writeByte(1);
        int length = in.readUnsignedShort();
        byte[] frame = new byte[length];
        in.readFully(frame);
        assertArrayEquals(expected.toByteArray(), frame);

        // answer 784: a bulletin of two lines, handled by PacketHandler
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(answer);
        out.writeShort(784);
        out.writeByte(3);
        out.writeShort(2);
        out.writeUTF("line one");
        out.writeUTF("line two");
        DataOutputStream socketOut = new DataOutputStream(socket.getOutputStream());
        // The answer is framed the same way: a short length, then the body.
        socketOut.writeShort(answer.size());
        socketOut.write(answer.toByteArray());
        socketOut.flush();

        // Polls every 20 ms for up to ten seconds until the packet handler has stored the lines.
        long end = System.currentTimeMillis() + 10000;
        while (Bulletin.lines == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull(Bulletin.lines);
        assertEquals(3, Bulletin.kind);
        assertEquals(2, Bulletin.count);
        assertEquals("line two", Bulletin.lines[1]);
        // Once the answer is handled, the client no longer waits for a reply.
        assertEquals(false, GameClient.getInstance().awaitingReply);
    }
}
