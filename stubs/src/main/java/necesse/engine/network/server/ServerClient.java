// Stand-in for Necesse's ServerClient, which can't be had here: a connected player's slot, name, permission and mob.
package necesse.engine.network.server;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import necesse.engine.commands.PermissionLevel;
import necesse.engine.network.Packet;
import necesse.engine.util.LevelIdentifier;
import necesse.entity.mobs.PlayerMob;
import necesse.level.maps.Level;

public class ServerClient {
    public final int slot;
    public final PlayerMob playerMob = new PlayerMob();
    /** What the server sent this client, in order. */
    public final List<Packet> received = new ArrayList<>();
    private final Server server;
    private final String name;
    private final PermissionLevel permissionLevel;

    ServerClient(Server server, int slot, String name, PermissionLevel permissionLevel) {
        this.server = server;
        this.slot = slot;
        this.name = name;
        this.permissionLevel = permissionLevel;
    }

    public Server getServer() { return server; }
    public String getName() { return name; }
    public PermissionLevel getPermissionLevel() { return permissionLevel; }

    public LevelIdentifier getLevelIdentifier() {
        return playerMob.getLevel().identifier;
    }

    public boolean isSamePlace(LevelIdentifier identifier) {
        return getLevelIdentifier().equals(identifier);
    }

    /** Moves the player into that level, made on first use, at the pixel position the function gives for it. */
    public void changeLevel(LevelIdentifier identifier, Function<Level, Point> position, boolean isDirect) {
        Level level = server.getLevel(identifier);
        Point point = position.apply(level);
        playerMob.setLevel(level);
        playerMob.setPos(point.x, point.y, true);
    }
}
