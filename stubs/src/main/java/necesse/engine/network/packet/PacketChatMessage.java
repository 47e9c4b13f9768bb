// Stand-in for Necesse's chat message packet, which can't be had here.
package necesse.engine.network.packet;

import necesse.engine.network.Packet;

public class PacketChatMessage extends Packet {
    public final String message;

    public PacketChatMessage(String message) {
        this.message = message;
    }
}
