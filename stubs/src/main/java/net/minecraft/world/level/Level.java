// Stand-in for Minecraft's Level: difficulty, game time, randomness, its entities and players, and the game bus.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;

public class Level {
    public final IEventBus bus;
    public final List<Entity> entities = new ArrayList<>();
    public Difficulty difficulty = Difficulty.NORMAL;
    public long gameTime;
    private final RandomSource random = new RandomSource();

    public Level(IEventBus bus) {
        this.bus = bus;
    }

    public boolean isClientSide() {
        // Always false in this stub, so every level acts as a server level.
        return false;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public long getGameTime() {
        return gameTime;
    }

    public RandomSource getRandom() {
        return random;
    }

    public List<Player> players() {
        return entities.stream().filter(e -> e instanceof Player && !e.isRemoved()).map(e -> (Player) e).toList();
    }
}
