// Stand-in for Minecraft's CompoundTag: named values, of which the mod uses booleans.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class CompoundTag {
    public final Map<String, Object> values = new LinkedHashMap<>();

    public Optional<Boolean> getBoolean(String key) {
        return Optional.ofNullable((Boolean) values.get(key));
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void remove(String key) {
        values.remove(key);
    }
}
