// Stand-in for Minecraft's net.minecraft.core.Registry: only the type that registry keys name
// (the item and menu registries themselves are Forge's stand-ins).
package net.minecraft.core;

/**
 * No lookup methods, unlike Minecraft's.
 */
public interface Registry<T> {
}
