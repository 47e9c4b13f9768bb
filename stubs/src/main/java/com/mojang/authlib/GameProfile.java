// Stand-in for authlib's GameProfile, which no registry here serves: a player's account name.
package com.mojang.authlib;

public class GameProfile {
    private final String name;

    /**
     * Real authlib profiles also hold a UUID. This one holds only a name.
     */
    public GameProfile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
