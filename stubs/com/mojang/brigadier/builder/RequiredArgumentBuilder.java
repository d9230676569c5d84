// Stand-in for Brigadier's RequiredArgumentBuilder: a named string argument.
package com.mojang.brigadier.builder;

import java.util.Map;

import com.mojang.brigadier.arguments.StringArgumentType;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;
    private final StringArgumentType type;

    private RequiredArgumentBuilder(String name, StringArgumentType type) {
        this.name = name;
        this.type = type;
    }

    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, StringArgumentType type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    @Override
    protected RequiredArgumentBuilder<S, T> getThis() {
        return this;
    }

    @Override
    protected int read(String input, int start, Map<String, Object> values) {
        // Here a word runs to the next space; Brigadier's word() takes only letters, digits and
        // _-.+ characters.
        String value = type.parse(input.substring(start));
        if (value.isEmpty()) {
            return -1;
        }
        values.put(name, value);
        return start + value.length();
    }
}
