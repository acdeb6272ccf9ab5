/*
 * Tracks one opening session through a single move out of PENDING into COMMITTED or ABORTED.
 * Commit and abort work only while the state is PENDING and return false after that, so the first
 * of the two calls decides the outcome.
 */
package cytetia.opening;

/**
 * Небольшая state machine для сессии открытия
 * (pending -> committed/aborted).
 */
final class CrateOpeningLifecycle {

    enum State {
        PENDING,
        COMMITTED,
        ABORTED
    }

    /**
     * Every session starts pending, and no method ever sets it back to PENDING.
     */
    private State state = State.PENDING;

    boolean commit() {
        if (state != State.PENDING) {
            return false;
        }
        state = State.COMMITTED;
        return true;
    }

    boolean abort() {
        if (state != State.PENDING) {
            return false;
        }
        state = State.ABORTED;
        return true;
    }

    boolean active() {
        return state == State.PENDING;
    }

    boolean committed() {
        return state == State.COMMITTED;
    }

    boolean terminal() {
        return state != State.PENDING;
    }

    State state() {
        return state;
    }
}
