// Stand-in for Minecraft's EntityType: the 12 mobs the mod tags, the spider and the player, with their vanilla health and hand weapon.
package net.minecraft.world.entity;

import java.util.function.BiFunction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Mob> ZOMBIE = new EntityType<>("zombie", 20, null, Mob::new);
    public static final EntityType<Mob> DROWNED = new EntityType<>("drowned", 20, null, Mob::new);
    public static final EntityType<Mob> HUSK = new EntityType<>("husk", 20, null, Mob::new);
    public static final EntityType<Mob> SKELETON = new EntityType<>("skeleton", 20, Items.BOW, Mob::new);
    public static final EntityType<Mob> WITHER_SKELETON = new EntityType<>("wither_skeleton", 20, Items.STONE_SWORD, Mob::new);
    public static final EntityType<Mob> STRAY = new EntityType<>("stray", 20, Items.BOW, Mob::new);
    public static final EntityType<Mob> BOGGED = new EntityType<>("bogged", 16, Items.BOW, Mob::new);
    public static final EntityType<Mob> PARCHED = new EntityType<>("parched", 16, Items.BOW, Mob::new);
    public static final EntityType<Mob> ZOMBIE_VILLAGER = new EntityType<>("zombie_villager", 20, null, Mob::new);
    public static final EntityType<Raider> PILLAGER = new EntityType<>("pillager", 24, Items.CROSSBOW, Raider::new);
    public static final EntityType<Raider> VINDICATOR = new EntityType<>("vindicator", 24, Items.IRON_AXE, Raider::new);
    public static final EntityType<Mob> PIGLIN_BRUTE = new EntityType<>("piglin_brute", 50, Items.GOLDEN_AXE, Mob::new);
    public static final EntityType<Mob> SPIDER = new EntityType<>("spider", 16, null, Mob::new);
    public static final EntityType<Player> PLAYER = new EntityType<>("player", 20, null, Player::new);

    public final double maxHealth;
    public final Item weapon;
    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(String name, double maxHealth, Item weapon, BiFunction<EntityType<T>, Level, T> factory) {
        this.maxHealth = maxHealth;
        this.weapon = weapon;
        this.factory = factory;
        BuiltInRegistries.ENTITY_TYPE.entries.put(Identifier.parse(name), this);
    }

    /**
     * Unknown ids give null here, unlike Minecraft, whose byString returns an Optional that is
     * empty for them.
     */
    public static EntityType<?> byString(String id) {
        return BuiltInRegistries.ENTITY_TYPE.entries.get(Identifier.parse(id));
    }

    public T create(Level level, EntitySpawnReason reason) {
        return factory.apply(this, level);
    }
}
