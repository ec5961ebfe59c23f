// Stand-in for NeoForge's LivingExperienceDropEvent: posted at death; cancelled, no experience drops.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.EntityEvent;

public class LivingExperienceDropEvent extends EntityEvent<LivingEntity> implements ICancellableEvent {
    public LivingExperienceDropEvent(LivingEntity entity) {
        super(entity);
    }
}
