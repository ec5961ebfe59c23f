// Stand-in for NeoForge's FinalizeSpawnEvent: posted by Mob.finalizeSpawn.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.EntityEvent;

/**
 * Not cancellable in this stub, unlike NeoForge's, where cancelling skips finalizeSpawn.
 */
public class FinalizeSpawnEvent extends EntityEvent<Mob> {
    private final Level level;
    private final EntitySpawnReason spawnType;

    public FinalizeSpawnEvent(Mob mob, Level level, EntitySpawnReason spawnType) {
        super(mob);
        this.level = level;
        this.spawnType = spawnType;
    }

    public Level getLevel() {
        return level;
    }

    public EntitySpawnReason getSpawnType() {
        return spawnType;
    }
}
