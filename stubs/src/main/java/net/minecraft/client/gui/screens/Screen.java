// Stand-in for Minecraft's Screen: nothing is rendered.
package net.minecraft.client.gui.screens;

public class Screen {
}
