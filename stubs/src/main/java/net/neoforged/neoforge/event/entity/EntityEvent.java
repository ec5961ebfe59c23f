// Stand-in for NeoForge's EntityEvent: an event about one entity.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

public class EntityEvent<E extends Entity> extends Event {
    private final E entity;

    public EntityEvent(E entity) {
        this.entity = entity;
    }

    public E getEntity() {
        return entity;
    }
}
