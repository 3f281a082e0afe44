// Stand-in for the phone network's short messages: MicroEmulator's Connector opens "sms://number" through this class
// (org.microemu.cldc.<protocol>.Connection). A text message sent on it goes to the stand-in game server (stubs/server)
// as request 785, which records it (GameServer.messages()). The server's address is polish.server.wap: the system
// property of that name, else the line of configure/configure.cfg. Not a real messaging stack.
package org.microemu.cldc.sms;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.net.Socket;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        Text message = new Text();
        message.setAddress(address);
        return message;
    }

    public void send(Message message) throws IOException {
        String number = message.getAddress().substring("sms://".length());
        String text = ((TextMessage) message).getPayloadText();
        String[] server = server().split(":");
        Socket socket = new Socket(server[0], Integer.parseInt(server[1]));
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream frame = new DataOutputStream(bytes);
            frame.writeShort(785);
            frame.writeUTF(number);
            frame.writeUTF(text);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeShort(bytes.size());
            out.write(bytes.toByteArray());
            out.flush();
        } finally {
            socket.close();
        }
    }

    public void close() {
        // nothing held open: each send opens and closes its own socket
    }

    // polish.server.wap (host:port): the system property, else configure/configure.cfg on the class path
    private static String server() throws IOException {
        String value = System.getProperty("polish.server.wap");
        InputStream in = value != null ? null : Connection.class.getResourceAsStream("/configure/configure.cfg");
        if (in != null) {
            BufferedReader lines = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            for (String line = lines.readLine(); line != null && value == null; line = lines.readLine()) {
                if (line.startsWith("polish.server.wap=")) {
                    value = line.substring("polish.server.wap=".length()).trim();
                }
            }
            lines.close();
        }
        if (value == null) {
            throw new IOException("polish.server.wap is not set");
        }
        return value;
    }

    private static class Text implements TextMessage {
        private String address, text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
