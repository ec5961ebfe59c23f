/*
 * Turns some mobs into spawner-headed sources that release waves of copies of themselves, called
 * children, near survival players, and stops members of one lineage from fighting each other.
 * onFinalizeSpawn only marks a candidate with persistent NBT flags, and onEntityJoin converts
 * marked mobs through makeSource. From then on onEntityTick drives each source's activation,
 * cooldown and waves through spawnChildren, while children follow their mother's target and drop
 * hostility toward relatives. Source state lives in the SOURCE_DATA attachment and lineage in
 * CHILD_DATA; the target, damage, drop and experience handlers all read that lineage.
 */
package com.calrevio.mobhorde;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = MobHorde.MODID)
public class MobHordeEvents {
    /**
     * Boolean key in the mob's persistent data; when it is true, a mob of an eligible type becomes
     * a source whatever the natural chance.
     */
    private static final String COMMAND_SOURCE_NBT_KEY = "mobhorde";
    /**
     * Set by markPendingSource and removed by makeSource, so one mob is converted at most once
     * through the pending path.
     */
    private static final String PENDING_SOURCE_NBT_KEY = "mobhorde_pending_source";
    /**
     * Carries the despawn exemption decided at spawn time until makeSource turns it into a
     * deadline.
     */
    private static final String PENDING_UNACTIVATED_DESPAWN_EXEMPT_NBT_KEY =
            "mobhorde_pending_unactivated_despawn_exempt";
    /**
     * A fixed modifier id lets addOrReplacePermanentModifier swap the health boost rather than
     * stack a second one.
     */
    private static final Identifier SOURCE_HEALTH_MODIFIER_ID = Identifier.fromNamespaceAndPath(
            MobHorde.MODID,
            "source_health_multiplier"
    );
    private static final double CHILD_SPAWN_VERTICAL_OFFSET = 0.5;
    /**
     * Short delay before an initial source's first wave; nested sources draw a random cooldown
     * instead.
     */
    private static final int INITIAL_SOURCE_FIRST_SPAWN_COOLDOWN_TICKS = 40;
    /**
     * Together with the maximum, bounds getRandomCooldown to 100–200 ticks inclusive.
     */
    private static final int MIN_SPAWN_COOLDOWN_TICKS = 100;
    private static final int MAX_SPAWN_COOLDOWN_TICKS = 200;
    /**
     * How long a source that no player has yet activated survives before onEntityTick discards it.
     */
    private static final int UNACTIVATED_SOURCE_LIFETIME_TICKS = 1200;
    /**
     * Game time can never reach this value, so a source given this deadline is never discarded for
     * lack of activation.
     */
    private static final long NO_UNACTIVATED_DESPAWN_DEADLINE = Long.MAX_VALUE;

    /**
     * Decides on the server whether a freshly finalized mob should become a source; it only marks
     * the mob, and onEntityJoin does the conversion.
     */
    @SubscribeEvent
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        // Sécurité : On s'assure que l'on est dans le contexte de la logique du serveur.
        if (event.getLevel().isClientSide()) return;

        Mob mob = event.getEntity();
        MobHordeAttachments.ChildData childData = mob.getData(MobHordeAttachments.CHILD_DATA);
        // Children spawned by sources get their child data before finalizeSpawn runs, so they
        // return here and are never rolled as new sources.
        if (childData.isChild()) return;

        // Gestion des commandes /summon
        if (BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(mob.getType()).is(MobHordeTags.EntityTypes.CAN_BECOME_SOURCE)) {
            // Command-flagged mobs skip the random roll entirely.
            if (isCommandSource(mob)) {
                markPendingSource(mob, isSpecialEventSpawn(mob, event.getSpawnType()));
                return;
            }

            // Gestion des spawns naturels
            String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString();
            // The chance comes from config per entity id and world difficulty.
            double chance = Config.getNaturalSourceChance(entityId, mob.level().getDifficulty());

            // nextDouble is in [0, 1), so a chance of 0.05 marks about one spawn in twenty, 0
            // never marks and 1 or more always marks.
            if (mob.level().getRandom().nextDouble() < chance) {
                markPendingSource(mob, isSpecialEventSpawn(mob, event.getSpawnType()));
            }
        }
    }

    /**
     * Conversion of an initial source: no health cap, and the despawn exemption is taken from the
     * pending flag before makeSource clears it.
     */
    private static void makeSource(Mob mob) {
        makeSource(mob, Double.POSITIVE_INFINITY, true, isPendingUnactivatedDespawnExempt(mob));
    }

    /**
     * Conversion of a nested source made from a child: health is capped, and it always gets an
     * activation deadline.
     */
    private static void makeSource(Mob mob, double healthCap) {
        makeSource(mob, healthCap, false, false);
    }

    /**
     * Shared conversion: clears pending flags, boosts health, writes fresh source state and puts
     * on the spawner head and effects.
     */
    private static void makeSource(
            Mob mob,
            double healthCap,
            boolean initialSource,
            boolean unactivatedDespawnExempt
    ) {
        // Removing the pending flags keeps onEntityJoin from converting the mob again, since
        // isSource now takes over.
        mob.getPersistentData().remove(PENDING_SOURCE_NBT_KEY);
        mob.getPersistentData().remove(PENDING_UNACTIVATED_DESPAWN_EXEMPT_NBT_KEY);
        applySourceHealthMultiplier(mob, healthCap);
        // Fields in order: is a source, cooldown, nested sources made, first wave done, ever
        // activated, despawn game time. Initial sources start with the 40-tick cooldown and first
        // wave pending; nested ones start with a random cooldown and first wave already done.
        mob.setData(MobHordeAttachments.SOURCE_DATA, new MobHordeAttachments.SourceData(
                true,
                initialSource ? INITIAL_SOURCE_FIRST_SPAWN_COOLDOWN_TICKS : getRandomCooldown(mob.level().getRandom()),
                0,
                !initialSource,
                false,
                unactivatedDespawnExempt ? NO_UNACTIVATED_DESPAWN_DEADLINE
                        : mob.level().getGameTime() + UNACTIVATED_SOURCE_LIFETIME_TICKS
        ));
        restoreSourcePresentation(mob);
    }

    /**
     * Runs both on conversion and when an existing source joins a level, so the look is rebuilt
     * from the attachment alone.
     */
    private static void restoreSourcePresentation(Mob mob) {
        maintainSourceHead(mob);
        maintainSourceStatusEffects(mob);
    }

    /**
     * Called every tick for sources, so a removed or swapped helmet comes back on the next tick.
     */
    private static void maintainSourceHead(Mob mob) {
        ItemStack head = mob.getItemBySlot(EquipmentSlot.HEAD);
        if (!head.is(Items.SPAWNER)) {
            mob.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Blocks.SPAWNER));
        }
        // Zero drop chance means the spawner head never drops when the source dies.
        mob.setDropChance(EquipmentSlot.HEAD, 0.0F);
    }

    /**
     * Each effect ends up infinite at amplifier 0. An infinite Weakness II is removed and replaced
     * by Weakness I, and a timed level-0 effect is overwritten with the infinite one. The trailing
     * true shows icons.
     */
    private static void maintainSourceStatusEffects(Mob mob) {
        MobEffectInstance weakness = mob.getEffect(MobEffects.WEAKNESS);
        if (weakness != null && weakness.isInfiniteDuration() && weakness.getAmplifier() != 0) {
            mob.removeEffect(MobEffects.WEAKNESS);
            weakness = null;
        }
        if (weakness == null || (weakness.getAmplifier() == 0 && !weakness.isInfiniteDuration())) {
            mob.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, MobEffectInstance.INFINITE_DURATION, 0, false, true));
        }

        MobEffectInstance slowness = mob.getEffect(MobEffects.SLOWNESS);
        if (slowness != null && slowness.isInfiniteDuration() && slowness.getAmplifier() != 0) {
            mob.removeEffect(MobEffects.SLOWNESS);
            slowness = null;
        }
        if (slowness == null || (slowness.getAmplifier() == 0 && !slowness.isInfiniteDuration())) {
            mob.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, MobEffectInstance.INFINITE_DURATION, 0, false, true));
        }

        MobEffectInstance glowing = mob.getEffect(MobEffects.GLOWING);
        // Glowing is replaced whenever it is missing or timed, whatever its amplifier.
        if (glowing == null || !glowing.isInfiniteDuration()) {
            mob.addEffect(new MobEffectInstance(MobEffects.GLOWING, MobEffectInstance.INFINITE_DURATION, 0, false, true));
        }
    }

    /**
     * Scales maximum and current health by the configured multiplier, capped at healthCap, through
     * one total-multiplier modifier.
     */
    private static void applySourceHealthMultiplier(Mob mob, double healthCap) {
        AttributeInstance maxHealth = mob.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth == null) return;

        double previousMaxHealth = mob.getMaxHealth();
        float previousHealth = mob.getHealth();
        // Guards the division below; a mob with no positive maximum health keeps its health
        // unchanged.
        if (previousMaxHealth <= 0.0D) return;

        double multiplier = Config.SOURCE_HEALTH_MULTIPLIER.get();
        double targetMaxHealth = Math.min(healthCap, previousMaxHealth * multiplier);
        double targetHealth = Math.min(healthCap, previousHealth * multiplier);
        // With maximum 20, health 15, multiplier 3 and no cap, the targets are 60 and 45 and the
        // amount is 2.0, which ADD_MULTIPLIED_TOTAL applies as ×3. With a cap of 30 the targets
        // are 30 and 30, so the amount is 0.5.
        double modifierAmount = targetMaxHealth / previousMaxHealth - 1.0D;

        maxHealth.addOrReplacePermanentModifier(new AttributeModifier(
                SOURCE_HEALTH_MODIFIER_ID,
                modifierAmount,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        ));
        // Health is set after the modifier so the new maximum is already in effect, and it never
        // exceeds that maximum.
        mob.setHealth((float) Math.min(targetHealth, mob.getMaxHealth()));
    }

    /**
     * Completes pending conversions and restores the head and effects of existing sources when a
     * mob enters a server level.
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;

        if (event.getEntity() instanceof Mob mob) {
            MobHordeAttachments.ChildData childData = mob.getData(MobHordeAttachments.CHILD_DATA);
            if (childData.isChild()) return;

            if (BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(mob.getType()).is(MobHordeTags.EntityTypes.CAN_BECOME_SOURCE)) {
                MobHordeAttachments.SourceData sourceData = mob.getData(MobHordeAttachments.SOURCE_DATA);
                // A mob that is already a source only needs its stray pending flag dropped and its
                // presentation reapplied.
                if (sourceData.isSource()) {
                    mob.getPersistentData().remove(PENDING_SOURCE_NBT_KEY);
                    restoreSourcePresentation(mob);
                } else if (isPendingSource(mob) || isCommandSource(mob)) {
                    makeSource(mob);
                }
            }
        }
    }

    /**
     * nextInt(101) gives 0–100, so the result is 100–200 ticks inclusive.
     */
    private static int getRandomCooldown(RandomSource random) {
        return MIN_SPAWN_COOLDOWN_TICKS
                + random.nextInt(MAX_SPAWN_COOLDOWN_TICKS - MIN_SPAWN_COOLDOWN_TICKS + 1);
    }

    private static boolean isCommandSource(Mob mob) {
        // A missing key reads as false.
        return mob.getPersistentData().getBoolean(COMMAND_SOURCE_NBT_KEY).orElse(false);
    }

    /**
     * && binds tighter than ||, so trial spawner and patrol spawns always count, while EVENT
     * counts only for a raider that is currently in a raid.
     */
    private static boolean isSpecialEventSpawn(Mob mob, EntitySpawnReason spawnReason) {
        return spawnReason == EntitySpawnReason.TRIAL_SPAWNER
                || spawnReason == EntitySpawnReason.PATROL
                || spawnReason == EntitySpawnReason.EVENT
                && mob instanceof Raider raider
                && raider.getCurrentRaid() != null;
    }

    /**
     * Always sets the pending flag, and sets or clears the exemption so an older value cannot
     * linger.
     */
    private static void markPendingSource(Mob mob, boolean unactivatedDespawnExempt) {
        mob.getPersistentData().putBoolean(PENDING_SOURCE_NBT_KEY, true);
        if (unactivatedDespawnExempt) {
            mob.getPersistentData().putBoolean(PENDING_UNACTIVATED_DESPAWN_EXEMPT_NBT_KEY, true);
        } else {
            mob.getPersistentData().remove(PENDING_UNACTIVATED_DESPAWN_EXEMPT_NBT_KEY);
        }
    }

    private static boolean isPendingSource(Mob mob) {
        return mob.getPersistentData().getBoolean(PENDING_SOURCE_NBT_KEY).orElse(false);
    }

    private static boolean isPendingUnactivatedDespawnExempt(Mob mob) {
        return mob.getPersistentData().getBoolean(PENDING_UNACTIVATED_DESPAWN_EXEMPT_NBT_KEY).orElse(false);
    }

    /**
     * Starting weapon for children on Easy, chosen by entity type; other types get an empty stack
     * and so no weapon.
     */
    private static ItemStack createEasyDefaultWeapon(Mob child) {
        EntityType<?> type = child.getType();
        if (type == EntityType.SKELETON || type == EntityType.STRAY
                || type == EntityType.BOGGED || type == EntityType.PARCHED) {
            return new ItemStack(Items.BOW);
        }
        if (type == EntityType.WITHER_SKELETON) {
            return new ItemStack(Items.STONE_SWORD);
        }
        if (type == EntityType.VINDICATOR) {
            return new ItemStack(Items.IRON_AXE);
        }
        if (type == EntityType.PIGLIN_BRUTE) {
            return new ItemStack(Items.GOLDEN_AXE);
        }
        if (type == EntityType.PILLAGER) {
            return new ItemStack(Items.CROSSBOW);
        }
        return ItemStack.EMPTY;
    }

    /**
     * First wave: Easy and Normal give 1 and Hard gives 2. Later waves: Easy 1–2, Normal 1–3 and
     * Hard 2–4, since nextInt(n) returns 0 to n−1. Peaceful always gives 0.
     */
    private static int getChildSpawnCount(Difficulty difficulty, RandomSource random, boolean firstWave) {
        if (firstWave) {
            return switch (difficulty) {
                case PEACEFUL -> 0;
                case EASY, NORMAL -> 1;
                case HARD -> 2;
            };
        }

        return switch (difficulty) {
            case PEACEFUL -> 0;
            case EASY -> 1 + random.nextInt(2);
            case NORMAL -> 1 + random.nextInt(3);
            case HARD -> 2 + random.nextInt(3);
        };
    }

    private static MobHordeAttachments.ChildData getExistingChildData(LivingEntity entity) {
        // Unlike getData, this returns null when no child data was ever attached, so lineage
        // checks never create an attachment.
        return entity.getExistingDataOrNull(MobHordeAttachments.CHILD_DATA);
    }

    /**
     * True when the descendant is a child whose mother or stored ancestor set holds the given
     * UUID.
     */
    private static boolean hasAncestor(LivingEntity descendant, UUID possibleAncestorUUID) {
        MobHordeAttachments.ChildData childData = getExistingChildData(descendant);
        return childData != null
                && childData.isChild()
                && (childData.motherUUID().filter(possibleAncestorUUID::equals).isPresent()
                || childData.ancestorUUIDs().contains(possibleAncestorUUID));
    }

    /**
     * Same membership test as hasAncestor, but on child data already in hand.
     */
    private static boolean childDataContainsAncestor(
            MobHordeAttachments.ChildData childData,
            UUID possibleAncestorUUID
    ) {
        return childData.motherUUID().filter(possibleAncestorUUID::equals).isPresent()
                || childData.ancestorUUIDs().contains(possibleAncestorUUID);
    }

    /**
     * True when both are children and any mother or ancestor of the first appears among the
     * second's. Two siblings with mother M share M and match, while a child and an unrelated
     * source never match because the source has no child data.
     */
    private static boolean sharesSummonedLineage(LivingEntity first, LivingEntity second) {
        MobHordeAttachments.ChildData firstData = getExistingChildData(first);
        MobHordeAttachments.ChildData secondData = getExistingChildData(second);
        if (firstData == null || secondData == null || !firstData.isChild() || !secondData.isChild()) {
            return false;
        }

        if (firstData.motherUUID().filter(uuid -> childDataContainsAncestor(secondData, uuid)).isPresent()) {
            return true;
        }

        for (UUID ancestorUUID : firstData.ancestorUUIDs()) {
            if (childDataContainsAncestor(secondData, ancestorUUID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A mob is never protected from itself. Otherwise the pair is protected when either descends
     * from the other or both share a known ancestor.
     */
    private static boolean isProtectedLineagePair(LivingEntity first, LivingEntity second) {
        if (first.getUUID().equals(second.getUUID())) return false;
        return hasAncestor(first, second.getUUID())
                || hasAncestor(second, first.getUUID())
                || sharesSummonedLineage(first, second);
    }

    /**
     * Walks the mother chain upward through entities loaded in the level, gathering each mob's
     * UUID, its stored ancestors and its mother's UUID. The visited set ends the walk on a cycle.
     * The walk also stops at a non-child, a child without a mother, or an unloaded mother, whose
     * UUID is still included.
     */
    private static Set<UUID> collectAncestorUUIDs(Mob mother, ServerLevel level) {
        Set<UUID> ancestors = new LinkedHashSet<>();
        Set<UUID> visited = new LinkedHashSet<>();
        Mob current = mother;

        while (current != null && visited.add(current.getUUID())) {
            ancestors.add(current.getUUID());

            MobHordeAttachments.ChildData currentData = getExistingChildData(current);
            if (currentData == null || !currentData.isChild()) {
                break;
            }

            ancestors.addAll(currentData.ancestorUUIDs());
            if (currentData.motherUUID().isEmpty()) {
                break;
            }

            UUID nextMotherUUID = currentData.motherUUID().get();
            ancestors.add(nextMotherUUID);
            Entity nextMother = level.getEntity(nextMotherUUID);
            current = nextMother instanceof Mob nextMotherMob ? nextMotherMob : null;
        }

        // Returns an unmodifiable copy.
        return Set.copyOf(ancestors);
    }

    /**
     * Merges the stored ancestors with a fresh walk from the mother, when she is loaded. Child
     * data is rewritten only when the set actually grew, so most ticks change nothing.
     */
    private static MobHordeAttachments.ChildData refreshAncestorUUIDs(
            Mob child,
            MobHordeAttachments.ChildData childData,
            ServerLevel level
    ) {
        Set<UUID> ancestors = new LinkedHashSet<>(childData.ancestorUUIDs());
        childData.motherUUID().ifPresent(motherUUID -> {
            ancestors.add(motherUUID);
            Entity mother = level.getEntity(motherUUID);
            if (mother instanceof Mob motherMob) {
                ancestors.addAll(collectAncestorUUIDs(motherMob, level));
            }
        });

        if (ancestors.equals(childData.ancestorUUIDs())) {
            return childData;
        }

        MobHordeAttachments.ChildData updated = new MobHordeAttachments.ChildData(
                true,
                childData.motherUUID(),
                childData.isHardModeChild(),
                ancestors
        );
        child.setData(MobHordeAttachments.CHILD_DATA, updated);
        return updated;
    }

    /**
     * Drops the goal target, the brain attack target and the brain anger memory whenever they
     * point at a protected relative.
     */
    private static void clearForbiddenLineageTargets(Mob mob, ServerLevel level) {
        LivingEntity currentTarget = mob.getTarget();
        if (currentTarget != null && isProtectedLineagePair(mob, currentTarget)) {
            mob.setTarget(null);
        }

        if (mob.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)) {
            mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET)
                    .filter(target -> isProtectedLineagePair(mob, target))
                    .ifPresent(target -> mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET));
        }

        if (mob.getBrain().hasMemoryValue(MemoryModuleType.ANGRY_AT)) {
            mob.getBrain().getMemory(MemoryModuleType.ANGRY_AT)
                    .filter(targetUUID -> {
                        // ANGRY_AT holds only a UUID, so a known ancestor is matched without
                        // looking the entity up. Other UUIDs need the entity to be loaded.
                        if (hasAncestor(mob, targetUUID)) {
                            return true;
                        }

                        Entity target = level.getEntity(targetUUID);
                        return target instanceof LivingEntity livingTarget
                                && isProtectedLineagePair(mob, livingTarget);
                    })
                    .ifPresent(targetUUID -> mob.getBrain().eraseMemory(MemoryModuleType.ANGRY_AT));
        }
    }

    /**
     * Vetoes any target change that would aim a mob at a protected relative, the same test the
     * tick handler uses to clean up targets that get through.
     */
    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity newTarget = event.getNewAboutToBeSetTarget();
        if (newTarget != null && isProtectedLineagePair(event.getEntity(), newTarget)) {
            event.setCanceled(true);
        }
    }

    /**
     * Blames the causing entity first and the direct entity second, so for example an arrow's
     * shooter is checked rather than the arrow.
     */
    @SubscribeEvent
    public static void onLivingDamagePre(LivingDamageEvent.Pre event) {
        LivingEntity attacker;
        Entity causingEntity = event.getSource().getEntity();
        if (causingEntity instanceof LivingEntity livingCauser) {
            attacker = livingCauser;
        } else {
            Entity directEntity = event.getSource().getDirectEntity();
            if (!(directEntity instanceof LivingEntity directAttacker)) {
                return;
            }
            attacker = directAttacker;
        }

        if (!isProtectedLineagePair(event.getEntity(), attacker)) {
            return;
        }

        double reduction = Config.FAMILY_DAMAGE_REDUCTION.get();
        // The configured reduction is clamped to [0, 1]: 0.75 turns 8 damage into 2, while 1.5
        // acts as 1 and cancels the damage to 0.
        float multiplier = (float) (1.0D - Math.max(0.0D, Math.min(1.0D, reduction)));
        event.setNewDamage(event.getNewDamage() * multiplier);
    }

    /**
     * Runs the source lifecycle and the child lineage upkeep for every mob on the server after it
     * ticks.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        // Sécurité : On s'assure que l'on est dans le contexte de la logique du serveur.
        if (entity.level().isClientSide()) return;

        if (entity instanceof Mob mob) {
            Level level = mob.level();
            MobHordeAttachments.SourceData sourceData = mob.getData(MobHordeAttachments.SOURCE_DATA);
            if (sourceData.isSource()) {
                maintainSourceHead(mob);
                // Effects are checked once every 20 ticks, while the head is checked every tick.
                if (mob.tickCount % 20 == 0) {
                    maintainSourceStatusEffects(mob);
                }

                // Only players who are neither spectators nor in creative mode, within the
                // configured range, activate or feed a source. The squared distance avoids a
                // square root.
                double activationRange = Config.SOURCE_ACTIVATION_RANGE.get();
                double activationRangeSqr = activationRange * activationRange;
                boolean hasValidPlayer = false;
                for (Player p : level.players()) {
                    if (!p.isSpectator() && !p.isCreative() && p.distanceToSqr(mob) <= activationRangeSqr) {
                        hasValidPlayer = true;
                        break;
                    }
                }

                // Until first activation, a source counts down to its despawn deadline. The
                // updated local copy is stored by one of the two writes below, both of which run
                // whenever a player is in range.
                if (!sourceData.hasEverActivated()) {
                    if (hasValidPlayer) {
                        sourceData = new MobHordeAttachments.SourceData(
                                true,
                                sourceData.spawnCooldown(),
                                sourceData.spawnedSourceCount(),
                                sourceData.hasCompletedFirstWave(),
                                true,
                                sourceData.unactivatedDespawnGameTime()
                        );
                    } else if (level.getGameTime() >= sourceData.unactivatedDespawnGameTime()) {
                        // Returns at once so the discarded mob gets no further lineage handling
                        // this tick.
                        mob.discard();
                        return;
                    }
                }

                if (hasValidPlayer) {
                    RandomSource random = level.getRandom();
                    // The difference of two uniform values lies in (−1, 1), so particles scatter
                    // within half the hitbox width around the eyes.
                    double particleX = mob.getX() + (random.nextDouble() - random.nextDouble()) * mob.getBbWidth() * 0.5D;
                    double particleY = mob.getY() + mob.getEyeHeight()
                            + (random.nextDouble() - random.nextDouble()) * 0.5D;
                    double particleZ = mob.getZ() + (random.nextDouble() - random.nextDouble()) * mob.getBbWidth() * 0.5D;
                    ((ServerLevel)level).sendParticles(ParticleTypes.SMOKE, particleX, particleY, particleZ, 1, 0.0, 0.0, 0.0, 0.0);
                    ((ServerLevel)level).sendParticles(ParticleTypes.FLAME, particleX, particleY, particleZ, 1, 0.0, 0.0, 0.0, 0.0);
                }
                // The cooldown only runs down while a valid player is near; with nobody in range
                // the state stays frozen.
                int cooldown = sourceData.spawnCooldown();

                if (hasValidPlayer && cooldown > 0) {
                    mob.setData(MobHordeAttachments.SOURCE_DATA, new MobHordeAttachments.SourceData(
                        true,
                        cooldown - 1,
                        sourceData.spawnedSourceCount(),
                        sourceData.hasCompletedFirstWave(),
                        sourceData.hasEverActivated(),
                        sourceData.unactivatedDespawnGameTime()
                    ));
                } else if (hasValidPlayer) {
                    // Le cooldown est fini, on relâche la vague selon la difficulté du monde.
                    spawnChildren(mob, (ServerLevel)level, !sourceData.hasCompletedFirstWave());
                    // Re-read after spawnChildren, which may have raised this source's nested
                    // count, so that increment is kept.
                    MobHordeAttachments.SourceData updatedSourceData = mob.getData(MobHordeAttachments.SOURCE_DATA);
                    mob.setData(MobHordeAttachments.SOURCE_DATA, new MobHordeAttachments.SourceData(
                        true,
                        getRandomCooldown(level.getRandom()),
                        updatedSourceData.spawnedSourceCount(),
                        true,
                        true,
                        updatedSourceData.unactivatedDespawnGameTime()
                    ));
                }
            }

            // --- Protection familiale des enfants ---
            MobHordeAttachments.ChildData childData = mob.getData(MobHordeAttachments.CHILD_DATA);
            // Refreshed before target cleanup so newly learned ancestors are already protected.
            if (childData.isChild()) {
                childData = refreshAncestorUUIDs(mob, childData, (ServerLevel) level);
            }
            // Runs for every mob, not only children, so a source also drops hostility toward its
            // own descendants.
            clearForbiddenLineageTargets(mob, (ServerLevel) level);

            // Every 20 ticks a child copies its mother's living target, or none.
            if (childData.isChild() && childData.motherUUID().isPresent() && mob.tickCount % 20 == 0) {
                UUID motherId = childData.motherUUID().get();
                Entity mother = ((ServerLevel) level).getEntity(motherId);
                if (mother instanceof Mob motherMob && motherMob.isAlive()) {
                    LivingEntity motherTarget = motherMob.getTarget();
                    mob.setTarget(motherTarget != null && motherTarget.isAlive() ? motherTarget : null);
                } else {
                    // With the mother dead or not loaded, the child forgets her UUID and keeps its
                    // stored ancestors, so protection stays but following stops.
                    mob.setTarget(null);
                    mob.setData(MobHordeAttachments.CHILD_DATA, new MobHordeAttachments.ChildData(
                            true,
                            Optional.empty(),
                            childData.isHardModeChild(),
                            childData.ancestorUUIDs()
                    ));
                }
            }
        }
    }

    /**
     * Creates and places each child of one wave, sets its lineage, health and equipment, may turn
     * it into a nested source, and copies a ridden living vehicle.
     */
    private static void spawnChildren(Mob mother, ServerLevel level, boolean firstWave) {
        Difficulty difficulty = level.getDifficulty();
        int count = getChildSpawnCount(difficulty, level.getRandom(), firstWave);

        for (int i = 0; i < count; i++) {
            // create can yield a non-Mob or null, and such results are skipped.
            Entity spawned = mother.getType().create(level, EntitySpawnReason.SPAWNER);
            if (spawned instanceof Mob child) {
                // Position adjacente (sans collision supposée pour simplicité, on ajoute un décalage)
                double offsetX = (level.getRandom().nextDouble() - 0.5) * 4.0;
                // Each horizontal offset is in [−2, 2) blocks around the mother.
                double offsetZ = (level.getRandom().nextDouble() - 0.5) * 4.0;
                child.setPos(mother.getX() + offsetX, mother.getY() + CHILD_SPAWN_VERTICAL_OFFSET, mother.getZ() + offsetZ);

                // Configurer les données d'enfant (immédiatement pour que les événements ultérieurs les voient)
                boolean isHardModeChild = difficulty == Difficulty.HARD;
                // Written before finalizeSpawn so onFinalizeSpawn, and later onEntityJoin, see
                // isChild and leave the child alone.
                child.setData(MobHordeAttachments.CHILD_DATA, new MobHordeAttachments.ChildData(
                        true,
                        Optional.of(mother.getUUID()),
                        isHardModeChild,
                        collectAncestorUUIDs(mother, level)
                ));

                child.finalizeSpawn(level, level.getCurrentDifficultyAt(child.blockPosition()), EntitySpawnReason.SPAWNER, null);

                // Calculer les PV (entre 1/2 et 3/4 des PV de la mère)
                float healthMultiplier = 0.5F + level.getRandom().nextFloat() * 0.25F;
                // The multiplier is 0.5–0.75 of the mother's current health, with at least 1. A
                // mother at 60 health and a roll of 0.6 gives a child with 36.
                double newMaxHealth = Math.max(1.0, mother.getHealth() * healthMultiplier);
                AttributeInstance healthAttr = child.getAttribute(Attributes.MAX_HEALTH);
                if (healthAttr != null) {
                    healthAttr.setBaseValue(newMaxHealth);
                    child.setHealth((float) newMaxHealth);
                }

                // Appliquer l'équipement et le stade de vie
                child.setBaby(mother.isBaby());
                // Normal and Hard copy each slot of the mother except the spawner head, which is
                // emptied; Hard also makes the copied items undroppable.
                if (difficulty == Difficulty.NORMAL || difficulty == Difficulty.HARD) {
                    for (EquipmentSlot slot : EquipmentSlot.values()) {
                        ItemStack stack = mother.getItemBySlot(slot);
                        if (slot == EquipmentSlot.HEAD && stack.is(Items.SPAWNER)) {
                            child.setItemSlot(slot, ItemStack.EMPTY);
                        } else {
                            child.setItemSlot(slot, stack.copy());
                            if (difficulty == Difficulty.HARD) child.setDropChance(slot, 0.0F);
                        }
                    }
                } else if (difficulty == Difficulty.EASY) {
                    // Easy strips all equipment and gives only the per-type default weapon, if
                    // any.
                    ItemStack defaultWeapon = createEasyDefaultWeapon(child);
                    for (EquipmentSlot slot : EquipmentSlot.values()) {
                        child.setItemSlot(slot, ItemStack.EMPTY);
                    }
                    if (!defaultWeapon.isEmpty()) {
                        child.setItemSlot(EquipmentSlot.MAINHAND, defaultWeapon);
                    }
                }

                // --- Difficulté Difficile ---
                if (difficulty == Difficulty.HARD && Config.ENABLE_HARD_NESTED_SOURCE.get()) {
                    // The config chance differs for a mother that is itself a child.
                    boolean isMotherChild = mother.getData(MobHordeAttachments.CHILD_DATA).isChild();

                    // Chance de Spawner (basée sur le config et les sources déjà créées)
                    String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(mother.getType()).toString();
                    double baseChance = Config.getNestedSourceChance(entityId, isMotherChild);

                    MobHordeAttachments.SourceData motherSourceData = mother.getData(MobHordeAttachments.SOURCE_DATA);

                    // Appliquer la décroissance selon le nombre de sources déjà créées par la mère
                    double decayRatio = Config.NESTED_SOURCE_DECAY_RATIO.get();
                    // With a base of 0.2, a decay of 0.5 and two nested sources already made, the
                    // chance is 0.2 × 0.25 = 0.05.
                    double chance = baseChance * Math.pow(decayRatio, motherSourceData.spawnedSourceCount());

                    // makeSource caps the new source's boosted health at the mother's current
                    // health.
                    if (level.getRandom().nextDouble() < chance) {
                        // Créer un Spawner à partir de l'enfant
                        makeSource(child, mother.getHealth());
                        // Mettre à jour la condition de la mère SEULEMENT si le spawner a bien été créé
                        mother.setData(MobHordeAttachments.SOURCE_DATA,
                                       new MobHordeAttachments.SourceData(
                                               motherSourceData.isSource(),
                                               motherSourceData.spawnCooldown(),
                                               motherSourceData.spawnedSourceCount() + 1,
                                               motherSourceData.hasCompletedFirstWave(),
                                               motherSourceData.hasEverActivated(),
                                               motherSourceData.unactivatedDespawnGameTime()
                                       ));
                    }
                }

                // The child starts with the mother's target, if she has one.
                if (mother.getTarget() != null) {
                    child.setTarget(mother.getTarget());
                }

                // The child is added after all its data is set, so its join handling already sees
                // it as a child.
                level.addFreshEntity(child);
                BlockPos sourceHeadPos = BlockPos.containing(
                        mother.getX(),
                        mother.getY() + mother.getEyeHeight(),
                        mother.getZ()
                );
                // Effet de particules du spawner
                level.levelEvent(2004, sourceHeadPos, 0);
                child.spawnAnim();

                // Only living vehicles are copied; each child gets its own copy placed at the
                // child's position.
                Entity vehicle = mother.getVehicle();
                if (vehicle instanceof LivingEntity) {
                    Entity vehicleCopy = vehicle.getType().create(level, EntitySpawnReason.SPAWNER);
                    if (vehicleCopy instanceof LivingEntity) {
                        UUID vehicleCopyUuid = vehicleCopy.getUUID();
                        // The saved state is copied from the original vehicle, then the copy's own
                        // UUID is put back so the two vehicles stay distinct.
                        vehicleCopy.restoreFrom(vehicle);
                        vehicleCopy.setUUID(vehicleCopyUuid);
                        vehicleCopy.setPos(child.getX(), child.getY(), child.getZ());
                        // A Hard-mode vehicle copy gets motherless child data flagged Hard, so its
                        // drops and experience are cancelled like the child's.
                        if (isHardModeChild) {
                            vehicleCopy.setData(MobHordeAttachments.CHILD_DATA, new MobHordeAttachments.ChildData(true, Optional.empty(), true));
                        }
                        level.addFreshEntity(vehicleCopy);
                        child.startRiding(vehicleCopy);
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        // Hard-mode vehicle copies from spawnChildren carry child data flagged Hard as well, so
        // they lose their drops here too.
        MobHordeAttachments.ChildData childData = event.getEntity().getData(MobHordeAttachments.CHILD_DATA);
        if (childData.isChild() && childData.isHardModeChild()) {
            event.setCanceled(true); // Interdire les drops de la Survie Difficile
        }
    }

    @SubscribeEvent
    public static void onLivingExperienceDrop(LivingExperienceDropEvent event) {
        // The same test as for drops; Hard-mode children and their vehicle copies give no
        // experience.
        MobHordeAttachments.ChildData childData = event.getEntity().getData(MobHordeAttachments.CHILD_DATA);
        if (childData.isChild() && childData.isHardModeChild()) {
            event.setCanceled(true); // Interdire l'XP de la Survie Difficile
        }
    }

}
