/*
 * Tests of the tpa and atpa server commands, each run through CommandsManager.runServerCommand on
 * a Server with eight slots and three connected clients. Every test starts from deleted home and
 * spawn files and a freshly initialised GarsaRix, so no saved state carries over. The tests read
 * results in three places: chat packets a client received, the CommandLog from the most recent
 * run, and the client's level and pixel position.
 */
package com.garsarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import necesse.engine.commands.CommandLog;
import necesse.engine.commands.CommandsManager;
import necesse.engine.commands.PermissionLevel;
import necesse.engine.network.packet.PacketChatMessage;
import necesse.engine.network.packet.PacketPlayerMovement;
import necesse.engine.network.server.Server;
import necesse.engine.network.server.ServerClient;
import necesse.engine.util.LevelIdentifier;
import necesse.level.maps.Level;

class TpaCommandTest {
    private static final LevelIdentifier SURFACE = new LevelIdentifier("surface");
    private static final LevelIdentifier CAVE = new LevelIdentifier("cave");
    private static final LevelIdentifier RAID = new LevelIdentifier("raid-arena-evils-2");
    private static final String USAGE = "Usage: /tpa sethome | /tpa home | /tpa tpto <player> | /tpa tpaccept | /tpa tpdeny"
            + " | /tpa random | /tpa spawn | /tpa setspawn";

    private Server server;
    private ServerClient alice, bob, admin;
    private CommandLog log;

    @BeforeEach
    void startServer() {
        // The files are deleted before init so a home or spawn saved by an earlier test is not
        // there when the mod starts.
        new File("tp_homes.txt").delete();
        new File("garsarix_spawn.txt").delete();
        // CommandsManager keeps commands in a static map keyed by name, so registering the same
        // name again replaces the old entry instead of adding a second one.
        new GarsaRix().init();
        // connect fills the first free slot: alice takes 0, bob 1 and admin 2.
        server = new Server(8);
        alice = server.connect("Alice", PermissionLevel.USER, SURFACE, 320, 640);
        bob = server.connect("Bob", PermissionLevel.USER, CAVE, 96, 96);
        admin = server.connect("Admin", PermissionLevel.ADMIN, SURFACE, 0, 0);
    }

    private boolean run(ServerClient client, String line) {
        // A new log for each run means log.lines holds only the lines from the most recent
        // command.
        log = new CommandLog();
        // Returns false when the command is unknown or the client's level is too low; otherwise it
        // returns what the command's run returns.
        return CommandsManager.runServerCommand(server, client, line, log);
    }

    /** The chat messages the client got since the last call; a fresh 60 s cooldown may show as 59 s left. */
    private static List<String> chat(ServerClient client) {
        // Only chat packets are kept; movement packets sit in the same list and are dropped here.
        List<String> messages = client.received.stream().filter(p -> p instanceof PacketChatMessage)
                .map(p -> ((PacketChatMessage) p).message.replaceAll("Wait 59s", "Wait 60s")).collect(Collectors.toList());
        // Clearing the list means the next call sees only what arrived after this one.
        client.received.clear();
        return messages;
    }

    private static void assertAt(ServerClient client, LevelIdentifier level, int x, int y) {
        // Level and position are joined into one string, so a failure shows both; the positions
        // are the mob's pixel coordinates truncated to int.
        assertEquals(level + " " + x + "," + y,
                client.getLevelIdentifier() + " " + client.playerMob.getX() + "," + client.playerMob.getY());
    }

    private static void move(ServerClient client, LevelIdentifier level, int x, int y) {
        // This moves the player directly, without going through any command, so tests can place
        // players freely.
        client.changeLevel(level, l -> new java.awt.Point(x, y), true);
    }

    @Test
    void homeTakesThePlayerBackOnTheSameLevelFromAnotherAndAfterARestart() {
        assertTrue(run(alice, "tpa sethome"));
        move(alice, SURFACE, 5000, 5000);
        run(alice, "tpa home");
        assertAt(alice, SURFACE, 320, 640);
        // Movement packets go to every client on the mover's level; admin is also on SURFACE, so
        // it must have been told of alice's new position.
        assertTrue(admin.received.stream().anyMatch(p -> p instanceof PacketPlayerMovement
                && ((PacketPlayerMovement) p).x == 320 && ((PacketPlayerMovement) p).y == 640));
        move(alice, CAVE, 0, 0);
        // A fresh init with the file still on disk acts as a restart, and home still works
        // afterwards.
        new GarsaRix().init();
        run(alice, "tpa home");
        assertAt(alice, SURFACE, 320, 640);
        assertEquals(List.of("[TP] Home set!", "[TP] Teleported to home.", "[TP] Teleported to home."), chat(alice));
        run(bob, "tpa home");
        assertEquals(List.of("[TP] No home set!"), chat(bob));
    }

    @Test
    void tptoSendsOneRequestAMinuteToAnotherPlayerFoundByPartOfTheName() {
        // The order matters: nobody matches first, then "LIC" matches alice's own name by part and
        // in any case, then "bO" finds Bob. None of the failed tries starts the cooldown, so the
        // request to Bob goes through, and only the later request to Admin is refused.
        run(alice, "tpa tpto nobody");
        run(alice, "tpa tpto LIC");
        assertTrue(run(alice, "tpa tpto bO"));
        run(alice, "tpa tpto Admin");
        assertEquals(List.of("[TP] Player not found.", "[TP] Cannot send request to yourself.", "[TP] Request sent to Bob",
                "[TP] Wait 60s before sending another request."), chat(alice));
        assertEquals(List.of("[TP] Alice wants to teleport to you. /tpa tpaccept or /tpa tpdeny"), chat(bob));
        assertEquals(List.of(), chat(admin));
    }

    @Test
    void tpacceptMovesTheRequesterAcrossLevelsAndTpdenyDropsTheRequest() {
        run(alice, "tpa tpto bob");
        assertTrue(run(bob, "tpa tpaccept"));
        assertAt(alice, CAVE, 96, 96);
        // The request was used up by the first accept, so this reply goes to Bob as "No pending
        // request." and nothing reaches alice.
        run(bob, "tpa tpaccept");
        assertEquals(List.of("[TP] Request sent to Bob", "[TP] Teleported to Bob"), chat(alice));
        run(admin, "tpa tpto bob");
        run(bob, "tpa tpdeny");
        run(bob, "tpa tpaccept");
        run(bob, "tpa tpdeny");
        assertAt(admin, SURFACE, 0, 0);
        assertEquals(List.of("[TP] Alice wants to teleport to you. /tpa tpaccept or /tpa tpdeny", "[TP] Request accepted.",
                "[TP] No pending request.", "[TP] Admin wants to teleport to you. /tpa tpaccept or /tpa tpdeny",
                "[TP] Request denied.", "[TP] No pending request.", "[TP] No pending request."), chat(bob));
    }

    @Test
    void randomGoesToSafeGround1000To5000TilesAwayOnceAMinute() {
        assertTrue(run(alice, "tpa random"));
        // The distance is measured in pixels and divided by 32 to get tiles; the range 998 to 5001
        // leaves a little slack around the 1000 to 5000 tiles the name describes.
        double tiles = Math.hypot(alice.playerMob.getX() - 320, alice.playerMob.getY() - 640) / 32;
        assertTrue(tiles >= 998 && tiles <= 5001, "moved " + tiles + " tiles");
        assertEquals(SURFACE, alice.getLevelIdentifier());
        run(alice, "tpa random");
        assertEquals(List.of("[TP] Searching for land...", "[TP] Teleported to safe land!",
                "[TP] Wait 60s before using random teleport again."), chat(alice));
    }

    @Test
    void randomFindsNoSafeGroundInWaterWallsOrProtectedLand() {
        Level level = server.getLevel(CAVE);
        // Level gives every tile the same kind, so water, wall or protected ground leaves no safe
        // tile anywhere, and bob must stay where he is.
        for (Level.Tile ground : List.of(Level.Tile.WATER, Level.Tile.WALL, Level.Tile.PROTECTED)) {
            level.ground = ground;
            // A fresh init before each pass keeps the earlier attempt from affecting this one.
            new GarsaRix().init();
            run(bob, "tpa random");
            assertAt(bob, CAVE, 96, 96);
            assertEquals(List.of("[TP] Searching for land...", "[TP] Could not find safe ground. Try again."), chat(bob));
        }
    }

    @Test
    void onlyAdminsAndOwnersSetTheSpawnThatAnyPlayerGoesTo() {
        run(alice, "tpa spawn");
        // The refusal is sent as a chat message to alice, and the command returns false.
        assertFalse(run(alice, "tpa setspawn"));
        assertTrue(run(admin, "tpa setspawn"));
        // The owner sets the spawn after admin did, so alice's spawn ends up at cave 64,32.
        ServerClient owner = server.connect("Owner", PermissionLevel.OWNER, CAVE, 64, 32);
        assertTrue(run(owner, "tpa setspawn"));
        assertTrue(run(alice, "tpa spawn"));
        assertAt(alice, CAVE, 64, 32);
        assertTrue(new File("garsarix_spawn.txt").exists());
        assertEquals(List.of("[TP] Spawn is not set. Ask admin to use /tpa setspawn.",
                "[TP] You do not have permission to use /tpa setspawn.", "[TP] Teleporting to spawn..."), chat(alice));
        assertEquals(List.of("[TP] Spawn set: cave @ 64,32"), chat(owner));
    }

    @Test
    void inARaidOnlyHomeAndSpawnRunAndNobodyJoinsARaider() {
        run(bob, "tpa sethome");
        run(alice, "tpa tpto bob");
        // Being on the raid level is what triggers the restrictions below; home then takes bob
        // back to CAVE.
        move(bob, RAID, 10, 10);
        assertFalse(run(bob, "tpa tpaccept"));
        assertFalse(run(bob, "tpa random"));
        assertTrue(run(bob, "tpa home"));
        assertAt(bob, CAVE, 96, 96);
        move(bob, RAID, 10, 10);
        // Refused because bob is in a raid, so admin gets the reply and stays on SURFACE.
        assertFalse(run(admin, "tpa tpto bob"));
        assertAt(alice, SURFACE, 320, 640);
        String raidOnly = "[TP] Only /tpa home and /tpa spawn are allowed during raids.";
        assertEquals(List.of("[TP] Home set!", "[TP] Alice wants to teleport to you. /tpa tpaccept or /tpa tpdeny",
                raidOnly, raidOnly, "[TP] Teleported to home."), chat(bob));
        assertEquals(List.of("[TP] You cannot teleport to a player who is in a raid."), chat(admin));
    }

    @Test
    void atpaTakesAnAdminSilentlyToAPlayerAndRefusesUsers() {
        // The subcommand is matched in any case, and the admin is moved without any chat message
        // being sent.
        assertTrue(run(admin, "atpa TPTO bob"));
        assertAt(admin, CAVE, 96, 96);
        // With no player name given, the command fails.
        assertFalse(run(admin, "atpa tpto"));
        // The log text is the permission refusal from runServerCommand's own level check, so atpa
        // is registered above USER.
        assertFalse(run(alice, "atpa tpto bob"));
        assertEquals(List.of("You do not have permission to use /atpa."), log.lines);
        assertAt(alice, SURFACE, 320, 640);
        assertEquals(List.of(), chat(admin));
    }

    @Test
    void tpaWithoutAKnownSubcommandRepliesTheUsageAndTheConsoleIsRefused() {
        assertFalse(run(alice, "tpa"));
        assertFalse(run(alice, "tpa fly"));
        assertEquals(List.of(USAGE, USAGE), chat(alice));
        // runServerCommand skips the level check when the client is null, so the "Server-only
        // command." refusal comes from tpa itself.
        assertFalse(run(null, "tpa home"));
        assertEquals(List.of("Server-only command."), log.lines);
    }

    @Test
    void permissionsAnswerFromTheClientsLevel() {
        ServerClient owner = server.connect("Owner", PermissionLevel.OWNER, CAVE, 0, 0);
        assertTrue(PermissionsUtil.hasAtLeast(alice, PermissionLevel.USER));
        assertFalse(PermissionsUtil.hasAtLeast(alice, PermissionLevel.ADMIN));
        assertTrue(PermissionsUtil.hasAtLeast(owner, PermissionLevel.ADMIN));
        assertFalse(PermissionsUtil.hasAtLeast(admin, PermissionLevel.OWNER));
        // A null client has no level at all, and counts as below even USER.
        assertFalse(PermissionsUtil.hasAtLeast(null, PermissionLevel.USER));
        assertTrue(PermissionsUtil.isAdminOrOwner(admin));
        assertTrue(PermissionsUtil.isAdminOrOwner(owner));
        assertFalse(PermissionsUtil.isAdminOrOwner(alice));
    }
}
