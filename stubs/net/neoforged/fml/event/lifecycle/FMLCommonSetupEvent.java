// Stand-in for NeoForge's common setup event, posted on the mod bus after mods are built.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
}
