// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus: register listener objects or
// classes, add lambda listeners, post events.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/**
 * Forge's interface also has unregister and generic listeners, which this stub does not offer.
 */
public interface IEventBus {
    /**
     * An object registers its public instance @SubscribeEvent methods; a Class registers its
     * public static ones.
     */
    void register(Object target);

    /**
     * The event type of a lambda or method reference is erased, so the listener is offered every
     * event and skipped for the types its own parameter cast rejects.
     */
    <T extends Event> void addListener(Consumer<T> consumer);

    /**
     * Calls the matching listeners by priority; returns whether the event ended up cancelled.
     */
    boolean post(Event event);
}
