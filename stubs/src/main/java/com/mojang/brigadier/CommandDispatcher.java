// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: holds the registered literal
// trees and runs a command line against them (literals, typed arguments, `requires`).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    /** Registering a literal again replaces the earlier tree of that name. */
    public void register(LiteralArgumentBuilder<S> command) {
        // Brigadier's own dispatcher instead merges a literal registered twice into the existing
        // node, keeping the earlier children and adding the new ones.
        roots.put(command.getLiteral(), command);
    }

    /**
     * Parses the line word by word (single spaces between words) and runs the command of the
     * last node reached. Nodes whose requirement fails for the source are invisible.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = new ArrayList<>(roots.values());
        ArgumentBuilder<S, ?> current = null;
        while (reader.canRead()) {
            if (current != null) {
                if (reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
                reader.skip();
            }
            current = parseChild(children, reader, source, arguments);
            children = current.getArguments();
        }
        if (current == null || current.getCommand() == null) {
            throw reader.error("Unknown or incomplete command");
        }
        return current.getCommand().run(new CommandContext<>(source, arguments));
    }

    private ArgumentBuilder<S, ?> parseChild(List<ArgumentBuilder<S, ?>> children, StringReader reader, S source,
                                             Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        String line = reader.getString();
        int end = line.indexOf(' ', start);
        String word = line.substring(start, end < 0 ? line.length() : end);
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)
                    && child.getRequirement().test(source)) {
                reader.setCursor(start + word.length());
                return child;
            }
        }
        CommandSyntaxException failure = null;
        // Brigadier parses every usable argument child and keeps the best-ranked result; this stub
        // returns the first argument child that parses, so the order of the children decides.
        for (ArgumentBuilder<S, ?> child : children) {
            if (!(child instanceof RequiredArgumentBuilder<?, ?> argument) || !child.getRequirement().test(source)) {
                continue;
            }
            reader.setCursor(start);
            try {
                Object value = argument.getType().parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
                arguments.put(argument.getName(), value);
                return child;
            } catch (CommandSyntaxException e) {
                failure = e;
            }
        }
        reader.setCursor(start);
        if (failure != null) {
            throw failure;
        }
        throw reader.error("Unknown or incomplete command");
    }
}
