// Stand-in for the game's dedicated server (a client too with --client): loads the mod through the Loader and runs a console world.
package standin;

import com.calrevio.mobhorde.MobHorde;
import com.calrevio.mobhorde.MobHordeClient;
import com.calrevio.mobhorde.MobHordeEvents;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Runs the mod through the Loader as a console loop rather than a real game server: each stdin
 * line before "stop" is one command, and entities are named by their #position in the level's
 * entity list. The world is kept in a single JSON file holding the time, the difficulty and the
 * non-player entities, unlike the game's own NBT world files. Unlike the game's summon command,
 * which accepts any NBT, summon here reads only boolean keys inside NeoForgeData. Passing --data
 * runs data generation and exits without starting the world.
 */
public class Server {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    public final ServerLevel level;
    private final Loader loader;
    private final Path worldFile;

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("run");
        Path data = null;
        boolean client = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = Path.of(args[++i]);
                case "--client" -> client = true;
                case "--data" -> data = Path.of(args[++i]);
                default -> throw new IllegalArgumentException("unknown argument " + args[i]);
            }
        }
        Loader loader = new Loader(gameDir, client, MobHorde.class, MobHordeClient.class, MobHordeEvents.class);
        if (data != null) {
            loader.runData(data);
            System.out.println("data written to " + data);
            return;
        }
        Server server = new Server(loader, gameDir);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                try {
                    System.out.println(server.run(line));
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
            }
        }
        System.out.println(server.save());
    }

    @SuppressWarnings("unchecked")
    public Server(Loader loader, Path gameDir) throws IOException {
        this.loader = loader;
        level = new ServerLevel(loader.gameBus);
        worldFile = gameDir.resolve("world/entities.json");
        if (Files.exists(worldFile)) {
            Map<String, Object> world = GSON.fromJson(Files.readString(worldFile), Map.class);
            level.gameTime = ((Number) world.get("time")).longValue();
            level.difficulty = Difficulty.valueOf((String) world.get("difficulty"));
            List<Map<String, Object>> tags = (List<Map<String, Object>>) world.get("entities");
            for (Map<String, Object> tag : tags) {
                Entity entity = EntityType.byString((String) tag.get("id")).create(level, EntitySpawnReason.LOAD);
                entity.load(tag);
                level.addFreshEntity(entity);
            }
            for (Map<String, Object> tag : tags) {
                if (tag.containsKey("Vehicle")) {
                    level.getEntity(UUID.fromString((String) tag.get("UUID")))
                            .startRiding(level.getEntity(UUID.fromString((String) tag.get("Vehicle"))));
                }
            }
            System.out.println("loaded " + tags.size() + " entities");
        }
    }

    public String run(String line) throws IOException {
        String[] a = line.split("\\s+");
        return switch (a[0]) {
            case "difficulty" -> {
                level.difficulty = Difficulty.valueOf(a[1].toUpperCase());
                yield "difficulty " + a[1].toLowerCase();
            }
            case "player" -> {
                Player player = (Player) create("player", a, 1, EntitySpawnReason.COMMAND);
                player.gameMode = a.length > 4 ? a[4] : "survival";
                yield add(player);
            }
            case "spawn" -> {
                Mob mob = (Mob) create(a[1], a, 2, EntitySpawnReason.NATURAL);
                mob.finalizeSpawn(level, level.getDifficulty(),
                        a.length > 5 ? EntitySpawnReason.valueOf(a[5].toUpperCase()) : EntitySpawnReason.NATURAL, null);
                yield add(mob);
            }
            case "summon" -> {
                Entity entity = create(a[1], a, 2, EntitySpawnReason.COMMAND);
                Matcher data = Pattern.compile("NeoForgeData:\\{([^}]*)}").matcher(line);
                if (line.contains("{")) {
                    for (String pair : data.find() ? data.group(1).split(",") : new String[0]) {
                        String[] keyValue = pair.split(":");
                        entity.getPersistentData().putBoolean(keyValue[0].trim(), keyValue[1].trim().matches("1b|true"));
                    }
                } else if (entity instanceof Mob mob) {
                    mob.finalizeSpawn(level, level.getDifficulty(), EntitySpawnReason.COMMAND, null);
                }
                yield add(entity);
            }
            case "ride" -> {
                entity(a[1]).startRiding(entity(a[2]));
                yield name(entity(a[1])) + " riding " + name(entity(a[2]));
            }
            case "target" -> {
                Mob mob = (Mob) entity(a[1]);
                mob.setTarget(a[2].equals("none") ? null : (LivingEntity) entity(a[2]));
                yield name(mob) + " target " + name(mob.getTarget());
            }
            case "attack" -> {
                LivingEntity victim = (LivingEntity) entity(a[2]);
                victim.hurtServer(level, new DamageSource(entity(a[1]), entity(a[1])), Float.parseFloat(a[3]));
                yield name(victim) + " hp " + health(victim);
            }
            case "kill" -> {
                LivingEntity victim = (LivingEntity) entity(a[1]);
                victim.hurtServer(level, new DamageSource(null, null), Float.MAX_VALUE);
                yield name(victim) + " died drops=" + victim.drops + " xp=" + victim.droppedExperience;
            }
            case "tick" -> {
                level.particles = 0;
                level.levelEvents = 0;
                for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) {
                    level.tick();
                }
                yield "time " + level.gameTime + " particles " + level.particles + " levelEvents " + level.levelEvents;
            }
            case "list" -> level.entities.stream().filter(e -> !e.isRemoved()).map(this::describe)
                    .collect(Collectors.joining("\n"));
            case "save" -> save();
            case "config" -> {
                IConfigScreenFactory factory = (IConfigScreenFactory) loader.container.extensionPoints.get(IConfigScreenFactory.class);
                yield factory == null ? "config: the config screen is client only" : factory.createScreen(loader.container, null).toString();
            }
            default -> "unknown command: " + a[0];
        };
    }

    private Entity create(String type, String[] a, int at, EntitySpawnReason reason) {
        Entity entity = Objects.requireNonNull(EntityType.byString(type), "unknown entity type " + type).create(level, reason);
        entity.setPos(Double.parseDouble(a[at]), Double.parseDouble(a[at + 1]), Double.parseDouble(a[at + 2]));
        return entity;
    }

    private String add(Entity entity) {
        level.addFreshEntity(entity);
        return name(entity) + " " + BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
    }

    private Entity entity(String name) {
        return level.entities.get(Integer.parseInt(name.replace("#", "")) - 1);
    }

    private String name(Entity entity) {
        return entity == null ? "none" : "#" + (level.entities.indexOf(entity) + 1);
    }

    private static String number(double value) {
        double rounded = Math.round(value * 100) / 100.0;
        return rounded == Math.rint(rounded) ? String.valueOf((long) rounded) : String.valueOf(rounded);
    }

    private static String health(LivingEntity entity) {
        return number(entity.getHealth()) + "/" + number(entity.getMaxHealth());
    }

    private String describe(Entity entity) {
        StringBuilder line = new StringBuilder(name(entity) + " " + BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()) + " "
                + entity.getUUID() + " at " + number(entity.getX()) + " " + number(entity.getY()) + " " + number(entity.getZ()));
        if (entity instanceof LivingEntity living) {
            line.append(" hp ").append(health(living)).append(living.isBaby() ? " baby" : "");
        }
        if (entity.getVehicle() != null) {
            line.append(" riding ").append(name(entity.getVehicle()));
        }
        if (entity instanceof Mob mob && mob.getTarget() != null) {
            line.append(" target ").append(name(mob.getTarget()));
        }
        if (entity instanceof LivingEntity living) {
            for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.MAINHAND)) {
                if (!living.getItemBySlot(slot).isEmpty()) {
                    line.append(" ").append(slot.name().toLowerCase()).append("=").append(living.getItemBySlot(slot));
                }
            }
            if (!living.effects.isEmpty()) {
                line.append(" effects=").append(living.effects.values());
            }
        }
        entity.attachments.forEach((type, value) ->
                line.append(" ").append(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type)).append("=").append(value));
        return line.toString();
    }

    public String save() throws IOException {
        List<Map<String, Object>> tags = level.entities.stream().filter(e -> !e.isRemoved() && !(e instanceof Player))
                .map(Entity::save).toList();
        Files.createDirectories(worldFile.getParent());
        Files.writeString(worldFile, GSON.toJson(Map.of("time", level.gameTime, "difficulty", level.difficulty, "entities", tags)));
        return "saved " + tags.size() + " entities";
    }
}
