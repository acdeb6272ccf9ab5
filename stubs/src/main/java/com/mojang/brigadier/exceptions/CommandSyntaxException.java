// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException: a checked
// exception for bad command input (and bad SNBT), with the input position when one is known.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    // Host-only: an error without input position, e.g. "A player is required".
    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    // Host-only: an error at a position of the parsed input.
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return rawMessage;
        }
        int end = Math.min(cursor, input.length());
        int start = Math.max(0, end - 10);
        String context = (start > 0 ? "..." : "") + input.substring(start, end) + "<--[HERE]";
        return rawMessage + " at position " + cursor + ": " + context;
    }
}
