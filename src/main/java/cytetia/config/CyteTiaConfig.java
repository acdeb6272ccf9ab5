/*
 * Defines the mod's settings as one Forge config spec and exposes them as public static handles
 * that other code reads with get(). A static initializer builds the spec in sections: general,
 * match, br_r_integration, match_notifications, opening_animation with a nested visual section,
 * encrypted_crates, simple_mode and debug. canEdit grants editing when the all-players flag is on
 * and otherwise defers to the configured permission level. chatColor turns a stored color name
 * into a ChatFormatting value, with a fallback chosen by the caller.
 */
package cytetia.config;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.ForgeConfigSpec;

public final class CyteTiaConfig {
    /**
     * Assigned only at the end of the static block, once every value below has been defined, so
     * the built spec covers all sections.
     */
    public static final ForgeConfigSpec SPEC;
    /**
     * A plain string value: the spec stores any text here, so code that reads it sees whatever the
     * file holds.
     */
    public static final ForgeConfigSpec.ConfigValue<String> GENERATE_MODE;
    public static final ForgeConfigSpec.BooleanValue STRICT_WHITELIST;
    public static final ForgeConfigSpec.BooleanValue CLEAR_CONTAINER_BEFORE_FILL;
    public static final ForgeConfigSpec.BooleanValue DENY_BREAK_UNOPENED_CRATES;
    public static final ForgeConfigSpec.BooleanValue DISABLE_HOPPER_EXTRACT_UNOPENED;
    public static final ForgeConfigSpec.BooleanValue SHUFFLE_SLOTS;
    public static final ForgeConfigSpec.BooleanValue ALL_PLAYERS_CAN_EDIT;
    public static final ForgeConfigSpec.ConfigValue<String> DEFAULT_PROFILE;
    public static final ForgeConfigSpec.IntValue PERMISSION_LEVEL;
    public static final ForgeConfigSpec.IntValue MAX_SCAN_RADIUS;
    public static final ForgeConfigSpec.IntValue TOOLTIP_DELAY_MS;
    public static final ForgeConfigSpec.BooleanValue USE_MATCH_SEED;
    public static final ForgeConfigSpec.BooleanValue RESET_CRATES_ON_MATCH_START;
    public static final ForgeConfigSpec.BooleanValue CLEAR_OLD_ITEMS_ON_RESET;
    public static final ForgeConfigSpec.BooleanValue QUEUE_REFILL_UNLOADED_CRATES_ON_MATCH_START;
    public static final ForgeConfigSpec.IntValue REFILL_QUEUE_ACTIVE_CHUNKS;
    public static final ForgeConfigSpec.IntValue REFILL_QUEUE_CRATES_PER_TICK;
    public static final ForgeConfigSpec.IntValue REFILL_QUEUE_CHUNK_TIMEOUT_TICKS;
    public static final ForgeConfigSpec.BooleanValue LOG_ROLLS;
    public static final ForgeConfigSpec.BooleanValue LOG_MISSING_ITEMS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_DEBUG_COMMANDS;
    public static final ForgeConfigSpec.BooleanValue BRR_INTEGRATION_ENABLED;
    public static final ForgeConfigSpec.BooleanValue BRR_DETECT_BRR;
    public static final ForgeConfigSpec.BooleanValue BRR_SYNC_MATCH_FROM_BRR;
    public static final ForgeConfigSpec.BooleanValue BRR_SHOW_STATUS_IN_GUI;
    public static final ForgeConfigSpec.BooleanValue ANNOUNCE_LOOT_READY;
    public static final ForgeConfigSpec.BooleanValue ANNOUNCE_TO_ALL_PLAYERS;
    public static final ForgeConfigSpec.ConfigValue<String> LOOT_READY_MESSAGE;
    public static final ForgeConfigSpec.ConfigValue<String> LOOT_READY_PREFIX;
    public static final ForgeConfigSpec.ConfigValue<String> LOOT_READY_COLOR;
    public static final ForgeConfigSpec.BooleanValue LOOT_READY_SOUND;
    public static final ForgeConfigSpec.BooleanValue OPENING_ANIMATION_ENABLED;
    public static final ForgeConfigSpec.IntValue OPENING_ANIMATION_DURATION_TICKS;
    public static final ForgeConfigSpec.IntValue OPENING_ANIMATION_CYCLE_INTERVAL_TICKS;
    public static final ForgeConfigSpec.BooleanValue LOCK_SLOTS_DURING_ANIMATION;
    public static final ForgeConfigSpec.BooleanValue SHOW_FAKE_ITEMS;
    public static final ForgeConfigSpec.BooleanValue USE_REAL_LOOT_SLOTS;
    public static final ForgeConfigSpec.BooleanValue PLAY_OPEN_SOUND;
    public static final ForgeConfigSpec.BooleanValue PLAY_FINISH_SOUND;
    public static final ForgeConfigSpec.BooleanValue SHOW_RARITY_COLORS;
    public static final ForgeConfigSpec.BooleanValue SEND_ACTIONBAR_STATUS;
    public static final ForgeConfigSpec.BooleanValue PREVENT_CLOSE_SKIP;
    public static final ForgeConfigSpec.ConfigValue<String> COMMON_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> UNCOMMON_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> RARE_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> EPIC_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> LEGENDARY_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> MYTHIC_COLOR;
    public static final ForgeConfigSpec.BooleanValue ENCRYPTED_CRATES_ENABLED;
    /**
     * The only floating-point setting in the spec; it holds a percentage from 0 to 100.
     */
    public static final ForgeConfigSpec.DoubleValue ENCRYPTED_CRATES_CHANCE_PERCENT;
    public static final ForgeConfigSpec.IntValue ENCRYPTED_MIN_FILLED_SLOTS_PERCENT;
    public static final ForgeConfigSpec.IntValue ENCRYPTED_MAX_FILLED_SLOTS_PERCENT;
    public static final ForgeConfigSpec.IntValue ENCRYPTED_BONUS_ROLL_ATTEMPTS;
    public static final ForgeConfigSpec.IntValue ENCRYPTED_CHALLENGE_TIMEOUT_TICKS;
    public static final ForgeConfigSpec.IntValue ENCRYPTED_INPUT_COOLDOWN_TICKS;
    public static final ForgeConfigSpec.IntValue ENCRYPTED_MIN_CHALLENGE_STEPS;
    public static final ForgeConfigSpec.IntValue ENCRYPTED_MAX_CHALLENGE_STEPS;
    public static final ForgeConfigSpec.IntValue ENCRYPTED_POST_CHALLENGE_ROLL_TICKS;
    public static final ForgeConfigSpec.BooleanValue SIMPLE_MODE_ENABLED;
    public static final ForgeConfigSpec.IntValue SIMPLE_DEFAULT_MIN_ITEMS;
    public static final ForgeConfigSpec.IntValue SIMPLE_DEFAULT_MAX_ITEMS;
    public static final ForgeConfigSpec.BooleanValue SIMPLE_ALLOW_DUPLICATES;
    public static final ForgeConfigSpec.BooleanValue SIMPLE_RESPECT_ITEM_COUNT_RANGE;
    public static final ForgeConfigSpec.BooleanValue SIMPLE_RESPECT_MAX_PER_CRATE;
    public static final ForgeConfigSpec.BooleanValue SIMPLE_IGNORE_RARITY;
    public static final ForgeConfigSpec.BooleanValue SIMPLE_IGNORE_WEIGHT;
    public static final ForgeConfigSpec.BooleanValue SIMPLE_IGNORE_GROUPS;
    public static final ForgeConfigSpec.BooleanValue SIMPLE_IGNORE_SLOT_RULES;
    public static final ForgeConfigSpec.BooleanValue SIMPLE_INCLUDE_LINKED_LOOT;
    public static final ForgeConfigSpec.BooleanValue SIMPLE_EXCLUDE_INVALID_TACZ_EMPTY_ITEMS;
    public static final ForgeConfigSpec.BooleanValue SIMPLE_SHUFFLE_SLOTS;

    static {
        // Each push opens a named section and the matching pop closes it. Keys are unique only
        // within their section path, which is why "enabled" is defined in several sections. The
        // layout of the file follows the order of these builder calls, not the order of the field
        // declarations above.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.push("general");
        // define with a string default accepts any text. The spec does not limit this setting to
        // the two modes named in its comment.
        GENERATE_MODE = builder.comment("ON_FIRST_OPEN fills crates lazily. ON_MATCH_START additionally fills marked loaded crates when a match starts.")
                .define("generate_mode", "ON_FIRST_OPEN");
        STRICT_WHITELIST = builder.define("strict_whitelist", true);
        CLEAR_CONTAINER_BEFORE_FILL = builder.define("clear_container_before_fill", true);
        DENY_BREAK_UNOPENED_CRATES = builder.define("deny_break_unopened_crates", true);
        DISABLE_HOPPER_EXTRACT_UNOPENED = builder.comment("Keeps unopened crate loot virtual until its server-authorized opening commits, so automation cannot extract it.")
                .define("disable_hopper_extract_unopened", true);
        SHUFFLE_SLOTS = builder.define("shuffle_slots", true);
        ALL_PLAYERS_CAN_EDIT = builder.comment("Unsafe on public servers. When false, only players with permission_level may edit CyteTia data.")
                .define("all_players_can_edit", false);
        DEFAULT_PROFILE = builder.define("default_profile", "default");
        // The default is 2 and the allowed range is 0 to 4. Both canEdit overloads pass this
        // number on when the all-players flag is off.
        PERMISSION_LEVEL = builder.defineInRange("permission_level", 2, 0, 4);
        MAX_SCAN_RADIUS = builder.comment("Server-authoritative maximum radius for loaded-crate scans.")
                .defineInRange("max_scan_radius", 64, 1, 5000);
        // Measured in milliseconds rather than ticks, with a range of 100 to 3000.
        TOOLTIP_DELAY_MS = builder.defineInRange("tooltip_delay_ms", 500, 100, 3000);
        builder.pop();
        builder.push("match");
        USE_MATCH_SEED = builder.define("use_match_seed", true);
        RESET_CRATES_ON_MATCH_START = builder.define("reset_crates_on_match_start", true);
        CLEAR_OLD_ITEMS_ON_RESET = builder.define("clear_old_items_on_reset", true);
        QUEUE_REFILL_UNLOADED_CRATES_ON_MATCH_START = builder.comment("Queue marked crates across loaded and unloaded chunks after an external match reset.")
                .define("queue_refill_unloaded_crates_on_match_start", true);
        REFILL_QUEUE_ACTIVE_CHUNKS = builder.comment("Maximum forced chunks held by the match-start refill queue at once.")
                .defineInRange("refill_queue_active_chunks", 1, 1, 8);
        REFILL_QUEUE_CRATES_PER_TICK = builder.comment("Maximum marked crates cleared by the match-start reset queue per tick. Loot is generated on first open so its animation remains visible.")
                .defineInRange("refill_queue_crates_per_tick", 2, 1, 32);
        REFILL_QUEUE_CHUNK_TIMEOUT_TICKS = builder.comment("How long the refill queue waits for a forced chunk before skipping it.")
                .defineInRange("refill_queue_chunk_timeout_ticks", 600, 20, 7200);
        builder.pop();
        // The section name br_r_integration differs from the brr prefix used on the field names,
        // so a file edited by hand must use the section name.
        builder.push("br_r_integration");
        BRR_INTEGRATION_ENABLED = builder.define("enabled", true);
        BRR_DETECT_BRR = builder.define("detect_brr", true);
        BRR_SYNC_MATCH_FROM_BRR = builder.define("sync_match_from_brr", true);
        BRR_SHOW_STATUS_IN_GUI = builder.define("show_brr_status_in_gui", true);
        builder.pop();
        builder.push("match_notifications");
        ANNOUNCE_LOOT_READY = builder.define("announce_loot_ready", true);
        ANNOUNCE_TO_ALL_PLAYERS = builder.define("announce_to_all_players", true);
        // The default is a literal string. The prefix and color below are stored as separate
        // values.
        LOOT_READY_MESSAGE = builder.define("loot_ready_message", "Лут готов к открытию! Найдите BR-сундуки и заберите снаряжение.");
        LOOT_READY_PREFIX = builder.define("loot_ready_prefix", "CyteTia");
        // The color is stored as a name and not as a ChatFormatting value. chatColor in this class
        // maps such a name to a format and falls back when the name does not resolve.
        LOOT_READY_COLOR = builder.define("loot_ready_color", "gold");
        LOOT_READY_SOUND = builder.define("loot_ready_sound", true);
        builder.pop();
        builder.push("opening_animation");
        OPENING_ANIMATION_ENABLED = builder.define("enabled", true);
        // The duration allows 10 to 200 ticks with a default of 30. The cycle interval below
        // allows 1 to 40 ticks with a default of 2.
        OPENING_ANIMATION_DURATION_TICKS = builder.defineInRange("duration_ticks", 30, 10, 200);
        OPENING_ANIMATION_CYCLE_INTERVAL_TICKS = builder.defineInRange("cycle_interval_ticks", 2, 1, 40);
        LOCK_SLOTS_DURING_ANIMATION = builder.define("lock_slots_during_animation", true);
        SHOW_FAKE_ITEMS = builder.define("show_fake_items", true);
        USE_REAL_LOOT_SLOTS = builder.define("use_real_loot_slots", true);
        PLAY_OPEN_SOUND = builder.define("play_open_sound", true);
        PLAY_FINISH_SOUND = builder.define("play_finish_sound", true);
        SHOW_RARITY_COLORS = builder.define("show_rarity_colors", true);
        SEND_ACTIONBAR_STATUS = builder.define("send_actionbar_status", true);
        PREVENT_CLOSE_SKIP = builder.comment("Legacy compatibility flag. Active crate openings are always aborted safely if their owner closes the menu or leaves.")
                .define("prevent_close_skip", true);
        // visual is pushed while opening_animation is still open, so the rarity colors live under
        // opening_animation.visual. The two pops at the end close visual first and then
        // opening_animation.
        builder.push("visual");
        // The six rarity colors are color-name strings with defaults from gray to light_purple,
        // read the same way as loot_ready_color.
        COMMON_COLOR = builder.define("common_color", "gray");
        UNCOMMON_COLOR = builder.define("uncommon_color", "green");
        RARE_COLOR = builder.define("rare_color", "blue");
        EPIC_COLOR = builder.define("epic_color", "dark_purple");
        LEGENDARY_COLOR = builder.define("legendary_color", "gold");
        MYTHIC_COLOR = builder.define("mythic_color", "light_purple");
        builder.pop();
        builder.pop();
        builder.push("encrypted_crates");
        ENCRYPTED_CRATES_ENABLED = builder.comment("When enabled, a fixed per-match portion of BR crates requires a server-verified binary challenge before loot is written.")
                .define("enabled", true);
        ENCRYPTED_CRATES_CHANCE_PERCENT = builder.comment("Chance for an unopened crate to become Encrypted for a match. The result is fixed for that match.")
                .defineInRange("chance_percent", 12.0D, 0.0D, 100.0D);
        ENCRYPTED_MIN_FILLED_SLOTS_PERCENT = builder.comment("Minimum percentage of real container slots targeted by Encrypted bonus loot.")
                .defineInRange("min_filled_slots_percent", 84, 1, 100);
        ENCRYPTED_MAX_FILLED_SLOTS_PERCENT = builder.comment("Maximum percentage of real container slots targeted by Encrypted bonus loot.")
                .defineInRange("max_filled_slots_percent", 94, 1, 100);
        ENCRYPTED_BONUS_ROLL_ATTEMPTS = builder.comment("Maximum deterministic loot-generation batches used to fill an Encrypted crate close to its target.")
                .defineInRange("bonus_roll_attempts", 32, 1, 128);
        ENCRYPTED_CHALLENGE_TIMEOUT_TICKS = builder.comment("How long the owner has to complete the binary challenge before the unopened crate safely resets.")
                .defineInRange("challenge_timeout_ticks", 600, 40, 7200);
        ENCRYPTED_INPUT_COOLDOWN_TICKS = builder.comment("Minimum server-tick gap between encrypted challenge inputs.")
                .defineInRange("input_cooldown_ticks", 2, 1, 20);
        // The minimum and maximum step counts each allow 1 to 16, with defaults of 4 and 7, and
        // they are range-checked separately.
        ENCRYPTED_MIN_CHALLENGE_STEPS = builder.defineInRange("min_challenge_steps", 4, 1, 16);
        ENCRYPTED_MAX_CHALLENGE_STEPS = builder.defineInRange("max_challenge_steps", 7, 1, 16);
        ENCRYPTED_POST_CHALLENGE_ROLL_TICKS = builder.comment("Short protected loot-roll animation after a successful decrypt, also used when ordinary opening animation is disabled.")
                .defineInRange("post_challenge_roll_ticks", 20, 10, 200);
        builder.pop();
        builder.push("simple_mode");
        SIMPLE_MODE_ENABLED = builder.define("enabled", true);
        // The minimum item count may be 0, but the maximum must be at least 1. Both are capped at
        // 54 and checked separately.
        SIMPLE_DEFAULT_MIN_ITEMS = builder.defineInRange("default_min_items", 2, 0, 54);
        SIMPLE_DEFAULT_MAX_ITEMS = builder.defineInRange("default_max_items", 5, 1, 54);
        // Most simple-mode flags default to true. respect_max_per_crate and include_linked_loot
        // default to false.
        SIMPLE_ALLOW_DUPLICATES = builder.define("allow_duplicates", true);
        SIMPLE_RESPECT_ITEM_COUNT_RANGE = builder.define("respect_item_count_range", true);
        SIMPLE_RESPECT_MAX_PER_CRATE = builder.define("respect_max_per_crate", false);
        SIMPLE_IGNORE_RARITY = builder.define("ignore_rarity", true);
        SIMPLE_IGNORE_WEIGHT = builder.define("ignore_weight", true);
        SIMPLE_IGNORE_GROUPS = builder.define("ignore_groups", true);
        SIMPLE_IGNORE_SLOT_RULES = builder.define("ignore_slot_rules", true);
        SIMPLE_INCLUDE_LINKED_LOOT = builder.define("include_linked_loot", false);
        SIMPLE_EXCLUDE_INVALID_TACZ_EMPTY_ITEMS = builder.define("exclude_invalid_tacz_empty_items", true);
        SIMPLE_SHUFFLE_SLOTS = builder.define("shuffle_slots", true);
        builder.pop();
        builder.push("debug");
        // Debug commands and roll logging are off by default, while logging of missing items is
        // on.
        ENABLE_DEBUG_COMMANDS = builder.define("enable_debug_commands", false);
        LOG_ROLLS = builder.define("log_rolls", false);
        LOG_MISSING_ITEMS = builder.define("log_missing_items", true);
        builder.pop();
        // Called after every push has been closed by its pop, so the builder is back at the top
        // level when the spec is built.
        SPEC = builder.build();
    }

    /**
     * Every member of this class is static, and the private constructor keeps it from being
     * instantiated.
     */
    private CyteTiaConfig() {
    }

    /**
     * The || short-circuits: when ALL_PLAYERS_CAN_EDIT is true, m_6761_ is never called. Otherwise
     * the result is whatever stack.m_6761_ returns for the configured permission level.
     */
    public static boolean canEdit(CommandSourceStack stack) {
        return ALL_PLAYERS_CAN_EDIT.get() || stack.m_6761_(PERMISSION_LEVEL.get());
    }

    /**
     * This overload follows the same rule for a player object. The level check goes through the
     * value returned by player.m_20203_(), so both overloads stay consistent as long as they share
     * this pattern.
     */
    public static boolean canEdit(ServerPlayer player) {
        return ALL_PLAYERS_CAN_EDIT.get() || player.m_20203_().m_6761_(PERMISSION_LEVEL.get());
    }

    public static ChatFormatting chatColor(String colorName, ChatFormatting fallback) {
        // A null colorName is turned into an empty string before the lookup, so m_126657_ never
        // receives null here. A null result from the lookup returns the caller's fallback instead
        // of null.
        ChatFormatting parsed = ChatFormatting.m_126657_(colorName == null ? "" : colorName);
        return parsed == null ? fallback : parsed;
    }
}
