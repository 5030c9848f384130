// Stand-in for Forge 47's LazyOptional: only the members this mod calls.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public final class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    @Nullable
    private final Supplier<T> supplier;
    @Nullable
    private T value;
    private boolean valid = true;

    private LazyOptional(@Nullable Supplier<T> supplier) {
        this.supplier = supplier;
    }

    /** A value made on first use. */
    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return new LazyOptional<>(supplier);
    }

    public static <T> LazyOptional<T> empty() {
        return EMPTY.cast();
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    public boolean isPresent() {
        return supplier != null && valid;
    }

    /** The value, made now if need be; empty once invalidated. */
    public Optional<T> resolve() {
        if (!isPresent()) {
            return Optional.empty();
        }
        if (value == null) {
            // A null from the supplier gives an empty result and is asked for again next time,
            // while Forge's throws instead.
            value = supplier.get();
        }
        return Optional.ofNullable(value);
    }

    /** The holder is gone: whoever kept this optional finds it empty from now on. */
    public void invalidate() {
        if (this != EMPTY) {
            valid = false;
        }
    }
}
