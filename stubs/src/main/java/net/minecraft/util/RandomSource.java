// Stand-in for Minecraft's net.minecraft.util.RandomSource: a seeded java.util.Random, so the
// same seed always gives the same rolls.
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private final Random random;

    private RandomSource(Random random) {
        this.random = random;
    }

    /** create: a source with a fresh random seed. */
    public static RandomSource m_216327_() {
        return new RandomSource(new Random());
    }

    /** create(seed) */
    public static RandomSource m_216335_(long seed) {
        return new RandomSource(new Random(seed));
    }

    /** nextInt(bound): 0 inclusive to bound exclusive. */
    public int m_188503_(int bound) {
        return random.nextInt(bound);
    }

    /** nextLong */
    public long m_188505_() {
        return random.nextLong();
    }

    /** nextDouble: 0 inclusive to 1 exclusive. */
    public double m_188500_() {
        return random.nextDouble();
    }
}
