// Stand-in for Pixelmon's main class: its event bus, made anew by the loader at each boot.
package com.pixelmonmod.pixelmon;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class Pixelmon {
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();

    private Pixelmon() {
    }
}
