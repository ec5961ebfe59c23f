// Stand-in for Minecraft's ServerLevel: adds, finds and ticks entities; particles and level events are only counted.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level {
    public int particles;
    public int levelEvents;

    public ServerLevel(IEventBus bus) {
        super(bus);
    }

    public boolean addFreshEntity(Entity entity) {
        // Adds the entity even if a listener cancels the join event; NeoForge keeps a cancelled
        // entity out of the level.
        bus.post(new EntityJoinLevelEvent(entity, this));
        return entities.add(entity);
    }

    public Entity getEntity(UUID uuid) {
        return entities.stream().filter(e -> !e.isRemoved() && e.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    public Difficulty getCurrentDifficultyAt(BlockPos pos) {
        return difficulty;
    }

    public int sendParticles(String type, double x, double y, double z, int count, double xDist, double yDist,
            double zDist, double speed) {
        particles += count;
        return count;
    }

    public void levelEvent(int type, BlockPos pos, int data) {
        levelEvents++;
    }

    public void tick() {
        gameTime++;
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) {
                entity.tickCount++;
                bus.post(new EntityTickEvent.Post(entity));
            }
        }
    }
}
