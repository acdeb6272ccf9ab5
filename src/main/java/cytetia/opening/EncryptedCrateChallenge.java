/*
 * A random source seeded once chooses the step count and each round's target and layout, so the
 * same seed and step limits give the same rounds for the same inputs. submit checks one input
 * against the current round and either advances progress or resets it and rolls a new round.
 * optionCode tells what each of the four options shows.
 */
package cytetia.opening;

import net.minecraft.util.RandomSource;

/** Small server-authoritative pattern-lock puzzle used by Encrypted BR-crates. */
public final class EncryptedCrateChallenge {
    private final RandomSource random;
    private final Type type;
    private final int requiredSteps;
    private int progress;
    private int failures;
    private int target;
    private int layout;

    public EncryptedCrateChallenge(long seed, int minimumSteps, int maximumSteps) {
        this(seed, minimumSteps, maximumSteps, null);
    }

    EncryptedCrateChallenge(long seed, int minimumSteps, int maximumSteps, Type forcedType) {
        this.random = RandomSource.m_216335_(seed);
        // The type comes from bit 47 of the seed, which is bit 0 after rotating left by 17: 0
        // gives BINARY_PULSE and 1 gives MATRIX_MATCH.
        this.type = forcedType != null ? forcedType
                : (Long.rotateLeft(seed, 17) & 1L) == 0 ? Type.BINARY_PULSE : Type.MATRIX_MATCH;
        // Limits are clamped so min is at least 1 and max at least min; e.g. limits 0 and 0 become
        // 1 and 1, and limits 3 and 5 add 3 to m_188503_(3).
        int min = Math.max(1, minimumSteps);
        int max = Math.max(min, maximumSteps);
        this.requiredSteps = min + random.m_188503_(max - min + 1);
        nextRound();
    }

    public Result submit(int input) {
        if (input < 0 || input > 3) {
            return new Result(false, false, false);
        }
        // Pulse mode accepts an input equal to target & 1, so only 0 or 1 can pass; matrix mode
        // accepts the option index equal to layout & 3.
        boolean success = type == Type.BINARY_PULSE
                ? input == (target & 1)
                : input == layoutSlot();
        if (!success) {
            // A wrong answer drops progress to zero and rolls a new round, reported as a reset.
            progress = 0;
            failures++;
            nextRound();
            return new Result(true, false, true);
        }
        progress++;
        // The final step rolls no new round, so target and layout keep their last values.
        if (progress >= requiredSteps) return new Result(true, true, false);
        nextRound();
        return new Result(true, false, false);
    }

    private void nextRound() {
        target = type == Type.BINARY_PULSE ? random.m_188503_(2) : random.m_188503_(16);
        layout = random.m_188503_(4);
    }

    /** Code displayed by an option for the current round; 0/1 in pulse mode, 0-15 in matrix mode. */
    public int optionCode(int option) {
        if (option < 0 || option > 3) return -1;
        if (type != Type.MATRIX_MATCH) return option & 1;
        // Options are rotated from the correct one: with target 14 and layoutSlot 2, options 2, 3,
        // 0 and 1 show 14, 15, 0 and 1, so the correct option shows the target itself.
        int rotation = Math.floorMod(option - layoutSlot(), 4);
        return (target + rotation) & 0xf;
    }

    private int layoutSlot() { return layout & 3; }

    public Type type() { return type; }
    public int requiredSteps() { return requiredSteps; }
    public int progress() { return progress; }
    public int failures() { return failures; }
    public int target() { return target; }
    public int layout() { return layout; }

    public enum Type { BINARY_PULSE, MATRIX_MATCH }
    public record Result(boolean accepted, boolean solved, boolean reset) {}
}
