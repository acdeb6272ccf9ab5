// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Property: a named
// block state property with its value class and allowed values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

/**
 * Properties are compared by identity here, not by name and type as in the real class.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    public abstract Collection<T> getPossibleValues();

    @Override
    public String toString() {
        return name;
    }
}
