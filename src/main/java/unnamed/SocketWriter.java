// The reader thread beside GameLoopThread: reads each frame, its u16 opcode, and hands it to the three packet handlers.
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

class SocketWriter extends Thread {
    private final SocketClient client;

    SocketWriter(SocketClient client) {
        this.client = client;
    }

    public void run() {
        PacketHandler handler = new PacketHandler();
        PacketHandler2 handler2 = new PacketHandler2();
        PacketHandler3 handler3 = new PacketHandler3();
        while (client.connected && SocketClient.getInput(client) != null) {
            byte[] packet = null;
            try {
                packet = client.readPacket();
            } catch (Exception e) {
                // the streams were closed while reading
            }
            // readPacket gives null when the stream has ended or broke.
            if (packet == null || packet.length < 2) {
                if (client.connected) {
                    GameClient.getInstance().reconnectWith(client);
                }
                break;
            }
            if (GameConfig.paused) {
                GameConfig.lastSaveTime = GameConfig.lastSaveTime + packet.length + 2;
            }
            GameClient.getInstance().received();
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet));
                short type = in.readShort();
                // the answer ends the wait icon; a handler that sends a follow-up request shows it again
                if (GameCanvas.getInstance() != null) {
                    GameCanvas.getInstance().setMenuActive(false);
                }
                handler.handlePacket(in, type);
                handler2.handlePacket(in, type);
                handler3.handlePacket(in, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
