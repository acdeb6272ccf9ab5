// Stand-in for Forge's net.minecraftforge.eventbus.api.EventPriority: listeners run from NORMAL
// to LOWEST (the mod uses no other priority).
package net.minecraftforge.eventbus.api;

/**
 * Forge's enum also has HIGHEST, HIGH and LOW between and around these two; this stub has only
 * NORMAL and LOWEST.
 */
public enum EventPriority {
    NORMAL,
    LOWEST
}
