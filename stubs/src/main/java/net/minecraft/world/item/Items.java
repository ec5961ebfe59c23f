// Stand-in for Minecraft's Items: the ones the mod and the stand-in's mobs use.
package net.minecraft.world.item;

public class Items {
    public static final Item SPAWNER = new Item("minecraft:spawner");
    public static final Item BOW = new Item("minecraft:bow");
    public static final Item STONE_SWORD = new Item("minecraft:stone_sword");
    public static final Item IRON_AXE = new Item("minecraft:iron_axe");
    public static final Item GOLDEN_AXE = new Item("minecraft:golden_axe");
    public static final Item CROSSBOW = new Item("minecraft:crossbow");
}
