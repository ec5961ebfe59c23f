/*
 * Holds the key of the entity-type tag can_become_source in the mod's namespace, which the data
 * run writes under data/<namespace>/tags/entity_type.
 */
package com.calrevio.mobhorde;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

public class MobHordeTags {
    public static class EntityTypes {
        public static final TagKey<EntityType<?>> CAN_BECOME_SOURCE = TagKey.create(Registries.ENTITY_TYPE,
                Identifier.fromNamespaceAndPath(MobHorde.MODID, "can_become_source"));
    }
}
