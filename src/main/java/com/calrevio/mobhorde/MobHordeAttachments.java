/*
 * Registers two per-entity data attachments. One marks a mob as a source monster and holds its
 * spawning state; the other marks a mob as a summoned child and holds its lineage. Each attachment
 * has a default factory for entities that lack the data and a map codec so the data is saved with
 * the entity. Both codecs fill omitted optional fields with defaults, so saved data missing those
 * fields still loads, and the child record always stores its ancestor set as an unmodifiable copy.
 */
package com.calrevio.mobhorde;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.UUIDUtil;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class MobHordeAttachments {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES = DeferredRegister
            .create(NeoForgeRegistries.ATTACHMENT_TYPES, MobHorde.MODID);

    /**
     * The registered types resolve only after ATTACHMENT_TYPES is registered on the mod bus, which
     * the MobHorde constructor does.
     */
    public static final Supplier<AttachmentType<SourceData>> SOURCE_DATA = ATTACHMENT_TYPES.register("source_data",
            () -> AttachmentType.builder(SourceData::createDefault)
                    .serialize(SourceData.CODEC)
                    .build());

    public static final Supplier<AttachmentType<ChildData>> CHILD_DATA = ATTACHMENT_TYPES.register("child_data",
            () -> AttachmentType.builder(ChildData::createDefault)
                    .serialize(ChildData.CODEC)
                    .build());

    public record SourceData(
            boolean isSource,
            int spawnCooldown,
            int spawnedSourceCount,
            boolean hasCompletedFirstWave,
            boolean hasEverActivated,
            long unactivatedDespawnGameTime) {
        /**
         * Only is_source is required when decoding; every other field falls back to its default
         * when absent.
         */
        public static final MapCodec<SourceData> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.BOOL.fieldOf("is_source").forGetter(SourceData::isSource),
                Codec.INT.optionalFieldOf("spawn_cooldown", 0).forGetter(SourceData::spawnCooldown),
                Codec.INT.optionalFieldOf("spawned_source_count", 0).forGetter(SourceData::spawnedSourceCount),
                Codec.BOOL.optionalFieldOf("has_completed_first_wave", false)
                        .forGetter(SourceData::hasCompletedFirstWave),
                Codec.BOOL.optionalFieldOf("has_ever_activated", true).forGetter(SourceData::hasEverActivated),
                Codec.LONG.optionalFieldOf("unactivated_despawn_game_time", 0L)
                        .forGetter(SourceData::unactivatedDespawnGameTime))
                .apply(instance, SourceData::new));

        public static SourceData createDefault() {
            return new SourceData(false, 0, 0, false, false, 0L);
        }
    }

    public record ChildData(boolean isChild, Optional<UUID> motherUUID, boolean isHardModeChild,
            Set<UUID> ancestorUUIDs) {
        public static final MapCodec<ChildData> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.BOOL.fieldOf("is_child").forGetter(ChildData::isChild),
                UUIDUtil.CODEC.optionalFieldOf("mother_uuid").forGetter(ChildData::motherUUID),
                Codec.BOOL.fieldOf("is_hard_mode_child").forGetter(ChildData::isHardModeChild),
                UUIDUtil.CODEC_SET.optionalFieldOf("ancestor_uuids", Set.of()).forGetter(ChildData::ancestorUUIDs))
                .apply(instance, (isChild, motherUUID, isHardModeChild,
                        ancestors) -> new ChildData(isChild, motherUUID, isHardModeChild, ancestors)));

        /**
         * Set.copyOf makes an unmodifiable copy, so later changes to the caller's set cannot reach
         * the record; it throws on a null set or a null element.
         */
        public ChildData {
            ancestorUUIDs = Set.copyOf(ancestorUUIDs);
        }

        /**
         * Shorthand for a child with no recorded ancestors.
         */
        public ChildData(boolean isChild, Optional<UUID> motherUUID, boolean isHardModeChild) {
            this(isChild, motherUUID, isHardModeChild, Set.of());
        }

        public static ChildData createDefault() {
            return new ChildData(false, Optional.empty(), false, Set.of());
        }
    }
}
