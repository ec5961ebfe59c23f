/*
 * Defines the mod's common configuration spec and answers chance lookups from it. One builder
 * first collects global toggles and multipliers. It then collects five tables of source-monster
 * chances, one per difficulty or nesting depth, each keyed by a short mob name, with a lower
 * default for three mobs and a higher one for the rest. The lookup methods strip the namespace
 * from an entity id, pick a table by difficulty or by generation depth, and return the stored
 * chance clamped to 0..1, or 0 for an unlisted mob. SPEC is built last, so every entry defined
 * above is part of it.
 */
package com.calrevio.mobhorde;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.Difficulty;
import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    /**
     * Shared by every field initializer and the static block below; all definitions must be made
     * before SPEC calls build() on it at the end of the class.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // 动态开关与数值
    public static final ModConfigSpec.BooleanValue ENABLE_HARD_NESTED_SOURCE = BUILDER
            .comment("在困难模式下，生成的源怪物后代是否也能成为源怪物。",
                    "Whether spawned child monsters can also become Source Monsters in Hard difficulty.")
            .define("enableHardNestedSource", true);

    /**
     * Limited to 0..1, so this multiplier can never raise a chance: at 0.0 every chance after the
     * first becomes zero, and at 1.0 the chance never decays.
     */
    public static final ModConfigSpec.DoubleValue NESTED_SOURCE_DECAY_RATIO = BUILDER
            .comment("动态衰减比例：每产出一个源怪物后代，下一个产出源怪物的概率乘以该系数。",
                    "例如初始概率 10%、衰减比例 0.5：第一个 10%，第二个 5%，第三个 2.5%。",
                    "The multiplier applied to the spawn chance for each already spawned source descendant (Exponential Decay).")
            .defineInRange("nestedSourceDecayRatio", 0.5D, 0.0D, 1.0D);

    /**
     * Taken as the fraction of health damage removed, so at 0.5 a 10-point hit between lineage
     * members leaves 5.
     */
    public static final ModConfigSpec.DoubleValue FAMILY_DAMAGE_REDUCTION = BUILDER
            .comment("同一召唤血系成员互相造成伤害时的最终生命伤害减免比例。",
                    "0.0 表示不减伤，0.5 表示减伤 50%，1.0 表示生命伤害完全免疫。",
                    "Final health-damage reduction between members of the same summoned lineage.",
                    "0.0 means no reduction, 0.5 means 50% reduction, and 1.0 prevents health damage.")
            .defineInRange("familyDamageReduction", 0.5D, 0.0D, 1.0D);

    public static final ModConfigSpec.DoubleValue SOURCE_ACTIVATION_RANGE = BUILDER
            .comment("源怪物刷怪笼的玩家激活半径（单位：格）。原版刷怪笼为 16 格。",
                    "Player activation radius of a Source Monster spawner, in blocks. Vanilla spawners use 16 blocks.")
            .defineInRange("sourceActivationRange", 12.0D, 1.0D, 128.0D);

    /**
     * The lower bound of 1.0 means this multiplier can never lower a monster's health.
     */
    public static final ModConfigSpec.DoubleValue SOURCE_HEALTH_MULTIPLIER = BUILDER
            .comment("怪物成为源怪物时，最大生命与当前生命使用的倍率。",
                    "嵌套源子代的最终生命不会超过其母体当时的当前生命。",
                    "最终最大生命仍受 Minecraft 最大生命属性的原版上限约束。",
                    "Multiplier applied to maximum and current health when a monster becomes a Source Monster.",
                    "A nested source child's final health is capped at its mother's current health at spawn time.",
                    "The resulting maximum health is still limited by Minecraft's vanilla max-health attribute bounds.")
            .defineInRange("sourceHealthMultiplier", 1.5D, 1.0D, 100.0D);

    /**
     * Each map ties a bare mob name such as "zombie" to its live config value; the static block
     * fills the maps once, and getClampedChance reads them on every lookup.
     */
    public static final Map<String, ModConfigSpec.ConfigValue<Double>> EASY_SOURCE_CHANCES = new HashMap<>();
    public static final Map<String, ModConfigSpec.ConfigValue<Double>> NORMAL_SOURCE_CHANCES = new HashMap<>();
    public static final Map<String, ModConfigSpec.ConfigValue<Double>> HARD_SOURCE_CHANCES = new HashMap<>();
    public static final Map<String, ModConfigSpec.ConfigValue<Double>> HARD_NESTED_CHANCES = new HashMap<>();
    public static final Map<String, ModConfigSpec.ConfigValue<Double>> DEEP_NESTED_CHANCES = new HashMap<>();

    static {
        // Mobs in this list get the lower default in every table below. Both lists reuse the same
        // keys in all five sections, which works because each section is pushed under its own
        // path.
        List<String> lowChanceMobs = Arrays.asList(
                "vindicator", "piglin_brute", "wither_skeleton");
        List<String> normalChanceMobs = Arrays.asList(
                "zombie", "drowned", "husk", "skeleton", "stray", "bogged", "parched", "zombie_villager", "pillager");

        // 各难度与嵌套层级下的源怪物概率
        BUILDER.push("easy_source_chances");
        BUILDER.comment(
                "简单难度下，自然生成怪物变成源怪物的概率 (范围: 0.0 ~ 1.0)。",
                "注意：只有以下生物受此影响：僵尸，溺尸，尸壳，骷髅，凋灵骷髅，流浪者，沼骸，焦骸，僵尸村民，掠夺者，卫道士，猪灵蛮兵。",
                "如果此列表缺失某个生物的配置，该生物变成源怪物的概率将严格为 0.0。",
                "默认回滚参考：卫道士、猪灵蛮兵、凋灵骷髅(0.00)，其余生物(0.05)。",
                "Probability (0.0 to 1.0) for a naturally spawned monster to become a Source Monster in Easy difficulty.",
                "Note: Only the following mobs are affected: zombie, drowned, husk, skeleton, wither_skeleton, stray, bogged, parched, zombie_villager, pillager, vindicator, piglin_brute.",
                "If a mob's configuration is missing from this list, its chance to become a Source Monster will be strictly 0.0.",
                "Default rollback reference: vindicator, piglin_brute, wither_skeleton (0.00); others (0.05).");
        // Keys are the bare names from the lists, the same form getShortEntityName produces from a
        // namespaced id.
        for (String mob : lowChanceMobs) {
            EASY_SOURCE_CHANCES.put(mob, BUILDER.defineInRange(mob, 0.0D, 0.0D, 1.0D));
        }
        for (String mob : normalChanceMobs) {
            EASY_SOURCE_CHANCES.put(mob, BUILDER.defineInRange(mob, 0.05D, 0.0D, 1.0D));
        }
        BUILDER.pop();

        BUILDER.push("normal_source_chances");
        BUILDER.comment(
                "普通难度下，自然生成怪物变成源怪物的概率 (范围: 0.0 ~ 1.0)。",
                "默认回滚参考：卫道士、猪灵蛮兵、凋灵骷髅(0.02)，其余生物(0.10)。",
                "Natural Source Monster probability (0.0 to 1.0) in Normal difficulty.",
                "Default rollback reference: vindicator, piglin_brute, wither_skeleton (0.02); others (0.10).");
        for (String mob : lowChanceMobs) {
            NORMAL_SOURCE_CHANCES.put(mob, BUILDER.defineInRange(mob, 0.02D, 0.0D, 1.0D));
        }
        for (String mob : normalChanceMobs) {
            NORMAL_SOURCE_CHANCES.put(mob, BUILDER.defineInRange(mob, 0.10D, 0.0D, 1.0D));
        }
        BUILDER.pop();

        BUILDER.push("hard_source_chances");
        BUILDER.comment(
                "困难难度下，自然生成怪物变成源怪物的概率 (范围: 0.0 ~ 1.0)。",
                "默认回滚参考：卫道士、猪灵蛮兵、凋灵骷髅(0.05)，其余生物(0.20)。",
                "Natural Source Monster probability (0.0 to 1.0) in Hard difficulty.",
                "Default rollback reference: vindicator, piglin_brute, wither_skeleton (0.05); others (0.20).");
        for (String mob : lowChanceMobs) {
            HARD_SOURCE_CHANCES.put(mob, BUILDER.defineInRange(mob, 0.05D, 0.0D, 1.0D));
        }
        for (String mob : normalChanceMobs) {
            HARD_SOURCE_CHANCES.put(mob, BUILDER.defineInRange(mob, 0.20D, 0.0D, 1.0D));
        }
        BUILDER.pop();

        // Read by getNestedSourceChance when deepGeneration is false.
        BUILDER.push("hard_nested_chances");
        BUILDER.comment(
                "困难模式下，初代召唤二代为源怪物的初始概率 (范围: 0.0 ~ 1.0)。",
                "默认回滚参考：卫道士、猪灵蛮兵、凋灵骷髅(0.03)，其余生物(0.10)。",
                "Probability (0.0 to 1.0) for a 1st-generation source monster to spawn a 2nd-generation source monster (Hard mode only).",
                "Default rollback reference: vindicator, piglin_brute, wither_skeleton (0.03); others (0.10).");
        for (String mob : lowChanceMobs) {
            HARD_NESTED_CHANCES.put(mob, BUILDER.defineInRange(mob, 0.03D, 0.0D, 1.0D));
        }
        for (String mob : normalChanceMobs) {
            HARD_NESTED_CHANCES.put(mob, BUILDER.defineInRange(mob, 0.10D, 0.0D, 1.0D));
        }
        BUILDER.pop();

        // Read by getNestedSourceChance when deepGeneration is true.
        BUILDER.push("deep_nested_chances");
        BUILDER.comment(
                "困难模式下，二代及后代召唤后代为源怪物的初始概率 (范围: 0.0 ~ 1.0)。",
                "默认回滚参考：卫道士、猪灵蛮兵、凋灵骷髅(0.01)，其余生物(0.02)。",
                "Probability (0.0 to 1.0) for a 2nd-generation (or deeper) nested source to spawn further source monsters (Hard mode only).",
                "Default rollback reference: vindicator, piglin_brute, wither_skeleton (0.01); others (0.02).");
        for (String mob : lowChanceMobs) {
            DEEP_NESTED_CHANCES.put(mob, BUILDER.defineInRange(mob, 0.01D, 0.0D, 1.0D));
        }
        for (String mob : normalChanceMobs) {
            DEEP_NESTED_CHANCES.put(mob, BUILDER.defineInRange(mob, 0.02D, 0.0D, 1.0D));
        }
        BUILDER.pop();
    }

    /**
     * Drops everything up to and including the first colon, so "minecraft:zombie" becomes
     * "zombie", while an id with no colon is returned as is. Because the namespace is discarded, a
     * hypothetical "othermod:zombie" resolves to the same key as the vanilla mob.
     */
    private static String getShortEntityName(String entityId) {
        String shortName = entityId;
        if (shortName.contains(":")) {
            shortName = shortName.substring(shortName.indexOf(':') + 1);
        }
        return shortName;
    }

    /**
     * Looks up the short name in the given table and reads its current value, giving 0.0 for a
     * name that is not listed. The result is clamped to 0..1, so a stored 0.2 comes back unchanged
     * and any out-of-range value is pulled to the nearest bound.
     */
    private static double getClampedChance(Map<String, ModConfigSpec.ConfigValue<Double>> chances, String entityId) {
        String shortName = getShortEntityName(entityId);
        double chance = chances.containsKey(shortName) ? chances.get(shortName).get() : 0.0D;
        return Math.max(0.0D, Math.min(1.0D, chance));
    }

    /**
     * The switch covers every Difficulty constant, and PEACEFUL maps to no table, so it always
     * returns 0. Example: "minecraft:husk" on NORMAL reads normal_source_chances.husk, which is
     * 0.10 by default.
     */
    public static double getNaturalSourceChance(String entityId, Difficulty difficulty) {
        Map<String, ModConfigSpec.ConfigValue<Double>> chances = switch (difficulty) {
            case PEACEFUL -> null;
            case EASY -> EASY_SOURCE_CHANCES;
            case NORMAL -> NORMAL_SOURCE_CHANCES;
            case HARD -> HARD_SOURCE_CHANCES;
        };
        return chances == null ? 0.0D : getClampedChance(chances, entityId);
    }

    /**
     * No difficulty is checked here. With deepGeneration false it reads hard_nested_chances
     * (zombie defaults to 0.10); with true it reads deep_nested_chances (zombie defaults to 0.02).
     */
    public static double getNestedSourceChance(String entityId, boolean deepGeneration) {
        return getClampedChance(deepGeneration ? DEEP_NESTED_CHANCES : HARD_NESTED_CHANCES, entityId);
    }

    /**
     * Declared after the static block, so Java's textual initialization order runs every
     * definition above before build(). Moving this line higher would build a spec without the
     * chance tables.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();
}
