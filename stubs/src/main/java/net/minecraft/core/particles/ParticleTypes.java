// Stand-in for Minecraft's particle types: particles are only counted.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final String SMOKE = "minecraft:smoke";
    public static final String FLAME = "minecraft:flame";
}
