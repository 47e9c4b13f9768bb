// Stand-in for Minecraft's ServerPlayer, which can't be had here: a connected player's level, position and messages.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class ServerPlayer {
    /** What was sent to this player, in order; the player's client shows it. */
    public final List<Component> messages = new ArrayList<>();
    /** The operator level the server gives this player, 0 to 4; 0 is a player who is no operator. */
    public int permissionLevel;
    private final MinecraftServer server;
    private final GameProfile gameProfile;
    private ServerLevel level;
    private double x, y, z;
    private float yRot, xRot;

    public ServerPlayer(MinecraftServer server, GameProfile gameProfile, ServerLevel level, double x, double y, double z) {
        this.server = server;
        this.gameProfile = gameProfile;
        teleportTo(level, x, y, z, 0, 0);
    }

    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /**
     * Compares this field, whereas the real player asks the server for its operator level.
     */
    public boolean hasPermissions(int level) { return permissionLevel >= level; }
    public ServerLevel serverLevel() { return level; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public MinecraftServer getServer() { return server; }
    public GameProfile getGameProfile() { return gameProfile; }
}
