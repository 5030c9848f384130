// Stand-in for Ponder's ElementLink: a build-time handle to an element the scene resolves later.
package net.createmod.ponder.api.element;

import java.util.UUID;

public final class ElementLink<T extends PonderElement> {
    private final Class<T> elementClass;
    private final UUID id;

    public ElementLink(Class<T> elementClass) {
        this(elementClass, UUID.randomUUID());
    }

    public ElementLink(Class<T> elementClass, UUID id) {
        this.elementClass = elementClass;
        this.id = id;
    }

    public UUID getId() {
        return id;
    }

    public T cast(PonderElement element) {
        return elementClass.cast(element);
    }
}
