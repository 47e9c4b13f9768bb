/*
 * Tests of how the mod handles tp typed in chat or run as a command: each test posts a
 * ServerChatEvent or CommandEvent on NeoForge.EVENT_BUS, and cancelling the event means the mod
 * took the line. The tests then check the player's level, position and rotation, and the exact
 * messages sent back. join rebuilds both players before every test, so moves and messages never
 * carry from one test to the next.
 */
package com.garsarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.ParseResults;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.ServerChatEvent;

class TeleportHandlerTest {
    private static final String USAGE = "Usage: /tp <x> <y> <z> or /tp <player>";
    private static final String INVALID = "Invalid coordinates. Use /tp <x> <y> <z>.";

    private final ServerLevel overworld = new ServerLevel("overworld");
    private final ServerLevel nether = new ServerLevel("nether");
    private ServerPlayer steve;
    private ServerPlayer alex;

    @BeforeAll
    static void loadMod() {
        // Built once for the whole class, not per test; every test posts on the static
        // NeoForge.EVENT_BUS and relies on this construction having run first.
        new GarsaRix(BusBuilder.builder().build());
    }

    @BeforeEach
    void join() {
        MinecraftServer server = new MinecraftServer();
        steve = new ServerPlayer(server, new GameProfile("Steve"), overworld, 0, 64, 0);
        alex = new ServerPlayer(server, new GameProfile("Alex"), nether, 10, 70, 20);
        // The constructor sets rotation to 0,0, so alex is given yaw 90 and pitch 15 here; the
        // tp-to-player test can then tell that the rotation was copied.
        alex.teleportTo(nether, 10, 70, 20, 90, 15);
        // ServerPlayer.hasPermissions(n) is permissionLevel >= n; level 2 passes the tp check, and
        // the refusal test lowers steve to 1.
        steve.permissionLevel = 2;
        alex.permissionLevel = 2;
        // getPlayerByName searches this list without regard to case, which is how "tp alex" finds
        // the profile named Alex.
        server.getPlayerList().add(steve);
        server.getPlayerList().add(alex);
    }

    private boolean chat(ServerPlayer player, String text) {
        // True means the handler cancelled the event, so the chat line is not shown to others.
        return NeoForge.EVENT_BUS.post(new ServerChatEvent(player, text)).isCanceled();
    }

    private boolean command(ServerPlayer player, String text) {
        // The command text has no leading slash, and a null player makes the source the server
        // console.
        return NeoForge.EVENT_BUS.post(new CommandEvent(new ParseResults<>(text, new CommandSourceStack(player)))).isCanceled();
    }

    private static List<String> messages(ServerPlayer player) {
        return player.messages.stream().map(Component::getString).collect(Collectors.toList());
    }

    private void assertAt(ServerPlayer player, ServerLevel level, double x, double y, double z) {
        assertSame(level, player.serverLevel());
        // The three coordinates are compared as one list, so a failure shows all of them together;
        // the comparison is exact, with no tolerance.
        assertEquals(List.of(x, y, z), List.of(player.getX(), player.getY(), player.getZ()));
    }

    @Test
    void tpToCoordinatesInChatMovesThePlayerAndHidesTheLine() {
        assertTrue(chat(steve, "tp 100 65 -30.5"));
        assertAt(steve, overworld, 100, 65, -30.5);
        // Surrounding spaces and a leading slash still count as tp.
        assertTrue(chat(steve, "  /tp 1 2 3 "));
        assertAt(steve, overworld, 1, 2, 3);
        // The numbers print in Java's double form, so 100 appears as 100.0.
        assertEquals(List.of("Teleported to 100.0 65.0 -30.5.", "Teleported to 1.0 2.0 3.0."), messages(steve));
    }

    @Test
    void coordinatesThatAreNotFiniteNumbersAreRefused() {
        // "a" does not parse at all, while NaN and Infinity do parse as doubles but are not
        // finite; all three get the same reply.
        for (String line : List.of("tp a 1 2", "tp NaN 1 2", "tp 1 Infinity 2")) {
            assertTrue(chat(steve, line));
        }
        assertAt(steve, overworld, 0, 64, 0);
        assertEquals(List.of(INVALID, INVALID, INVALID), messages(steve));
    }

    @Test
    void tpToAPlayerMovesIntoTheirLevelAndPlace() {
        assertTrue(chat(steve, "tp alex"));
        assertAt(steve, nether, 10, 70, 20);
        assertEquals(List.of(90f, 15f), List.of(steve.getYRot(), steve.getXRot()));
        // An unknown name leaves alex in place, and the reply repeats the name exactly as it was
        // typed.
        assertTrue(chat(alex, "tp Bob"));
        assertAt(alex, nether, 10, 70, 20);
        assertEquals(List.of("Teleported to Alex."), messages(steve));
        assertEquals(List.of("Player not found: Bob"), messages(alex));
    }

    @Test
    void tpWithNoOrTheWrongNumberOfWordsRepliesTheUsage() {
        // These cover no argument after tp, with or without a slash, then two and four arguments.
        for (String line : List.of("tp", "/tp", "tp 1 2", "tp 1 2 3 4")) {
            assertTrue(chat(steve, line));
        }
        assertAt(steve, overworld, 0, 64, 0);
        assertEquals(List.of(USAGE, USAGE, USAGE, USAGE), messages(steve));
    }

    @Test
    void tpAsACommandIsHandledForPlayersAndPassedOnFromTheConsole() {
        assertTrue(command(steve, "tp 5 6 7"));
        assertAt(steve, overworld, 5, 6, 7);
        // With the console as source, the event is not cancelled and the game runs its own
        // command.
        assertFalse(command(null, "tp 1 2 3"));
        assertFalse(command(steve, "gamemode creative"));
        assertAt(steve, overworld, 5, 6, 7);
        assertEquals(List.of("Teleported to 5.0 6.0 7.0."), messages(steve));
    }

    @Test
    void aPlayerBelowTheTpLevelIsRefusedInChatAndAsACommand() {
        steve.permissionLevel = 1;
        assertTrue(chat(steve, "tp 100 65 -30"));
        assertTrue(command(steve, "tp alex"));
        assertAt(steve, overworld, 0, 64, 0);
        String refused = "You do not have permission to use /tp.";
        assertEquals(List.of(refused, refused), messages(steve));
    }

    @Test
    void otherChatIsLeftAlone() {
        assertFalse(chat(steve, "hello"));
        // A word that only begins with tp, such as tpx, is not treated as tp.
        assertFalse(chat(steve, "tpx 1 2 3"));
        assertAt(steve, overworld, 0, 64, 0);
        assertTrue(steve.messages.isEmpty());
    }
}
