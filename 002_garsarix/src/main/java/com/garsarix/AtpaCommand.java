/*
 * Defines the admin-only "atpa" server command, registered through register(); run accepts only
 * "tpto <player>" from a connected client and hands the player name to GarsaRix.TP.adminTpTo.
 */
package com.garsarix;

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

/**
 * Chat command "atpa" for admins; the only subcommand is "tpto", handled by GarsaRix.TP.adminTpTo.
 */
public class AtpaCommand extends ChatCommand {

    public AtpaCommand() {
        super("atpa", PermissionLevel.ADMIN);
    }

    public static void register() {
        CommandsManager.registerServerCommand(new AtpaCommand());
    }

    @Override public boolean isCheat() { return false; }
    @Override public String getUsage() { return "tpto <player>"; }
    @Override public String getAction() { return "Admin silent teleport to player"; }

    @Override
    public String getCurrentUsage(Client c, Server s, ServerClient sc, String[] args) {
        return "Usage: /atpa tpto <player>";
    }

    @Override
    public List<AutoComplete> autocomplete(Client c, Server s, ServerClient sc, String[] args) {
        return Collections.emptyList();
    }

    @Override
    public boolean run(Client client, Server server, ServerClient sc, ArrayList<String> args, CommandLog log) {
        // Console calls (no ServerClient) and too few arguments return false without sending any
        // message to the caller.
        if (sc == null || server == null) return false;
        if (args == null || args.size() < 2) return false;

        // Lowercased so "TPTO" or "TpTo" still match; the player name in args.get(1) keeps its
        // case and is passed on as typed, without being resolved to a client here.
        String sub = args.get(0).toLowerCase();
        if (!sub.equals("tpto")) return false;

        String targetName = args.get(1);
        GarsaRix.TP.adminTpTo(server, sc, targetName);
        return true;
    }
}
