// Stand-in for NeoForge's LivingChangeTargetEvent: posted by Mob.setTarget; cancelled, the old target stays.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.EntityEvent;

public class LivingChangeTargetEvent extends EntityEvent<LivingEntity> implements ICancellableEvent {
    private final LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, LivingEntity newTarget) {
        super(entity);
        this.newTarget = newTarget;
    }

    /**
     * There is no setter here, while NeoForge's event lets listeners replace the target.
     */
    public LivingEntity getNewAboutToBeSetTarget() {
        return newTarget;
    }
}
