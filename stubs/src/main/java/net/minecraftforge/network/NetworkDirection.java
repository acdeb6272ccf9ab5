// Stand-in for Forge's net.minecraftforge.network.NetworkDirection: which way a play message
// travels.
package net.minecraftforge.network;

/**
 * Forge also has the two login directions; this stub has only the play ones.
 */
public enum NetworkDirection {
    PLAY_TO_SERVER,
    PLAY_TO_CLIENT
}
