// Stand-in for Minecraft's Player: a game mode of survival, creative or spectator.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public String gameMode = "survival";

    public Player(EntityType<Player> type, Level level) {
        super(type, level);
    }

    public boolean isSpectator() {
        return gameMode.equals("spectator");
    }

    public boolean isCreative() {
        return gameMode.equals("creative");
    }
}
