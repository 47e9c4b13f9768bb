/*
 * Intercepts tp input arriving as chat or as a command and carries out the teleport itself. Each
 * listener extracts the argument text with getArguments, cancels the event, and hands the player
 * and arguments to handleTeleport. handleTeleport checks permission, then chooses a coordinate or
 * a player teleport by argument count. No state is kept between calls, and all feedback goes to
 * the player as system messages.
 */
package com.garsarix;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.ServerChatEvent;

public class TeleportHandler {
    private static final String COMMAND = "/tp";
    private static final String COMMAND_WITHOUT_SLASH = "tp";
    // The level that Minecraft's own /tp asks of a player.
    private static final int PERMISSION_LEVEL = 2;

    public static void onServerChat(ServerChatEvent event) {
        String arguments = getArguments(event.getRawText());
        if (arguments == null) {
            return;
        }

        // Cancelling stops the line from being broadcast as chat; it happens before the permission
        // check, so a denied tp is swallowed too.
        event.setCanceled(true);
        handleTeleport(event.getPlayer(), arguments);
    }

    public static void onCommand(CommandEvent event) {
        String arguments = getArguments(event.getParseResults().getReader().getString());
        if (arguments == null) {
            return;
        }

        CommandSourceStack source = event.getParseResults().getContext().getSource();
        ServerPlayer player = source.getPlayer();
        // Sources without a player, such as the server console, return null here; the event stays
        // uncancelled so the command runs as usual.
        if (player == null) {
            return;
        }

        event.setCanceled(true);
        handleTeleport(player, arguments);
    }

    // Returns the text after the tp command, or null if the text is not a tp command.
    private static String getArguments(String rawText) {
        String message = rawText.trim();
        if (message.equals(COMMAND) || message.equals(COMMAND_WITHOUT_SLASH)) {
            return "";
        }
        // The trailing space demands a word break, so "/tpa 1" returns null while "/tp 1 2 3"
        // yields "1 2 3".
        if (message.startsWith(COMMAND + " ")) {
            return message.substring(COMMAND.length()).trim();
        }
        if (message.startsWith(COMMAND_WITHOUT_SLASH + " ")) {
            return message.substring(COMMAND_WITHOUT_SLASH.length()).trim();
        }
        return null;
    }

    private static void handleTeleport(ServerPlayer player, String arguments) {
        if (!player.hasPermissions(PERMISSION_LEVEL)) {
            player.sendSystemMessage(Component.literal("You do not have permission to use /tp."));
            return;
        }

        if (arguments.isBlank()) {
            sendUsage(player);
            return;
        }

        // getArguments already trimmed the text, so no empty leading element appears; "10 64 -5"
        // splits into three parts.
        String[] parts = arguments.split("\\s+");
        if (parts.length == 3) {
            teleportToPosition(player, parts);
            return;
        }

        if (parts.length == 1) {
            teleportToPlayer(player, parts[0]);
            return;
        }

        sendUsage(player);
    }

    private static void teleportToPosition(ServerPlayer player, String[] parts) {
        try {
            double x = Double.parseDouble(parts[0]);
            double y = Double.parseDouble(parts[1]);
            double z = Double.parseDouble(parts[2]);
            // parseDouble accepts "NaN" and "Infinity", which this rejects; relative forms like
            // "~" fail to parse and reach the catch below.
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
                player.sendSystemMessage(Component.literal("Invalid coordinates. Use /tp <x> <y> <z>."));
                return;
            }
            // The player's own yaw and pitch are passed so facing is unchanged, and the player
            // stays in the current dimension.
            player.teleportTo(player.serverLevel(), x, y, z, player.getYRot(), player.getXRot());
            player.sendSystemMessage(Component.literal("Teleported to " + x + " " + y + " " + z + "."));
        } catch (NumberFormatException exception) {
            player.sendSystemMessage(Component.literal("Invalid coordinates. Use /tp <x> <y> <z>."));
        }
    }

    private static void teleportToPlayer(ServerPlayer player, String targetName) {
        ServerPlayer target = player.getServer().getPlayerList().getPlayerByName(targetName);
        if (target == null) {
            player.sendSystemMessage(Component.literal("Player not found: " + targetName));
            return;
        }

        // Using the target's level lets this move the player across dimensions, and the target's
        // facing is copied too.
        player.teleportTo(target.serverLevel(), target.getX(), target.getY(), target.getZ(),
                target.getYRot(), target.getXRot());
        player.sendSystemMessage(Component.literal("Teleported to " + target.getGameProfile().getName() + "."));
    }

    private static void sendUsage(ServerPlayer player) {
        player.sendSystemMessage(Component.literal("Usage: /tp <x> <y> <z> or /tp <player>"));
    }
}
