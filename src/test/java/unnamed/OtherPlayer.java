// Test helper: a second player on a raw socket to the stand-in server (quick account, server 1, a new character, entered on map 1).
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Each instance opens its own connection and finishes the whole login inside the constructor, so
 * once it returns the character is in the world with its id known. Later frames are read from in,
 * one frame at a time, by read.
 */
class OtherPlayer {
    final Socket socket;
    final DataInputStream in;
    static int count;
    /**
     * count is static and incremented before use, so the first instance gets the suffix 1 and the
     * next one 2, which keeps the nicks distinct within one test run.
     */
    final String nick = "旁观者" + (++count);
    int id;

    OtherPlayer() throws IOException {
        socket = new Socket("127.0.0.1", Game.server.getPort());
        // A read that waits longer than 10000 ms throws instead of hanging the test.
        socket.setSoTimeout(10000);
        in = new DataInputStream(socket.getInputStream());
        // The reply carries two UTF strings. They are reused as the credentials in the next
        // request, and joined together in the 751 request.
        DataInputStream a = send(783, new byte[0], 783);
        String name = a.readUTF(), password = a.readUTF();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeUTF(name);
        o.writeUTF(password);
        o.writeByte(1);
        send(735, b.toByteArray(), 735);
        send(750, new byte[] {0, 1}, 751);
        // reset empties b, but o keeps writing into it, so each request's fields start from
        // nothing.
        b.reset();
        o.writeByte(1);
        o.writeUTF(name + password);
        // An answer of -1 reads nothing. Any reply is skipped later by read, which drops frames of
        // other opcodes.
        send(751, b.toByteArray(), -1);
        send(24578, new byte[0], 750);
        b.reset();
        o.writeUTF(nick);
        o.write(new byte[] {0, 0, 0, 1});
        a = send(753, b.toByteArray(), 753);
        // The reply's leading byte is skipped and the int after it is the new character's id.
        a.readByte();
        id = a.readInt();
        b.reset();
        o.writeInt(id);
        send(10754, b.toByteArray(), 1029);
    }

    // sends a request and reads frames until the answer opcode (-1: none), whose fields it returns
    DataInputStream send(int opcode, byte[] fields, int answer) throws IOException {
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        // The length counts the 2-byte opcode plus the fields, not itself. Empty fields give a
        // length of 2.
        out.writeShort(fields.length + 2);
        out.writeShort(opcode);
        out.write(fields);
        out.flush();
        return answer < 0 ? null : read(answer);
    }

    DataInputStream read(int opcode) throws IOException {
        while (true) {
            byte[] frame = new byte[in.readUnsignedShort()];
            in.readFully(frame);
            DataInputStream f = new DataInputStream(new java.io.ByteArrayInputStream(frame));
            // A frame with any other opcode is dropped for good. If no match arrives, the socket
            // timeout ends the loop with an exception.
            if (f.readUnsignedShort() == opcode) {
                return f;
            }
        }
    }
}
