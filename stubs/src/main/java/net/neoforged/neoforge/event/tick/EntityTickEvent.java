// Stand-in for NeoForge's EntityTickEvent: Post is posted after each entity's tick.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.event.entity.EntityEvent;

public class EntityTickEvent {
    public static class Post extends EntityEvent<Entity> {
        public Post(Entity entity) {
            super(entity);
        }
    }
}
