// Stand-in for Necesse's CommandsManager, which can't be had here: the registered server commands, and the game's
// side of a typed command: find it by name, refuse a client below its level, else run it.
package necesse.engine.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import necesse.engine.network.server.Server;
import necesse.engine.network.server.ServerClient;

public class CommandsManager {
    private static final Map<String, ChatCommand> serverCommands = new HashMap<>();

    public static void registerServerCommand(ChatCommand command) {
        serverCommands.put(command.name, command);
    }

    /** Runs "name args..." (typed after the slash) for the client, or for the console when it is null. */
    public static boolean runServerCommand(Server server, ServerClient client, String line, CommandLog log) {
        ArrayList<String> args = new ArrayList<>(Arrays.asList(line.trim().split("\\s+")));
        ChatCommand command = serverCommands.get(args.remove(0));
        if (command == null) {
            log.add("Unknown command.");
            return false;
        }
        if (client != null && client.getPermissionLevel().getLevel() < command.permissionLevel.getLevel()) {
            log.add("You do not have permission to use /" + command.name + ".");
            return false;
        }
        return command.run(null, server, client, args, log);
    }
}
