// Stand-in for Minecraft's EntityTypeTagsProvider: writes each tag as data/<ns>/tags/entity_type/<path>.json.
package net.minecraft.data.tags;

import com.google.gson.GsonBuilder;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

public abstract class EntityTypeTagsProvider implements DataProvider {
    private final PackOutput output;
    private final CompletableFuture<HolderLookup.Provider> registries;
    private final Map<TagKey<EntityType<?>>, List<String>> tags = new LinkedHashMap<>();

    protected EntityTypeTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries, String modId) {
        this.output = output;
        this.registries = registries;
    }

    protected abstract void addTags(HolderLookup.Provider registries);

    protected TagAppender tag(TagKey<EntityType<?>> tag) {
        return new TagAppender(tags.computeIfAbsent(tag, t -> new ArrayList<>()));
    }

    @Override
    public void run() throws IOException {
        // Runs synchronously and writes files directly, whereas Minecraft's providers return a
        // CompletableFuture and save through a CachedOutput.
        addTags(registries.join());
        for (Map.Entry<TagKey<EntityType<?>>, List<String>> tag : tags.entrySet()) {
            Path file = output.outputFolder().resolve("data/" + tag.getKey().location().namespace()
                    + "/tags/entity_type/" + tag.getKey().location().path() + ".json");
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(Map.of("values", tag.getValue())) + "\n");
        }
    }

    public record TagAppender(List<String> values) {
        public TagAppender add(EntityType<?> type) {
            values.add(BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
            return this;
        }
    }
}
