// Stand-in for NeoForge's RegisterEvent: posted by the loader on the mod bus to bind registry entries.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
}
