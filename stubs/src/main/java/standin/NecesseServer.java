// Stand-in host for a Necesse server, which can't be had here: it creates the @ModEntry class named on its command
// line and calls its init(), as Necesse does, and turns typed lines into clients and their chat commands.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import necesse.engine.commands.CommandLog;
import necesse.engine.commands.CommandsManager;
import necesse.engine.commands.PermissionLevel;
import necesse.engine.modLoader.annotations.ModEntry;
import necesse.engine.network.Packet;
import necesse.engine.network.packet.PacketChatMessage;
import necesse.engine.network.server.Server;
import necesse.engine.network.server.ServerClient;
import necesse.engine.util.LevelIdentifier;

public final class NecesseServer {
    private static final String HELP = "lines: join <name> <level> <x> <y> [user|admin|owner] | move <name> <level> <x> <y>"
            + " | leave <name> | <name>: /<command> <args...> | console: /<command> <args...> | where";

    private final Server server = new Server(16);

    public static void main(String[] args) throws Exception {
        Class<?> entry = Class.forName(args[0]);
        if (!entry.isAnnotationPresent(ModEntry.class)) {
            throw new IllegalArgumentException(args[0] + " is not a @ModEntry class");
        }
        // Only init() is called; Necesse also calls each mod's postInit() once every mod has run
        // init().
        entry.getMethod("init").invoke(entry.getConstructor().newInstance());
        System.out.println("[server] " + HELP);

        NecesseServer host = new NecesseServer();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                host.handle(line.trim());
            } catch (RuntimeException e) {
                System.out.println("[server] bad line: " + e);
            }
            for (ServerClient client : host.server.getClients()) {
                if (client == null) continue;
                for (Packet packet : client.received) {
                    if (packet instanceof PacketChatMessage) {
                        System.out.println("[to " + client.getName() + "] " + ((PacketChatMessage) packet).message);
                    }
                }
                client.received.clear();
            }
        }
    }

    private void handle(String line) {
        String[] w = line.split("\\s+");
        int colon = line.indexOf(": /");
        if (w[0].equals("join") && (w.length == 5 || w.length == 6)) {
            PermissionLevel permission = w.length == 6 ? PermissionLevel.valueOf(w[5].toUpperCase()) : PermissionLevel.USER;
            ServerClient client = server.connect(w[1], permission, new LevelIdentifier(w[2]),
                    Integer.parseInt(w[3]), Integer.parseInt(w[4]));
            System.out.println("[server] " + w[1] + " joined in slot " + client.slot);
        } else if (w[0].equals("move") && w.length == 5) {
            int x = Integer.parseInt(w[3]), y = Integer.parseInt(w[4]);
            find(w[1]).changeLevel(new LevelIdentifier(w[2]), level -> new java.awt.Point(x, y), true);
        } else if (w[0].equals("leave") && w.length == 2) {
            server.disconnect(find(w[1]));
        } else if (line.equals("where")) {
            for (ServerClient c : server.getClients()) {
                if (c != null) {
                    System.out.println("[where] slot " + c.slot + " " + c.getName() + " " + c.getLevelIdentifier() + " "
                            + c.playerMob.getX() + "," + c.playerMob.getY());
                }
            }
        } else if (colon > 0) {
            String name = line.substring(0, colon);
            CommandLog log = new CommandLog();
            boolean result = CommandsManager.runServerCommand(server, name.equals("console") ? null : find(name),
                    line.substring(colon + 3), log);
            log.lines.forEach(l -> System.out.println("[log] " + l));
            System.out.println("[server] run returned " + result);
        } else {
            System.out.println("[server] " + HELP);
        }
    }

    private ServerClient find(String name) {
        for (ServerClient c : server.getClients()) {
            if (c != null && c.getName().equals(name)) return c;
        }
        throw new IllegalArgumentException("no client " + name);
    }
}
