/*
 * Lists the wand modes; WandNbt.mode falls back to APPLY_PRESET for blank or unknown values.
 */
package cytetia.wand;

public enum WandMode {
    APPLY_PRESET,
    INFO,
    UNMARK,
    REROLL,
    CYCLE_TIER
}
