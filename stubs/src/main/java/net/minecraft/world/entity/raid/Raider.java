// Stand-in for Minecraft's Raider: raids are not rebuilt, so a raider is in none.
package net.minecraft.world.entity.raid;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Raider extends Mob {
    public Raider(EntityType<Raider> type, Level level) {
        super(type, level);
    }

    public Object getCurrentRaid() {
        return null;
    }
}
