// Stand-in for the Necesse server, which can't be had here: client slots, levels made on first use, and a network
// that hands each packet to the clients it is for.
package necesse.engine.network.server;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import necesse.engine.commands.PermissionLevel;
import necesse.engine.network.packet.PacketChatMessage;
import necesse.engine.network.packet.PacketPlayerMovement;
import necesse.engine.util.LevelIdentifier;
import necesse.entity.mobs.PlayerMob;
import necesse.level.maps.Level;

public class Server {
    public final Network network = new Network();
    private final ServerClient[] clients;
    private final Map<LevelIdentifier, Level> levels = new HashMap<>();

    public Server(int slots) {
        clients = new ServerClient[slots];
    }

    /** The slots in order; a free slot is null. */
    public List<ServerClient> getClients() {
        return Arrays.asList(clients);
    }

    public ServerClient getClient(int slot) {
        return clients[slot];
    }

    public Level getLevel(LevelIdentifier identifier) {
        return levels.computeIfAbsent(identifier, Level::new);
    }

    /** A client joins in the next free slot, standing at that pixel position. */
    public ServerClient connect(String name, PermissionLevel permissionLevel, LevelIdentifier level, int x, int y) {
        int slot = Arrays.asList(clients).indexOf(null);
        clients[slot] = new ServerClient(this, slot, name, permissionLevel);
        clients[slot].changeLevel(level, l -> new java.awt.Point(x, y), true);
        return clients[slot];
    }

    public void disconnect(ServerClient client) {
        clients[client.slot] = null;
    }

    public class Network {
        public void sendPacket(PacketChatMessage packet, ServerClient client) {
            client.received.add(packet);
        }

        /** To every client on the level the mob is on. */
        public void sendToClientsWithEntity(PacketPlayerMovement packet, PlayerMob mob) {
            for (ServerClient client : clients) {
                if (client != null && client.playerMob.getLevel() == mob.getLevel()) {
                    client.received.add(packet);
                }
            }
        }
    }
}
