/*
 * Drives the mod end to end through a test loader and server built over a temporary folder. Tests
 * issue text commands such as summon, spawn, player, target and tick, then inspect entities by
 * their 1-based position in the level's entity list. Helpers read each mob's source and child
 * attachments and gather a mother's live children by UUID. Calling start again rebuilds both over
 * the same folder, which is how config edits and saved state are checked across a restart.
 */
package com.calrevio.mobhorde;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Loader;
import standin.Server;

class MobHordeTest {
    /**
     * Relative path of the tag file, resolved both under the data run's output folder and under
     * src/generated/resources.
     */
    private static final String TAG = "data/mobhorde/tags/entity_type/can_become_source.json";

    @TempDir
    Path dir;
    private Loader loader;
    private Server server;

    /**
     * The client flag decides whether the config command prints the config; each call drops the
     * previous loader and server.
     */
    private void start(boolean client) throws Exception {
        loader = new Loader(dir, client, MobHorde.class, MobHordeClient.class, MobHordeEvents.class);
        server = new Server(loader, dir);
    }

    private String run(String... commands) throws Exception {
        String out = "";
        for (String command : commands) {
            out = server.run(command);
        }
        return out;
    }

    private Mob mob(int n) {
        return (Mob) server.level.entities.get(n - 1);
    }

    /**
     * getData stores and returns the default attachment when none is set, so an ordinary mob still
     * yields data whose isSource() is false.
     */
    private static MobHordeAttachments.SourceData source(Entity entity) {
        return entity.getData(MobHordeAttachments.SOURCE_DATA);
    }

    private static MobHordeAttachments.ChildData child(Entity entity) {
        return entity.getData(MobHordeAttachments.CHILD_DATA);
    }

    /**
     * Removed mobs and children whose mother link was cleared drop out; order follows the entity
     * list, so index 0 is the earliest child added.
     */
    private List<Mob> childrenOf(Mob mother) {
        return server.level.entities.stream().filter(e -> e instanceof Mob m && !m.isRemoved()
                && child(m).motherUUID().filter(mother.getUUID()::equals).isPresent()).map(e -> (Mob) e).toList();
    }

    private static boolean looksLikeSource(Mob mob) {
        return source(mob).isSource() && mob.getItemBySlot(EquipmentSlot.HEAD).is(Items.SPAWNER)
                && List.of(MobEffects.WEAKNESS, MobEffects.SLOWNESS, MobEffects.GLOWING).stream()
                        .allMatch(effect -> mob.getEffect(effect).isInfiniteDuration());
    }

    // A Hard source at #1 with a survival player at #2 that has just released its first wave (#3, #4).
    private Mob hardSourceWithFirstWave() throws Exception {
        start(false);
        // The 41 ticks are one more than the 40-tick spawn cooldown a new Hard source starts with,
        // as naturalSpawnOfTaggedMobBecomesSourceByChance checks.
        run("difficulty hard", "summon zombie 0 64 0 {NeoForgeData:{mobhorde:1b}}", "player 5 64 0", "target 1 2", "tick 41");
        return mob(1);
    }

    @Test
    void loadsWithConfigFileWhoseEditsAreUsed() throws Exception {
        start(false);
        Path file = dir.resolve("config/mobhorde-common-v2.toml");
        String toml = Files.readString(file);
        for (String section : List.of("easy_source", "normal_source", "hard_source", "hard_nested", "deep_nested")) {
            assertTrue(toml.contains("[" + section + "_chances]"), section);
        }
        // Pins the number of lines containing " = " at 65, so adding or removing an option changes
        // this count.
        assertEquals(65, toml.lines().filter(line -> line.contains(" = ")).count());
        assertTrue(toml.contains("# Player activation radius of a Source Monster spawner, in blocks."));
        assertEquals("[mobhorde:source_data, mobhorde:child_data]", NeoForgeRegistries.ATTACHMENT_TYPES.entries.keySet().toString());

        Files.writeString(file, toml.replace("sourceHealthMultiplier = 1.5", "sourceHealthMultiplier = 2.0"));
        start(false);
        assertEquals(2.0, Config.SOURCE_HEALTH_MULTIPLIER.get());
    }

    @Test
    void clientConfigScreenShowsTheConfig() throws Exception {
        start(false);
        assertFalse(run("config").contains("="));
        start(true);
        String screen = run("config");
        assertTrue(screen.contains("sourceHealthMultiplier = 1.5"), screen);
        assertTrue(screen.contains("hard_source_chances.zombie = 0.2"), screen);
    }

    @Test
    void dataRunWritesTheShippedTag() throws Exception {
        start(false);
        loader.runData(dir.resolve("out"));
        // The data run must reproduce the committed generated file exactly, so a provider change
        // needs that file regenerated too.
        assertEquals(Files.readString(Path.of("src/generated/resources", TAG)), Files.readString(dir.resolve("out").resolve(TAG)));
    }

    @Test
    void naturalSpawnOfTaggedMobBecomesSourceByChance() throws Exception {
        start(false);
        Config.HARD_SOURCE_CHANCES.get("zombie").value = 1.0;
        run("difficulty hard", "spawn zombie 0 64 0", "spawn spider 2 64 0");
        assertTrue(looksLikeSource(mob(1)));
        // Takes the token after " hp " on the first list line; 30/30 means full health at a
        // maximum of 30, which matches 20 times the default multiplier of 1.5.
        assertEquals("30/30", run("list").lines().findFirst().orElseThrow().replaceAll(".* hp (\\S+) .*", "$1"));
        assertEquals(40, source(mob(1)).spawnCooldown());
        assertFalse(source(mob(2)).isSource());

        Config.HARD_SOURCE_CHANCES.get("zombie").value = 0.0;
        run("spawn zombie 4 64 0");
        assertFalse(source(mob(3)).isSource());
    }

    @Test
    void sourceChanceRules() throws Exception {
        start(false);
        Config.HARD_SOURCE_CHANCES.get("zombie").value = 1.5;
        // Chances are clamped to the range 0 to 1: 1.5 reads as 1.0 and -0.5 as 0.0.
        assertEquals(1.0, Config.getNaturalSourceChance("minecraft:zombie", Difficulty.HARD));
        Config.HARD_SOURCE_CHANCES.get("zombie").value = -0.5;
        assertEquals(0.0, Config.getNaturalSourceChance("minecraft:zombie", Difficulty.HARD));
        // An unconfigured type such as the creeper gives 0.0, and Peaceful gives 0.0 even for the
        // skeleton.
        assertEquals(0.0, Config.getNaturalSourceChance("minecraft:creeper", Difficulty.HARD));
        assertEquals(0.0, Config.getNaturalSourceChance("minecraft:skeleton", Difficulty.PEACEFUL));
        assertEquals(0.02, Config.getNestedSourceChance("minecraft:skeleton", true));
    }

    @Test
    void summonedWithModTagAlwaysBecomesSource() throws Exception {
        start(false);
        // The mobhorde:1b flag in the summon data forces a source even on Peaceful; the second
        // summon has no flag and stays ordinary.
        run("difficulty peaceful", "summon zombie 0 64 0 {NeoForgeData:{mobhorde:1b}}", "summon zombie 2 64 0");
        assertTrue(looksLikeSource(mob(1)));
        assertFalse(source(mob(2)).isSource());
    }

    @Test
    void sourceActivatesNearPlayerDespawnsUnactivatedAndReleasesWaves() throws Exception {
        Mob mother = hardSourceWithFirstWave();
        assertEquals(2, childrenOf(mother).size());
        assertTrue(source(mother).hasEverActivated());
        Config.HARD_SOURCE_CHANCES.get("husk").value = 1.0;
        // This adds #5, a source 95 blocks from the survival player, #6, a patrol husk made a
        // source by chance 1.0, #7, a creative player, and #8, a source right beside it.
        run("summon zombie 100 64 0 {NeoForgeData:{mobhorde:1b}}", "spawn husk 200 64 0 PATROL",
                "player 300 64 0 creative", "summon zombie 301 64 0 {NeoForgeData:{mobhorde:1b}}", "tick 1199");
        assertFalse(mob(5).isRemoved());
        // The 1200th tick removes both never-activated sources, so a creative player does not
        // activate #8, while the patrol-spawned source #6 stays.
        run("tick 1");
        assertTrue(mob(5).isRemoved() && mob(8).isRemoved());
        assertTrue(looksLikeSource(mob(6)) && !mob(6).isRemoved());
        assertTrue(childrenOf(mother).size() >= 2 + 5 * 2);
    }

    @Test
    void childrenTakeAfterTheirMotherByDifficulty() throws Exception {
        start(false);
        Config.NORMAL_SOURCE_CHANCES.get("skeleton").value = 1.0;
        run("difficulty normal", "spawn skeleton 0 64 0", "spawn spider 0 64 0", "ride 1 2", "player 5 64 0", "target 1 3");
        Mob mother = mob(1);
        mother.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
        run("tick 41");
        assertEquals(1, childrenOf(mother).size());
        Mob child = childrenOf(mother).get(0);
        assertSame(mother.getType(), child.getType());
        float ratio = child.getHealth() / mother.getHealth();
        // Child health must lie between half and three quarters of the mother's; for a mother at
        // 30 that is 15 to 22.5.
        assertTrue(ratio >= 0.5F && ratio <= 0.75F, "health ratio " + ratio);
        assertTrue(child.getItemBySlot(EquipmentSlot.MAINHAND).is(Items.IRON_AXE) && child.getItemBySlot(EquipmentSlot.HEAD).isEmpty());
        assertSame(server.level.entities.get(2), child.getTarget());
        assertSame(mob(2).getType(), child.getVehicle().getType());
        assertNotEquals(mob(2).getUUID(), child.getVehicle().getUUID());

        run("difficulty easy", "tick 201");
        assertTrue(childrenOf(mother).get(1).getItemBySlot(EquipmentSlot.MAINHAND).is(Items.BOW));

        Config.HARD_NESTED_CHANCES.get("skeleton").value = 1.0;
        int before = childrenOf(mother).size();
        run("difficulty hard", "tick 201");
        Mob nested = childrenOf(mother).get(before);
        assertTrue(looksLikeSource(nested));
        // With the nested chance at 1.0, the next child is itself a source whose maximum health
        // does not exceed the mother's current health, and the mother counts it.
        assertTrue(nested.getMaxHealth() <= mother.getHealth() && source(mother).spawnedSourceCount() >= 1);
    }

    @Test
    void lineageMembersSpareEachOtherAndFollowTheMother() throws Exception {
        Mob mother = hardSourceWithFirstWave();
        Mob first = mob(3);
        Mob second = mob(4);
        Entity player = server.level.entities.get(1);
        // Neither sibling #4 nor mother #1 may become a child's target, so it keeps the player it
        // inherited.
        run("target 3 4", "target 3 1");
        assertSame(player, first.getTarget());
        float health = second.getHealth();
        // With the same arguments, an attack from sibling #3 costs #4 only 2 health while the
        // player's (#2) costs the full 4, 6 in all.
        run("attack 3 4 4");
        assertEquals(health - 2, second.getHealth(), 0.001);
        run("attack 2 4 4");
        assertEquals(health - 6, second.getHealth(), 0.001);

        first.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, second);
        first.getBrain().setMemory(MemoryModuleType.ANGRY_AT, mother.getUUID());
        // One tick erases brain memories aimed at lineage members: the attack target on the
        // sibling and anger at the mother.
        run("tick");
        assertFalse(first.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET));
        assertFalse(first.getBrain().hasMemoryValue(MemoryModuleType.ANGRY_AT));

        run("player 9 64 0", "target 1 5", "tick 20");
        assertSame(server.level.entities.get(4), first.getTarget());
        run("kill 1", "tick 20");
        assertNull(first.getTarget());
        assertTrue(child(first).motherUUID().isEmpty());
    }

    @Test
    void hardModeChildrenDropNothing() throws Exception {
        Mob mother = hardSourceWithFirstWave();
        mob(3).setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_AXE));
        mob(3).setDropChance(EquipmentSlot.CHEST, 1.0F);
        // Even a drop chance of 1.0 yields no item, and no experience is given, when a Hard child
        // dies.
        assertEquals("#3 died drops=[] xp=0", run("kill 3"));
        run("difficulty normal", "tick 201");
        Mob normalChild = childrenOf(mother).get(1);
        assertTrue(run("kill " + (server.level.entities.indexOf(normalChild) + 1)).endsWith("xp=5"));
    }

    /**
     * One string per live mob with UUID, both attachment records, health over maximum and vehicle
     * UUID, so equal lists across a restart prove all of these and their order survived.
     */
    private List<String> savedState() {
        return server.level.entities.stream().filter(e -> !e.isRemoved() && e instanceof Mob).map(e -> e.getUUID() + " "
                + source(e) + child(e) + ((Mob) e).getHealth() + "/" + ((Mob) e).getMaxHealth() + " "
                + (e.getVehicle() == null ? "" : e.getVehicle().getUUID())).toList();
    }

    @Test
    void sourceAndChildStateSurviveARestart() throws Exception {
        start(false);
        run("difficulty hard", "summon zombie 0 64 0 {NeoForgeData:{mobhorde:1b}}", "summon spider 0 64 0", "ride 1 2",
                "player 5 64 0", "tick 41", "save");
        List<String> saved = savedState();
        start(false);
        assertEquals(saved, savedState());
        Mob mother = mob(1);
        assertTrue(looksLikeSource(mother));
        run("player 5 64 0", "tick 201");
        assertTrue(childrenOf(mother).size() > 2);

        // A map with only is_source decodes with hasEverActivated() true, so that field defaults
        // to true when absent.
        assertTrue(MobHordeAttachments.SourceData.CODEC.decode(Map.of("is_source", true)).hasEverActivated());
    }
}
