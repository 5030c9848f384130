// Stand-in for Forge 47's DeferredRegister: collects a mod's entries for one registry and, once registered on the
// mod bus, puts them into the matching BuiltInRegistries registry when the host posts that registry's RegisterEvent
// (ForgeRegistries.postRegisterEvents does this for every registry in the game's order).
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean seenRegisterEvent;

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modid) {
        this.registryKey = Objects.requireNonNull(registryKey, "registryKey");
        this.modid = Objects.requireNonNull(modid, "modid");
        ForgeRegistries.noteRegistry(registryKey);
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry.getRegistryKey(), modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (seenRegisterEvent) {
            throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        }
        Objects.requireNonNull(supplier, "supplier");
        ResourceLocation id = new ResourceLocation(modid, name);
        RegistryObject<I> object = RegistryObject.create(id, registryKey);
        if (entries.putIfAbsent((RegistryObject<T>) object, supplier) != null) {
            throw new IllegalArgumentException("Duplicate registration " + name);
        }
        return object;
    }

    /** Adds the listener that registers the entries when the RegisterEvent for this registry is posted. */
    public void register(IEventBus bus) {
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::addEntries);
    }

    private void addEntries(RegisterEvent event) {
        if (event.getRegistryKey() != registryKey) {
            return;
        }
        seenRegisterEvent = true;
        for (Map.Entry<RegistryObject<T>, Supplier<? extends T>> e : entries.entrySet()) {
            RegistryObject<T> object = e.getKey();
            Supplier<? extends T> supplier = e.getValue();
            event.register(registryKey, object.getId(), () -> {
                T value = supplier.get();
                // The reference is set from the value as the supplier runs, before it enters the
                // registry, whereas Forge updates each RegistryObject from the event after
                // registering it.
                object.updateReference(value);
                return value;
            });
        }
    }
}
