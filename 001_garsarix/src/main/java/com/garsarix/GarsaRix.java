/*
 * Registers both teleport listeners on the NeoForge game event bus at mod construction; the mod
 * event bus parameter goes unused.
 */
package com.garsarix;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

@Mod(GarsaRix.MODID)
public class GarsaRix {
    public static final String MODID = "garsarix";

    public GarsaRix(IEventBus modEventBus) {
        NeoForge.EVENT_BUS.addListener(TeleportHandler::onServerChat);
        NeoForge.EVENT_BUS.addListener(TeleportHandler::onCommand);
    }
}
