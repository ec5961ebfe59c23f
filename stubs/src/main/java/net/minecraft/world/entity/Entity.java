// Stand-in for Minecraft's Entity: type, UUID, position, tick count, persistent data, NeoForge attachments, vehicle and saved state.
package net.minecraft.world.entity;

import com.mojang.serialization.MapCodec;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class Entity {
    public int tickCount;
    private final EntityType<?> type;
    private final Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private boolean removed;
    private Entity vehicle;
    private final CompoundTag persistentData = new CompoundTag();
    public final Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    /**
     * Every entity is 0.6 wide with eyes at 1.62 here, whatever its type; Minecraft takes both
     * from the type's dimensions.
     */
    public float getBbWidth() {
        return 0.6F;
    }

    public float getEyeHeight() {
        return 1.62F;
    }

    public double distanceToSqr(Entity other) {
        return (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z);
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isAlive() {
        return !removed;
    }

    public void discard() {
        removed = true;
    }

    public Entity getVehicle() {
        return vehicle == null || vehicle.isRemoved() ? null : vehicle;
    }

    /**
     * Always succeeds and leaves the vehicle's passenger list untouched; Minecraft can refuse a
     * ride and records the passenger on the vehicle.
     */
    public boolean startRiding(Entity vehicle) {
        this.vehicle = vehicle;
        return true;
    }

    /**
     * Does nothing here; in Minecraft it shows spawn particles.
     */
    public void spawnAnim() {
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        return (T) attachments.computeIfAbsent(type.get(), t -> t.defaultValue.get());
    }

    public <T> void setData(Supplier<AttachmentType<T>> type, T value) {
        attachments.put(type.get(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getExistingDataOrNull(Supplier<AttachmentType<T>> type) {
        return (T) attachments.get(type.get());
    }

    public void restoreFrom(Entity other) {
        load(other.save());
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> save() {
        Map<String, Object> tag = new LinkedHashMap<>();
        tag.put("id", BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
        tag.put("UUID", uuid.toString());
        tag.put("Pos", List.of(x, y, z));
        tag.put("NeoForgeData", new LinkedHashMap<>(persistentData.values));
        Map<String, Object> saved = new LinkedHashMap<>();
        attachments.forEach((attachment, value) -> {
            if (attachment.codec != null) {
                Map<String, Object> fields = new LinkedHashMap<>();
                ((MapCodec<Object>) attachment.codec).encode(value, fields);
                saved.put(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(attachment).toString(), fields);
            }
        });
        tag.put("neoforge:attachments", saved);
        if (getVehicle() != null) {
            tag.put("Vehicle", vehicle.uuid.toString());
        }
        return tag;
    }

    @SuppressWarnings("unchecked")
    public void load(Map<String, Object> tag) {
        uuid = UUID.fromString((String) tag.get("UUID"));
        List<Number> pos = (List<Number>) tag.get("Pos");
        setPos(pos.get(0).doubleValue(), pos.get(1).doubleValue(), pos.get(2).doubleValue());
        persistentData.values.putAll((Map<String, Object>) tag.get("NeoForgeData"));
        ((Map<String, Map<String, Object>>) tag.get("neoforge:attachments")).forEach((id, fields) -> {
            // An id missing from the attachment registry throws a NullPointerException here,
            // whereas NeoForge logs the unknown attachment and skips it.
            AttachmentType<?> attachment = NeoForgeRegistries.ATTACHMENT_TYPES.entries.get(Identifier.parse(id));
            attachments.put(attachment, attachment.codec.decode(fields));
        });
    }
}
