// Stand-in for Ponder's MultiTagBuilder: adds several components to one tag.
package net.createmod.ponder.api.registration;

public interface MultiTagBuilder {
    interface Tag<T> {
        Tag<T> add(T component);
    }
}
