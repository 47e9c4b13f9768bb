/*
 * Keeps per-player homes and player-to-player teleport requests, and moves players on command.
 * Homes are keyed by player name, or by slot when there is no name. They are read once by the
 * constructor and rewritten in full to a semicolon-separated text file on every set. Requests are
 * keyed by the target's slot, and a per-sender cooldown limits how often they go out. Every
 * teleport zeroes the mover's velocity, then either repositions and broadcasts within the same
 * level or changes level with a spawn point at the destination.
 */
package com.garsarix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import necesse.engine.network.packet.PacketChatMessage;
import necesse.engine.network.packet.PacketPlayerMovement;
import necesse.engine.network.server.Server;
import necesse.engine.network.server.ServerClient;
import necesse.engine.util.LevelIdentifier;

public class TpManager {

    // === RandomTPManager ===
    public RandomTPManager RTP = new RandomTPManager();


    // ===== Home =====
    private static class Home {
        /**
         * The level is kept as its string form so it can be written to the homes file and parsed
         * back; x and y are the values from playerMob.getX and getY.
         */
        String levelId;
        int x, y;
        Home(String levelId, int x, int y) { this.levelId = levelId; this.x = x; this.y = y; }
    }
    
    /**
     * A relative path, so the file is resolved against the server process's working directory.
     */
    private final Path homesPath = Paths.get("tp_homes.txt");
    /**
     * One home per account key; setting a home again overwrites the previous one.
     */
    private final Map<String, Home> homes = new HashMap<>();

    // ===== TPA =====
    private static class TpRequest { int fromSlot, toSlot; String fromName; long time; TpRequest(int f,int t,String n,long tm){fromSlot=f;toSlot=t;fromName=n;time=tm;} }
    /**
     * Holds at most one request per target, so a second requester to the same target replaces the
     * first.
     */
    private final Map<Integer, TpRequest> pending = new HashMap<>();
    /**
     * Entries are only ever added or overwritten, so the cooldown follows the slot rather than the
     * player.
     */
    private final Map<Integer, Long> lastTpRequest = new HashMap<>();

    private static final long TPA_COOLDOWN_MS = 60_000;
    private static final long REQ_TIMEOUT_MS  = 120_000;

    public TpManager() {
        loadHomes();
    }

    // ===== Chat Output =====
    void send(ServerClient sc, String msg) {
        // Any failure while sending is swallowed, so a chat message never aborts the command that
        // sent it.
        try { sc.getServer().network.sendPacket(new PacketChatMessage(msg), sc); } catch (Throwable ignored) {}
    }

    private String safeName(ServerClient sc) {
        try { String n = sc.getName(); if (n!=null && !n.isEmpty()) return n; } catch (Throwable ignored) {}
        // Fallback when the name is null, empty or throws; for example, slot 3 gives Player_3.
        return "Player_" + sc.slot;
    }

    // ===== Home(Global) =====
    private String accountKey(ServerClient sc) {
        try { if (sc.getName()!=null && !sc.getName().isEmpty()) return sc.getName(); } catch (Throwable ignored) {}
        // A nameless player in slot 2 stores its home under slot_2.
        return "slot_" + sc.slot;
    }

    private void loadHomes() {
        if (!Files.exists(homesPath)) return;
        try (BufferedReader r = Files.newBufferedReader(homesPath, StandardCharsets.UTF_8)) {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                // Limit -1 keeps trailing empty fields; fields beyond the fourth are ignored.
                String[] a = line.split(";", -1);
                if (a.length < 4) continue;
                String name = a[0], level = a[1];
                int x, y;
                // Lines with non-integer coordinates are skipped instead of stopping the load.
                try { x = Integer.parseInt(a[2]); y = Integer.parseInt(a[3]); } catch (Exception ex) { continue; }
                // A later line for the same name replaces an earlier one.
                homes.put(name, new Home(level, x, y));
            }
        } catch (IOException e) {
            System.out.println("[TP] Error loading homes: " + e);
        }
    }

    private void saveHomes() {
        try (BufferedWriter w = Files.newBufferedWriter(homesPath, StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)) {
            // A header line starting with # is written, which loadHomes skips.
            w.write("# player;level;x;y\n");
            for (Map.Entry<String, Home> e : homes.entrySet()) {
                Home h = e.getValue();
                w.write(e.getKey() + ";" + h.levelId + ";" + h.x + ";" + h.y);
                w.newLine();
            }
        } catch (IOException e) {
            System.out.println("[TP] Error saving homes: " + e);
        }
    }

    public void setHome(Server server, ServerClient sc) {
        if (sc==null || sc.playerMob==null) return;
        String key = accountKey(sc);
        // Saved as text; goHome rebuilds a LevelIdentifier from this string.
        String level = sc.getLevelIdentifier().toString();
        int x = sc.playerMob.getX(), y = sc.playerMob.getY();
        homes.put(key, new Home(level, x, y));
        saveHomes();
        send(sc, "[TP] Home set!");
    }

    public void goHome(Server server, ServerClient sc) {
    if (sc == null || sc.playerMob == null) return;
    String key = accountKey(sc);
    Home h = homes.get(key);
    if (h == null) {
        send(sc, "[TP] No home set!");
        return;
    }
    try {
        // Any failure from here on, including building the identifier or changing level, is
        // reported by the catch below as a missing home level.
        LevelIdentifier destId = new LevelIdentifier(h.levelId);

        // Reset velocity before teleport
        sc.playerMob.dx = 0.0F;
        sc.playerMob.dy = 0.0F;

        if (sc.isSamePlace(destId)) {
            // Same level: move directly and broadcast the new position
            sc.playerMob.setPos(h.x, h.y, true);
            // Sends the movement to the clients that hold this player entity, so they see the jump
            // as well.
            server.network.sendToClientsWithEntity(
                new PacketPlayerMovement(sc, true),
                sc.playerMob
            );
        } else {
            // Different level: change level and spawn at the home position
            sc.changeLevel(destId, (lvl) -> new java.awt.Point(h.x, h.y), true);
        }

        send(sc, "[TP] Teleported to home.");
    } catch (Throwable t) {
        send(sc, "[TP] Home level not found.");
    }
}






    // ===== TPA（public → 本人）=====
    public void requestTp(Server server, ServerClient from, String targetNameArg) {
        if (from==null || from.playerMob==null) return;

        long now = System.currentTimeMillis();
        long last = lastTpRequest.getOrDefault(from.slot, 0L);
        // Example: with the last request at t=0 and a new one at t=45000 ms, 45000 < 60000, so the
        // player waits (60000-45000)/1000 = 15 s. A first request reads 0 as the last time and
        // passes.
        if (now - last < TPA_COOLDOWN_MS) {
            long sec = (TPA_COOLDOWN_MS - (now - last)) / 1000;
            send(from, "[TP] Wait " + sec + "s before sending another request.");
            return;
        }

        // Matching is case-insensitive and falls back to a substring match, so a partial name
        // picks the first client that contains it.
        ServerClient target = findClientByName(server, targetNameArg);
        if (target==null || target.playerMob==null) {
            send(from, "[TP] Player not found.");
            return;
        }
        if (target.slot == from.slot) {
            send(from, "[TP] Cannot send request to yourself.");
            return;
        }

        // The cooldown is stamped only after a request is stored, so failed lookups cost the
        // sender no wait.
        pending.put(target.slot, new TpRequest(from.slot, target.slot, safeName(from), now));
        lastTpRequest.put(from.slot, now);
        send(from, "[TP] Request sent to " + safeName(target));
        send(target, "[TP] " + safeName(from) + " wants to teleport to you. /tpa tpaccept or /tpa tpdeny");
    }

    public void acceptTp(Server server, ServerClient target) {
    if (target == null || target.playerMob == null) return;
    TpRequest req = pending.get(target.slot);
    if (req == null) {
        send(target, "[TP] No pending request.");
        return;
    }

    long now = System.currentTimeMillis();
    // Expiry is checked only here on accept; a request made 130 s ago gives 130000 > 120000 and is
    // dropped.
    if (now - req.time > REQ_TIMEOUT_MS) {
        pending.remove(target.slot);
        send(target, "[TP] Request expired.");
        return;
    }

    ServerClient from = server.getClient(req.fromSlot);
    // The name is compared as well, since a player who joins later may hold the requester's slot.
    if (from == null || from.playerMob == null || !safeName(from).equals(req.fromName)) {
        pending.remove(target.slot);
        send(target, "[TP] Player left the game.");
        return;
    }

    try {
        // The target's position is read at accept time, not when the request was made.
        LevelIdentifier destId = target.getLevelIdentifier();
        int x = target.playerMob.getX();
        int y = target.playerMob.getY();

        // Reset velocity
        from.playerMob.dx = 0.0F;
        from.playerMob.dy = 0.0F;

        if (from.isSamePlace(destId)) {
            from.playerMob.setPos(x, y, true);
            server.network.sendToClientsWithEntity(
                new PacketPlayerMovement(from, true),
                from.playerMob
            );
        } else {
            // Cross-level: change level and spawn at the target position
            from.changeLevel(destId, (lvl) -> new java.awt.Point(x, y), true);
        }

        send(from, "[TP] Teleported to " + safeName(target));
        send(target, "[TP] Request accepted.");
    } finally {
        pending.remove(target.slot);
    }
}


    public void denyTp(ServerClient target) {
        if (target==null) return;
        // remove both reads and clears the request; the requester gets no message about the
        // denial.
        TpRequest req = pending.remove(target.slot);
        if (req==null) { send(target, "[TP] No pending request."); return; }
        send(target, "[TP] Request denied.");
    }

    // ===== /atpa <player>  自分がそのプレイヤーのもとへTP =====
    public void adminTpTo(Server server, ServerClient admin, String targetNameArg) {
        // Every invalid case returns silently, with no chat reply to the admin.
        if (server == null || admin == null || admin.playerMob == null) return;
        if (targetNameArg == null || targetNameArg.trim().isEmpty()) return;

        ServerClient target = findClientByName(server, targetNameArg);
        if (target == null || target.playerMob == null) {
            return; // プレイヤーが見つからない場合は静かに無視
        }
        if (target.slot == admin.slot) return; // 自分には何もしない

        try {
           LevelIdentifier destId = target.getLevelIdentifier();
            int x = target.playerMob.getX();
            int y = target.playerMob.getY();

            // Reset velocity
            admin.playerMob.dx = 0.0F;
            admin.playerMob.dy = 0.0F;

            if (admin.isSamePlace(destId)) {
                admin.playerMob.setPos(x, y, true);
                server.network.sendToClientsWithEntity(
                    new PacketPlayerMovement(admin, true),
                    admin.playerMob
                );
            } else {
                // Unlike acceptTp, no confirmation is sent, and any failure is swallowed.
                admin.changeLevel(destId, (lvl) -> new java.awt.Point(x, y), true);
            }
        } catch (Throwable ignored) {}
    }

    // ===== Utils =====
    private ServerClient findClientByName(Server server, String name) {
        // A null name throws here; the root locale keeps case folding independent of the server's
        // default locale.
        String lower = name.toLowerCase(Locale.ROOT);
        // An exact name wins; otherwise the first client in iteration order whose name contains it.
        for (ServerClient c : server.getClients()) {
            if (c!=null && safeName(c).toLowerCase(Locale.ROOT).equals(lower)) return c;
        }
        // Second pass: the argument ali matches Alice or Kalib, whichever getClients yields first.
        for (ServerClient c : server.getClients()) {
            if (c==null) continue;
            String cn = safeName(c).toLowerCase(Locale.ROOT);
            if (cn.equals(lower) || cn.contains(lower)) return c;
        }
        return null;
    }
}
