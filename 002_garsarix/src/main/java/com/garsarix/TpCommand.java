/*
 * Handles the user-level "tpa" chat command, dispatching most subcommands to the shared
 * GarsaRix.TP manager and handling the spawn ones locally. run first refuses everything but home
 * and spawn while the caller's level identifier contains the raid marker, then switches on the
 * lowercased subcommand. The spawn point lives in a key=value text file written by setspawn
 * through saveSpawn and reread by spawn through loadSpawn on every use. setspawn is limited by
 * isAdmin, which reads the permission level's text through reflection.
 */
package com.garsarix;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import necesse.engine.commands.AutoComplete;
import necesse.engine.commands.ChatCommand;
import necesse.engine.commands.CommandLog;
import necesse.engine.commands.CommandsManager;
import necesse.engine.commands.PermissionLevel;
import necesse.engine.network.client.Client;
import necesse.engine.network.server.Server;
import necesse.engine.network.server.ServerClient;
import necesse.engine.util.LevelIdentifier;

public class TpCommand extends ChatCommand {

    /**
     * Matched as a substring of the level identifier's string form, not as an exact id.
     */
    private static final String RAID_LEVEL_ID_CONTAINS = "raid-arena-evils";

    /**
     * Relative path, so it resolves against the server process's working directory.
     */
    private static final File SPAWN_FILE = new File("garsarix_spawn.txt");

    public TpCommand() {
        super("tpa", PermissionLevel.USER);
    }

    public static void register() {
        CommandsManager.registerServerCommand(new TpCommand());
    }

    @Override public boolean isCheat() { return false; }

    @Override
    public String getUsage() {
        return "<sethome|home|tpto <player>|tpaccept|tpdeny|random|spawn|setspawn>";
    }

    @Override
    public String getAction() {
        return "Teleport requests, home system, random teleport, and spawn teleport";
    }

    @Override
    public String getCurrentUsage(Client c, Server s, ServerClient sc, String[] args) {
        return "Usage: /tpa sethome | /tpa home | /tpa tpto <player> | /tpa tpaccept | /tpa tpdeny | /tpa random | /tpa spawn | /tpa setspawn";
    }

    @Override
    public List<AutoComplete> autocomplete(Client c, Server s, ServerClient sc, String[] args) {
        return Collections.emptyList();
    }

    private boolean isInRaid(ServerClient sc) {
        if (sc == null) return false;
        try {
            // A null identifier or any other failure makes this false, so the caller is treated as
            // outside a raid.
            String lvl = sc.getLevelIdentifier().toString();
            return lvl != null && lvl.contains(RAID_LEVEL_ID_CONTAINS);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Returns the connected client with exactly that name, ignoring case, or else the first whose
     * name contains the query, so "a" can match whichever matching player comes first in iteration order.
     */
    private ServerClient findClientByName(Server server, String name) {
        if (server == null || name == null) return null;
        String lower = name.toLowerCase();
        // Exact matches are searched in a full pass first: with players "Alex" then "Al", query
        // "al" picks "Al" rather than the earlier substring hit.
        for (ServerClient c : server.getClients()) {
            if (c != null && c.getName() != null && c.getName().toLowerCase().equals(lower)) return c;
        }
        for (ServerClient c : server.getClients()) {
            if (c == null) continue;
            String cn = c.getName();
            if (cn == null) continue;
            cn = cn.toLowerCase();
            if (cn.equals(lower) || cn.contains(lower)) return c;
        }
        return null;
    }

    /**
     * Goes by the text of the level's toString(), not its numeric level: only text containing
     * ADMIN or OWNER passes. The field is read only when the getter is missing, throws or returns
     * null.
     */
    private boolean isAdmin(ServerClient sc) {
        if (sc == null) return false;
        try {
            Object pl = sc.getClass().getMethod("getPermissionLevel").invoke(sc);
            if (pl != null) {
                String n = pl.toString().toUpperCase();
                return n.contains("ADMIN") || n.contains("OWNER");
            }
        } catch (Throwable ignored) {}
        try {
            Object pl = sc.getClass().getField("permissionLevel").get(sc);
            if (pl == null) return false;
            String n = pl.toString().toUpperCase();
            return n.contains("ADMIN") || n.contains("OWNER");
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Holds the player position as returned by getX()/getY() when setspawn ran, together with the
     * level identifier's string form.
     */
    private static class SpawnData {
        String levelId;
        int x;
        int y;
    }

    /**
     * Reads key=value lines with case-insensitive keys; unknown keys are skipped, a repeated key
     * keeps its last value and a missing x or y stays 0. A missing file, read error or bad number
     * returns null, as does an absent or empty level. Synchronized with saveSpawn on this command
     * instance.
     */
    private synchronized SpawnData loadSpawn() {
        if (!SPAWN_FILE.exists()) return null;

        SpawnData d = new SpawnData();
        try (BufferedReader br = new BufferedReader(new FileReader(SPAWN_FILE))) {
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;
                int eq = line.indexOf('=');
                // eq <= 0 skips lines with no '=' and lines with an empty key such as "=5".
                if (eq <= 0) continue;
                String k = line.substring(0, eq).trim();
                String v = line.substring(eq + 1).trim();
                if (k.equalsIgnoreCase("level")) d.levelId = v;
                else if (k.equalsIgnoreCase("x")) d.x = Integer.parseInt(v);
                else if (k.equalsIgnoreCase("y")) d.y = Integer.parseInt(v);
            }
        } catch (Throwable ignored) {
            return null;
        }

        if (d.levelId == null || d.levelId.isEmpty()) return null;
        return d;
    }

    private synchronized boolean saveSpawn(String levelId, int x, int y) {
        // false means overwrite: every save replaces the whole file with three lines.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(SPAWN_FILE, false))) {
            bw.write("level=" + levelId);
            bw.newLine();
            bw.write("x=" + x);
            bw.newLine();
            bw.write("y=" + y);
            bw.newLine();
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Override
    public boolean run(Client client, Server server, ServerClient sc, ArrayList<String> args, CommandLog log) {
        if (sc == null) {
            log.add("Server-only command.");
            return false;
        }

        if (args.isEmpty()) {
            GarsaRix.TP.send(sc, getCurrentUsage(client, server, sc, new String[0]));
            return false;
        }

        // The raid gate right after this runs before the switch, so inside a raid "/tpa random" or
        // "/tpa tpto" is refused there with no further checks.
        String sub = args.get(0).toLowerCase();

        // During raids only home and spawn are allowed
        if (isInRaid(sc) && !sub.equals("home") && !sub.equals("spawn")) {
            GarsaRix.TP.send(sc, "[TP] Only /tpa home and /tpa spawn are allowed during raids.");
            return false;
        }

        switch (sub) {
            case "tpto": {
                if (args.size() < 2) {
                    GarsaRix.TP.send(sc, "[TP] Usage: /tpa tpto <player>");
                    return false;
                }
                String targetName = args.get(1);
                // The lookup only serves the raid check: an unknown name is not refused here, and
                // requestTp receives the name as typed.
                ServerClient target = findClientByName(server, targetName);
                if (target != null && isInRaid(target)) {
                    GarsaRix.TP.send(sc, "[TP] You cannot teleport to a player who is in a raid.");
                    return false;
                }
                GarsaRix.TP.requestTp(server, sc, targetName);
                return true;
            }

            case "tpaccept":
                if (isInRaid(sc)) {
                    GarsaRix.TP.send(sc, "[TP] You cannot accept teleport requests during raids.");
                    return false;
                }
                GarsaRix.TP.acceptTp(server, sc);
                return true;

            case "tpdeny":
                GarsaRix.TP.denyTp(sc);
                return true;

            case "random":
                GarsaRix.TP.RTP.randomTeleport(server, sc);
                return true;

            case "sethome":
                GarsaRix.TP.setHome(server, sc);
                return true;

            case "home":
                GarsaRix.TP.goHome(server, sc);
                return true;

            case "setspawn": {
                // Uses this class's own text-based check rather than PermissionsUtil.
                if (!isAdmin(sc)) {
                    GarsaRix.TP.send(sc, "[TP] You do not have permission to use /tpa setspawn.");
                    return false;
                }
                try {
                    // Saved as the identifier's string form, which spawn later turns back into a
                    // LevelIdentifier.
                    String levelId = sc.getLevelIdentifier().toString();
                    int x = sc.playerMob.getX();
                    int y = sc.playerMob.getY();

                    if (saveSpawn(levelId, x, y)) {
                        GarsaRix.TP.send(sc, "[TP] Spawn set: " + levelId + " @ " + x + "," + y);
                        return true;
                    } else {
                        GarsaRix.TP.send(sc, "[TP] Failed to save spawn (garsarix_spawn.txt).");
                        return false;
                    }
                } catch (Throwable t) {
                    GarsaRix.TP.send(sc, "[TP] Failed to set spawn: " + t);
                    return false;
                }
            }

            case "spawn": {
                // Reloaded from disk each time, so a new setspawn or a hand edit of the file
                // applies at once.
                SpawnData d = loadSpawn();
                if (d == null) {
                    GarsaRix.TP.send(sc, "[TP] Spawn is not set. Ask admin to use /tpa setspawn.");
                    return false;
                }
                try {
                    LevelIdentifier dest = new LevelIdentifier(d.levelId);
                    // The position function ignores the level passed in and always returns the
                    // saved coordinates.
                    sc.changeLevel(dest, lvl -> new Point(d.x, d.y), true);
                    GarsaRix.TP.send(sc, "[TP] Teleporting to spawn...");
                    return true;
                } catch (Throwable t) {
                    GarsaRix.TP.send(sc, "[TP] Failed to teleport to spawn: " + t);
                    return false;
                }
            }

            default:
                // Unknown subcommands get the usage text and a false result.
                GarsaRix.TP.send(sc, getCurrentUsage(client, server, sc, new String[0]));
                return false;
        }
    }
}
