// Stand-in for NeoForge's DeferredRegister: entries are made and bound when RegisterEvent is posted; read before, they throw.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String namespace;
    private final List<Runnable> binders = new ArrayList<>();

    private DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    public <I extends T> Supplier<I> register(String name, Supplier<? extends I> factory) {
        Identifier id = Identifier.fromNamespaceAndPath(namespace, name);
        AtomicReference<I> value = new AtomicReference<>();
        binders.add(() -> {
            value.set(factory.get());
            registry.entries.put(id, value.get());
        });
        return () -> Objects.requireNonNull(value.get(), () -> "Registry entry not present: " + id);
    }

    public void register(IEventBus bus) {
        // Any RegisterEvent runs every binder here and makes fresh entries each time, while
        // NeoForge binds entries only for the event's own registry.
        bus.addListener(RegisterEvent.class, event -> binders.forEach(Runnable::run));
    }
}
