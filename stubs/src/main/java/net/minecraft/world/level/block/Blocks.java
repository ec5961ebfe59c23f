// Stand-in for Minecraft's Blocks: blocks are not rebuilt, a block stands as its item.
package net.minecraft.world.level.block;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class Blocks {
    public static final Item SPAWNER = Items.SPAWNER;
}
