// Stand-in for the Wireless Messaging API (JSR 120) type of that name, which no registry serves for MicroEmulator
// 2.0.4: only what GameClient.sendCommand uses. Not the API's own code.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
