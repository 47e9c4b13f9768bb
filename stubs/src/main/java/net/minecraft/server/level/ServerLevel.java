// Stand-in for Minecraft's ServerLevel, which can't be had here: a dimension, known by its name.
package net.minecraft.server.level;

public class ServerLevel {
    private final String name;

    public ServerLevel(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
