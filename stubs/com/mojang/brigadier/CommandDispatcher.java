// Stand-in for Brigadier's CommandDispatcher: holds the registered literal trees and runs the command
// at the end of the first path that reads the whole input.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.put(command.getLiteral(), command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        for (LiteralArgumentBuilder<S> root : roots.values()) {
            Command<S> command = root.match(input, 0, arguments);
            if (command != null) {
                return command.run(new CommandContext<>(source, arguments));
            }
        }
        throw new CommandSyntaxException("Unknown or incomplete command: " + input);
    }
}
