// Stand-in for Minecraft's Attributes: an attribute is known by its id.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    public static final String MAX_HEALTH = "minecraft:max_health";
}
