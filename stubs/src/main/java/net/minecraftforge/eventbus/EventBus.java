// Stand-in for Forge's net.minecraftforge.eventbus.EventBus: a plain synchronous event bus with
// priorities, cancelling, @SubscribeEvent scanning and lambda listeners.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        int found = 0;
        for (Method method : type.getMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || Modifier.isStatic(method.getModifiers()) != statics) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + method
                        + " must take exactly one Event parameter");
            }
            method.setAccessible(true);
            Object receiver = statics ? null : target;
            addListener(new Listener(subscribe.priority(), parameters[0].asSubclass(Event.class), event -> {
                try {
                    method.invoke(receiver, event);
                } catch (InvocationTargetException e) {
                    throw rethrow(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }));
            found++;
        }
        if (found == 0) {
            throw new IllegalArgumentException(type.getName() + " has no "
                    + (statics ? "static" : "instance") + " @SubscribeEvent methods");
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // Forge resolves a lambda listener's event type when it is added; this bus does not, so
        // the listener is offered every event, and an event class is skipped from then on once the
        // cast fails in offer.
        addListener(new Listener(EventPriority.NORMAL, null, castConsumer(consumer)));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        for (Listener listener : snapshot) {
            // Once the event is cancelled, every later listener is skipped here; Forge still calls
            // listeners subscribed with receiveCanceled.
            if (event.isCanceled()) {
                continue;
            }
            listener.offer(event);
        }
        return event.isCanceled();
    }

    private void addListener(Listener listener) {
        synchronized (listeners) {
            listeners.add(listener);
            // A stable sort keeps registration order within one priority.
            listeners.sort(Comparator.comparingInt(l -> l.priority.ordinal()));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> Consumer<Event> castConsumer(Consumer<T> consumer) {
        return (Consumer<Event>) (Consumer<?>) consumer;
    }

    private static RuntimeException rethrow(Throwable cause) {
        if (cause instanceof RuntimeException runtime) {
            throw runtime;
        }
        if (cause instanceof Error error) {
            throw error;
        }
        throw new RuntimeException(cause);
    }

    private static final class Listener {
        private final EventPriority priority;
        // Null for a lambda listener whose event type is not known.
        private final Class<? extends Event> eventType;
        private final Consumer<Event> consumer;
        private final Set<Class<?>> rejected = ConcurrentHashMap.newKeySet();

        private Listener(EventPriority priority, Class<? extends Event> eventType, Consumer<Event> consumer) {
            this.priority = priority;
            this.eventType = eventType;
            this.consumer = consumer;
        }

        private void offer(Event event) {
            if (eventType != null) {
                if (eventType.isInstance(event)) {
                    consumer.accept(event);
                }
                return;
            }
            if (rejected.contains(event.getClass())) {
                return;
            }
            try {
                consumer.accept(event);
            } catch (ClassCastException e) {
                // The erased lambda casts its argument in a hidden frame, so a cast failure of
                // the parameter itself surfaces with this class on top of the stack; any other
                // cast failure comes from inside the listener and is passed on.
                StackTraceElement[] trace = e.getStackTrace();
                if (trace.length > 0 && trace[0].getClassName().equals(Listener.class.getName())) {
                    rejected.add(event.getClass());
                    return;
                }
                throw e;
            }
        }
    }
}
