/*
 * Drives the encrypted crate challenge through its public state: a seed fixes the puzzle type,
 * step count, target and layout, and each submit returns a Result of three flags. The tests check
 * that equal seeds give equal challenges across 40 seeds, that a wrong pulse answer resets
 * progress and counts a failure, and that the matrix puzzle's four options hold the target and its
 * next three values.
 */
package cytetia.opening;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cytetia.opening.EncryptedCrateChallenge.Result;
import cytetia.opening.EncryptedCrateChallenge.Type;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The encrypted crate's challenge, step by step. */
class EncryptedCrateChallengeTest {
    /**
     * The four Result shapes a submit can give: an option out of range is refused, a right answer
     * is a step, a wrong one resets progress, and the last right one solves.
     */
    static final Result REFUSED = new Result(false, false, false);
    static final Result STEP = new Result(true, false, false);
    static final Result RESET = new Result(true, false, true);
    static final Result SOLVED = new Result(true, true, false);

    @Test
    void theSeedFixesTypeStepsAndRounds() {
        Set<Type> types = EnumSet.noneOf(Type.class);
        for (int i = 0; i < 40; i++) {
            // Challenge seeds are mixed 64-bit values; the type comes from a high bit.
            long seed = i * 0x9E3779B97F4A7C15L;
            EncryptedCrateChallenge a = new EncryptedCrateChallenge(seed, 3, 5);
            EncryptedCrateChallenge b = new EncryptedCrateChallenge(seed, 3, 5);
            assertEquals(a.type() + " " + a.requiredSteps() + " " + a.target() + " " + a.layout(),
                    b.type() + " " + b.requiredSteps() + " " + b.target() + " " + b.layout());
            assertTrue(a.requiredSteps() >= 3 && a.requiredSteps() <= 5);
            types.add(a.type());
        }
        // The 40 seeds must between them produce every Type, so a seed-to-type mapping that skips
        // a type fails here.
        assertEquals(EnumSet.allOf(Type.class), types);
        assertEquals(1, new EncryptedCrateChallenge(7, 0, 0).requiredSteps(), "at least one step");
        assertEquals(6, new EncryptedCrateChallenge(7, 6, 2).requiredSteps(), "a maximum below the minimum gives the minimum");
    }

    @Test
    void pulseStepsMustBeRightInARow() {
        EncryptedCrateChallenge challenge = new EncryptedCrateChallenge(11, 3, 3, Type.BINARY_PULSE);
        // Option 4 and option -1 lie outside the pulse puzzle's options and are refused without
        // counting a failure, as the next check shows.
        assertEquals(REFUSED, challenge.submit(4));
        assertEquals(REFUSED, challenge.submit(-1));
        assertEquals(0, challenge.failures());
        // Pulse options alternate 0 and 1 over indices 0 to 3, and index 4 gives -1 for no option.
        assertEquals("0 1 0 1 -1", challenge.optionCode(0) + " " + challenge.optionCode(1) + " " + challenge.optionCode(2)
                + " " + challenge.optionCode(3) + " " + challenge.optionCode(4));

        // The right pulse is the target's low bit; for a target of 6 it is 0, and submitting 1
        // instead drops progress back to 0 and adds one failure.
        assertEquals(STEP, challenge.submit(challenge.target() & 1));
        assertEquals(1, challenge.progress());
        assertEquals(RESET, challenge.submit(1 - (challenge.target() & 1)));
        assertEquals(0, challenge.progress());
        assertEquals(1, challenge.failures());

        assertEquals(STEP, challenge.submit(challenge.target() & 1));
        assertEquals(STEP, challenge.submit(challenge.target() & 1));
        int target = challenge.target();
        // The target is read before the third right answer in a row so that it can be compared
        // after solving.
        assertEquals(SOLVED, challenge.submit(target & 1));
        assertEquals(3, challenge.progress());
        assertEquals(target, challenge.target(), "the solved round stays shown");
    }

    @Test
    void matrixAnswerIsTheOptionShowingTheTarget() {
        EncryptedCrateChallenge challenge = new EncryptedCrateChallenge(11, 2, 2, Type.MATRIX_MATCH);
        for (int round = 0; round < 2; round++) {
            int target = challenge.target();
            Set<Integer> codes = new HashSet<>();
            for (int option = 0; option < 4; option++) {
                codes.add(challenge.optionCode(option));
            }
            // The options show the target and the next three values modulo 16, in some order; a
            // target of 14 gives 14, 15, 0 and 1.
            assertEquals(Set.of(target, (target + 1) & 15, (target + 2) & 15, (target + 3) & 15), codes);
            // The low two bits of the layout pick which option carries the target.
            int answer = challenge.layout() & 3;
            assertEquals(target, challenge.optionCode(answer));
            if (round == 0) {
                // A wrong option resets the round, and the answer's position is then taken from
                // the layout again instead of being reused.
                assertEquals(RESET, challenge.submit((answer + 1) & 3));
                answer = challenge.layout() & 3;
            }
            // Round 0 ends in a step, and round 1, the last of the two required steps, solves the
            // challenge.
            assertEquals(round == 1 ? SOLVED : STEP, challenge.submit(answer));
        }
    }
}
