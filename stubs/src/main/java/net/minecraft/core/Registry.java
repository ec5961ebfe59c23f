// Stand-in for a Minecraft registry: ids to values, with tags read once from the data/<ns>/tags/<name>/ resources.
package net.minecraft.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class Registry<T> {
    public final String name;
    public final Map<Identifier, T> entries = new LinkedHashMap<>();
    private final Map<Identifier, JsonArray> tags = new HashMap<>();

    public Registry(String name) {
        this.name = name;
    }

    public Identifier getKey(T value) {
        return entries.entrySet().stream().filter(e -> e.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    public Holder<T> wrapAsHolder(T value) {
        // Membership is a plain string match on the tag file's values, read once per tag and
        // cached; unlike Minecraft, #tag references are not expanded and tags never reload.
        return tag -> tags.computeIfAbsent(tag.location(), this::readTag).contains(new JsonPrimitive(getKey(value).toString()));
    }

    private JsonArray readTag(Identifier id) {
        String resource = "/data/" + id.namespace() + "/tags/" + name + "/" + id.path() + ".json";
        try (InputStream in = Registry.class.getResourceAsStream(resource)) {
            return in == null ? new JsonArray() : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("values");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
