// Stand-in for Brigadier's ArgumentBuilder: here the built tree is the builders themselves.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.Command;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Command<S> command;

    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.add(argument);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    protected abstract T getThis();

    /**
     * Reads this node at start and returns where it ends, or -1 when it does not match.
     */
    protected abstract int read(String input, int start, Map<String, Object> values);

    /**
     * The command at the end of the first path from this node that reads the rest of the input.
     */
    public Command<S> match(String input, int start, Map<String, Object> values) {
        int end = read(input, start, values);
        if (end < 0) {
            return null;
        }
        if (end == input.length()) {
            return command;
        }
        if (input.charAt(end) != ' ') {
            return null;
        }
        for (ArgumentBuilder<S, ?> argument : arguments) {
            Command<S> found = argument.match(input, end + 1, values);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
