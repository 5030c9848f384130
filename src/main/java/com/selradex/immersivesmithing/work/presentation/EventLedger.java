package com.selradex.immersivesmithing.work.presentation;

import com.selradex.immersivesmithing.network.packet.WorkEventPacket;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * Which work events this client has already seen. Bounded: once capacity is passed, the
 * oldest entry is dropped.
 */
public final class EventLedger {
    private final int capacity;
    private final LinkedHashMap<Key, Boolean> seen;

    public EventLedger(int capacity) {
        // Never fewer than eight entries: a capacity of 3 becomes 8.
        this.capacity = Math.max(8, capacity);
        // Access order is off, so the eldest is always the first accepted; seeing an event again
        // does not refresh it.
        this.seen = new LinkedHashMap<>(64, 0.75F, false) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Key, Boolean> eldest) {
                return size() > EventLedger.this.capacity;
            }
        };
    }

    /** The identity events are deduplicated by. */
    public record Key(ResourceLocation dimension, BlockPos pos, int instance, int piece, long serial) {
        public static Key of(WorkEventPacket event) {
            return new Key(event.dimension(), event.pos(), event.instance(), event.piece(), event.serial());
        }
    }

    /** Records one event; true if it had not been seen before. */
    public synchronized boolean accept(WorkEventPacket event) {
        // The stored value is never null, so a null result means the key is new.
        return seen.put(Key.of(event), Boolean.TRUE) == null;
    }

    public synchronized boolean contains(WorkEventPacket event) {
        return seen.containsKey(Key.of(event));
    }

    public synchronized int size() {
        return seen.size();
    }

    public int capacity() {
        return capacity;
    }

    public synchronized void clear() {
        seen.clear();
    }
}
