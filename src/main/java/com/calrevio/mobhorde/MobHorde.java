/*
 * Mod entry point that hooks the attachment registry and the data-generation listener onto the mod
 * bus and registers the common config file.
 */
package com.calrevio.mobhorde;

import com.calrevio.mobhorde.datagen.DataGenerators;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

@Mod(MobHorde.MODID)
public class MobHorde {
    public static final String MODID = "mobhorde";
    /**
     * Renaming this file makes the game create a new file with defaults instead of reading the
     * existing one.
     */
    public static final String COMMON_CONFIG_FILE = "mobhorde-common-v2.toml";

    public MobHorde(IEventBus modEventBus, ModContainer modContainer) {
        MobHordeAttachments.ATTACHMENT_TYPES.register(modEventBus);
        modEventBus.addListener(DataGenerators::gatherData);

        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC, COMMON_CONFIG_FILE);
    }
}
