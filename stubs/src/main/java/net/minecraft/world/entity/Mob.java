// Stand-in for Minecraft's Mob: drop chances, a target, a brain of memories and finalizeSpawn (no AI).
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

public class Mob extends LivingEntity {
    private final Brain brain = new Brain();
    private LivingEntity target;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        xpReward = 5;
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        if (!level().bus.post(new LivingChangeTargetEvent(this, target)).isCanceled()) {
            this.target = target;
        }
    }

    public Brain getBrain() {
        return brain;
    }

    /**
     * Returns nothing here, where Minecraft's finalizeSpawn returns the spawn group data.
     */
    public void finalizeSpawn(ServerLevel level, Difficulty difficulty, EntitySpawnReason reason, Object spawnGroupData) {
        level.bus.post(new FinalizeSpawnEvent(this, level, reason));
        if (getType().weapon != null) {
            setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(getType().weapon));
        }
    }
}
