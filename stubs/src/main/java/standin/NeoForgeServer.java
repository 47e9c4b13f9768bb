// Stand-in host for a NeoForge Minecraft server, which can't be had here: it creates the @Mod class named on
// its command line with a mod bus, as NeoForge does, and turns typed lines into the game's chat and command events.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.ParseResults;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.ServerChatEvent;

public final class NeoForgeServer {
    private static final String HELP = "lines: join <name> <level> <x> <y> <z> [op] | <name>: <text> | console: /<command> | where";

    private final MinecraftServer server = new MinecraftServer();
    private final Map<String, ServerLevel> levels = new HashMap<>();

    public static void main(String[] args) throws Exception {
        Class<?> entry = Class.forName(args[0]);
        if (!entry.isAnnotationPresent(Mod.class)) {
            throw new IllegalArgumentException(args[0] + " is not a @Mod class");
        }
        // Only a constructor taking just an IEventBus is tried, with a plain new bus; NeoForge
        // also accepts constructors taking a ModContainer or Dist.
        entry.getConstructor(IEventBus.class).newInstance(BusBuilder.builder().build());
        System.out.println("[server] mod " + entry.getAnnotation(Mod.class).value() + " loaded; " + HELP);

        NeoForgeServer host = new NeoForgeServer();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                host.handle(line.trim());
            } catch (RuntimeException e) {
                System.out.println("[server] bad line: " + e.getMessage());
            }
            for (ServerPlayer player : host.server.getPlayerList().getPlayers()) {
                for (Component message : player.messages) {
                    System.out.println("[to " + player.getGameProfile().getName() + "] " + message.getString());
                }
                player.messages.clear();
            }
        }
    }

    private void handle(String line) {
        String[] words = line.split("\\s+");
        int colon = line.indexOf(": ");
        if (words[0].equals("join") && (words.length == 6 || words.length == 7 && words[6].equals("op"))) {
            ServerLevel level = levels.computeIfAbsent(words[2], ServerLevel::new);
            ServerPlayer player = new ServerPlayer(server, new GameProfile(words[1]), level,
                    Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]));
            // An operator gets level 4, the game's default for ops.
            player.permissionLevel = words.length == 7 ? 4 : 0;
            server.getPlayerList().add(player);
        } else if (line.equals("where")) {
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                System.out.println("[where] " + p.getGameProfile().getName() + " " + p.serverLevel() + " " + p.getX() + " "
                        + p.getY() + " " + p.getZ() + " rot " + p.getYRot() + " " + p.getXRot());
            }
        } else if (colon > 0) {
            String name = line.substring(0, colon);
            String text = line.substring(colon + 2).trim();
            ServerPlayer player = name.equals("console") ? null : server.getPlayerList().getPlayerByName(name);
            if (player == null && !name.equals("console")) {
                throw new IllegalArgumentException("no player " + name);
            }
            if (text.startsWith("/")) {
                CommandEvent event = new CommandEvent(new ParseResults<>(text.substring(1), new CommandSourceStack(player)));
                if (!NeoForge.EVENT_BUS.post(event).isCanceled()) {
                    // An uncancelled command is only printed here; the game would execute it.
                    System.out.println("[server] command passed on to the game: " + text);
                }
            } else if (player != null) {
                if (!NeoForge.EVENT_BUS.post(new ServerChatEvent(player, text)).isCanceled()) {
                    System.out.println("<" + name + "> " + text);
                }
            }
        } else {
            System.out.println("[server] " + HELP);
        }
    }
}
