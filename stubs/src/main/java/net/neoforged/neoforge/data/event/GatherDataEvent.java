// Stand-in for NeoForge's GatherDataEvent: collects the providers that the data run then runs.
package net.neoforged.neoforge.data.event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.neoforged.bus.api.Event;

public class GatherDataEvent {
    public static class Client extends Event {
        public final List<DataProvider> providers = new ArrayList<>();
        private final PackOutput output;

        public Client(PackOutput output) {
            this.output = output;
        }

        public <T extends DataProvider> T createProvider(
                BiFunction<PackOutput, CompletableFuture<HolderLookup.Provider>, T> factory) {
            // The lookup holds no registries here, unlike the game's full lookup.
            T provider = factory.apply(output, CompletableFuture.completedFuture(new HolderLookup.Provider() {
            }));
            providers.add(provider);
            return provider;
        }
    }
}
