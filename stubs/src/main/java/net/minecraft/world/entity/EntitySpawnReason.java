// Stand-in for Minecraft's EntitySpawnReason.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL, SPAWNER, EVENT, PATROL, TRIAL_SPAWNER, COMMAND, LOAD
}
