// Stand-in for Forge's event bus: a small working replacement. Listeners are kept by priority; @SubscribeEvent
// methods of a registered class (static) or object (instance) are typed by their parameter. A listener added as a
// bare Consumer has no known type: it is offered every event, and one whose cast refuses the event is skipped.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    /** refused / accepted: event classes a bare Consumer's cast has refused or taken, so each class is tried once. */
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call,
                            Set<Class<?>> refused, Set<Class<?>> accepted) {
        Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call) {
            this(priority, receiveCanceled, type, call, ConcurrentHashMap.newKeySet(), ConcurrentHashMap.newKeySet());
        }
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        // Forge gathers public methods, inherited ones included; this takes only the class's own
        // declared methods, of any access, and opens them with setAccessible.
        for (Method m : type.getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != isClass) {
                continue;
            }
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take one Event");
            }
            m.setAccessible(true);
            Object receiver = isClass ? null : target;
            add(new Listener(sub.priority(), sub.receiveCanceled(), m.getParameterTypes()[0], event -> {
                try {
                    m.invoke(receiver, event);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }));
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        addListener(EventPriority.NORMAL, listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
        // Forge reads T from the Consumer's generic signature and rejects a listener whose type it
        // cannot find; here the type stays null, so post offers it every event.
        add(new Listener(priority, false, null, (Consumer<Event>) listener));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> listener) {
        add(new Listener(priority, receiveCanceled, type, (Consumer<Event>) listener));
    }

    private void add(Listener listener) {
        List<Listener> sorted = new ArrayList<>(listeners);
        sorted.add(listener);
        sorted.sort(Comparator.comparing(Listener::priority));
        listeners.clear();
        listeners.addAll(sorted);
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (l.type != null && !l.type.isInstance(event) || event.isCanceled() && !l.receiveCanceled) {
                continue;
            }
            if (l.type != null) {
                l.call.accept(event);
                continue;
            }
            if (l.refused.contains(event.getClass())) {
                continue;
            }
            try {
                l.call.accept(event);
                l.accepted.add(event.getClass());
            } catch (ClassCastException e) {
                // The untyped listener's own cast refused this event: it listens for another type.
                StackTraceElement[] trace = e.getStackTrace();
                // A method reference's frame is hidden, so its cast shows up as thrown from here.
                // A cast the JIT has made hot throws without a trace: that is a refusal unless the class was taken before.
                if (trace.length == 0 ? l.accepted.contains(event.getClass()) : !trace[0].getClassName().contains("$$Lambda")
                        && !trace[0].getClassName().equals(EventBus.class.getName())) {
                    throw e;
                }
                l.refused.add(event.getClass());
            }
        }
        return event.isCanceled();
    }
}
