// Stand-in for Brigadier's com.mojang.brigadier.arguments.LongArgumentType: any long (the mod
// sets no bounds).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class LongArgumentType implements ArgumentType<Long> {
    private static final LongArgumentType ANY = new LongArgumentType();

    private LongArgumentType() {
    }

    public static LongArgumentType longArg() {
        return ANY;
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // This stub reads a whole unquoted word; Brigadier's readLong stops at the first character
        // that is not a digit, '.' or '-'.
        String text = reader.readUnquotedString();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw reader.error(text.isEmpty() ? "Expected long" : "Invalid long '" + text + "'");
        }
    }
}
