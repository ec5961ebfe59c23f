/*
 * Generates, at data-gen time, the mod's entity-type tag data, placing a fixed list of twelve
 * vanilla hostile mobs into the CAN_BECOME_SOURCE tag so other code can test membership instead of
 * hard-coding types.
 */
package com.calrevio.mobhorde.datagen;

import com.calrevio.mobhorde.MobHorde;
import com.calrevio.mobhorde.MobHordeTags;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.EntityTypeTagsProvider;
import net.minecraft.world.entity.EntityType;

public class MobHordeEntityTagsProvider extends EntityTypeTagsProvider {

    public MobHordeEntityTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        // The mod id is the namespace under which the tag files are written.
        super(output, registries, MobHorde.MODID);
    }

    @Override
    protected void addTags(HolderLookup.Provider registries) {
        // Each add call chains onto the same builder, appending one entry.
        tag(MobHordeTags.EntityTypes.CAN_BECOME_SOURCE)
                .add(EntityType.ZOMBIE)
                .add(EntityType.DROWNED)
                .add(EntityType.HUSK)
                .add(EntityType.SKELETON)
                .add(EntityType.WITHER_SKELETON)
                .add(EntityType.STRAY)
                .add(EntityType.BOGGED)
                .add(EntityType.PARCHED)
                .add(EntityType.ZOMBIE_VILLAGER)
                .add(EntityType.PILLAGER)
                .add(EntityType.VINDICATOR)
                .add(EntityType.PIGLIN_BRUTE);
    }
}
