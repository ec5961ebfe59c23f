// Stand-in for Minecraft's MobEffects: an effect is known by its id.
package net.minecraft.world.effect;

public class MobEffects {
    public static final String WEAKNESS = "minecraft:weakness";
    public static final String SLOWNESS = "minecraft:slowness";
    public static final String GLOWING = "minecraft:glowing";
}
