// Stand-in for NeoForge's ConfigurationScreen: lists each entry of the mod's configs as "path = value".
package net.neoforged.neoforge.client.gui;

import java.util.stream.Collectors;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

public class ConfigurationScreen extends Screen {
    private final ModContainer mod;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        this.mod = mod;
    }

    @Override
    public String toString() {
        return mod.configs.stream().flatMap(config -> config.spec().values.stream())
                .map(value -> String.join(".", value.path) + " = " + value.get()).collect(Collectors.joining("\n"));
    }
}
