/*
 * Client-only entry point that lets the mod list open NeoForge's built-in configuration screen for
 * the config spec registered by MobHorde.
 */
package com.calrevio.mobhorde;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = MobHorde.MODID, dist = Dist.CLIENT)
public class MobHordeClient {
    public MobHordeClient(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }
}
