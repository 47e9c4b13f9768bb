// Stand-in for Necesse's player movement packet, which can't be had here: where a client's player now stands.
package necesse.engine.network.packet;

import necesse.engine.network.Packet;
import necesse.engine.network.server.ServerClient;

public class PacketPlayerMovement extends Packet {
    public final int x, y;

    public PacketPlayerMovement(ServerClient client, boolean isDirect) {
        this.x = client.playerMob.getX();
        this.y = client.playerMob.getY();
    }
}
