// Stand-in for the Wireless Messaging API (JSR 120) type of that name, which no registry serves for MicroEmulator
// 2.0.4: only what GameClient.sendCommand uses. Not the API's own code.
package javax.wireless.messaging;

public interface Message {
    String getAddress();

    void setAddress(String address);
}
