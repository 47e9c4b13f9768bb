/*
 * Moves a player to a random open tile between 1000 and 5000 tiles away, at most once per minute
 * per client slot. randomTeleport first passes the cooldown gate in canUse, then samples up to 50
 * candidate tiles with getRandomTile, tests each with isSafe and, on the first hit, moves the
 * player and broadcasts the movement in teleport. Chat feedback goes through send, which drops any
 * sending failure.
 */
package com.garsarix;

import java.awt.Point;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import necesse.engine.network.packet.PacketChatMessage;
import necesse.engine.network.packet.PacketPlayerMovement;
import necesse.engine.network.server.Server;
import necesse.engine.network.server.ServerClient;
import necesse.entity.mobs.PlayerMob;
import necesse.level.maps.Level;

public class RandomTPManager {

    private static final int MIN_DISTANCE_TILES = 1000;
    private static final int MAX_DISTANCE_TILES = 5000;
    private static final long COOLDOWN = 60_000;

    /**
     * Keyed by client slot and never cleared, so a client taking over a slot inherits that slot's
     * remaining cooldown.
     */
    private final Map<Integer, Long> lastUse = new HashMap<>();
    private final Random random = new Random();

    public void send(ServerClient sc, String msg) {
        try {
            sc.getServer().network.sendPacket(new PacketChatMessage(msg), sc);
        } catch (Throwable ignored) {}
    }

    private boolean canUse(ServerClient sc) {
        long now = System.currentTimeMillis();
        long last = lastUse.getOrDefault(sc.slot, 0L);

        if (now - last < COOLDOWN) {
            // Integer division truncates: 45,500 ms after the last use, (60,000 - 45,500) / 1000
            // shows 14s.
            long sec = (COOLDOWN - (now - last)) / 1000;
            send(sc, "[TP] Wait " + sec + "s before using random teleport again.");
            return false;
        }

        // Recorded before the search runs, so an attempt that finds no safe ground still starts
        // the full cooldown.
        lastUse.put(sc.slot, now);
        return true;
    }

    public void randomTeleport(Server server, ServerClient sc) {
        if (sc == null || sc.playerMob == null) return;

        if (!canUse(sc)) return;

        PlayerMob player = sc.playerMob;
        Level level = player.getLevel();

        send(sc, "[TP] Searching for land...");

        int originTileX = player.getX() / 32;
        int originTileY = player.getY() / 32;

        for (int i = 0; i < 50; i++) {
            Point tilePos = getRandomTile(originTileX, originTileY);

            if (isSafe(level, tilePos.x, tilePos.y)) {
                teleport(server, sc, tilePos.x, tilePos.y);
                send(sc, "[TP] Teleported to safe land!");
                return;
            }
        }

        send(sc, "[TP] Could not find safe ground. Try again.");
    }

    private Point getRandomTile(int originTileX, int originTileY) {
        // nextInt(4001) yields 0..4000, so dist spans 1000..5000 inclusive; the angle covers a
        // full circle.
        int dist = MIN_DISTANCE_TILES + random.nextInt(MAX_DISTANCE_TILES - MIN_DISTANCE_TILES + 1);
        double angle = random.nextDouble() * Math.PI * 2.0;

        // Casts truncate toward zero: angle 0 and dist 1000 from tile (10, 20) gives (1010, 20).
        int x = originTileX + (int) (Math.cos(angle) * dist);
        int y = originTileY + (int) (Math.sin(angle) * dist);

        return new Point(x, y);
    }

    private boolean isSafe(Level level, int tileX, int tileY) {
        try {
            if (level.isSolidTile(tileX, tileY)) return false;
            if (level.isLiquidTile(tileX, tileY)) return false;
            if (level.isProtected(tileX, tileY)) return false;
            return true;
        } catch (Exception e) {
            // Any exception from the level queries counts as unsafe, so that candidate is skipped.
            return false;
        }
    }

    private void teleport(Server server, ServerClient sc, int tileX, int tileY) {
        try {
            // Converts to the pixel centre of the tile, 32 px per tile: tile 5 becomes 176.
            int px = tileX * 32 + 16;
            int py = tileY * 32 + 16;

            sc.playerMob.dx = 0;
            sc.playerMob.dy = 0;

            sc.playerMob.setPos(px, py, true);

            // Clients that have this player entity receive the new position through the movement
            // packet.
            server.network.sendToClientsWithEntity(new PacketPlayerMovement(sc, true), sc.playerMob);
        } catch (Throwable t) {
            send(sc, "[TP] Error teleporting.");
        }
    }
}
