/*
 * Registers the /mine command tree (wand, create, list, info, reset, delete, config) with
 * Brigadier through Fabric's command registration callback. Each leaf hands a MineAction lambda to
 * run. run sends the returned string as success feedback and returns 1, or sends a
 * MineOperationException's message as a failure and returns 0. Every config leaf builds an updater
 * that copies the current MineWarningConfig with one field replaced, and configure or update
 * passes it to MineManager.updateWarningConfig. reset and update read the argument named "id" from
 * the context, so any node that reaches them must sit under an argument with that exact name.
 */
package obdevan;

import static com.mojang.brigadier.arguments.StringArgumentType.getString;
import static com.mojang.brigadier.arguments.StringArgumentType.greedyString;
import static com.mojang.brigadier.arguments.StringArgumentType.word;
import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * The /mine commands. A MineOperationException's message goes back to the user as a failure.
 */
public final class MineCommands {
    /**
     * Holds only static members, so no instance is ever needed.
     */
    private MineCommands() {
    }

    /**
     * Only adds a listener; the tree itself is built when Fabric fires the callback with a
     * dispatcher.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(literal("mine")
                .then(literal("wand").executes(context -> run(context, source -> {
                    // getPlayerOrException throws CommandSyntaxException for a non-player source,
                    // and run lets that exception pass to Brigadier instead of turning it into a
                    // failure message.
                    MineSelectionTool.giveWand(source.getPlayerOrException());
                    return "Gave you the Mine Selection Tool.";
                })))
                .then(literal("create").then(argument("id", word()).then(argument("reset_time", word()).executes(context -> run(context, source -> {
                    // The reset time is parsed before the selection is read, so a bad value such
                    // as "5x" fails with "Invalid reset time" and no mine is created.
                    long seconds = MineManager.parseDurationSeconds(getString(context, "reset_time"));
                    MineDefinition mine = MineManager.createFromSelection(source.getPlayerOrException(), getString(context, "id"), seconds);
                    // The reply uses the stored mine's id, not the typed argument: "/mine create
                    // Alpha 5m" reports "Created mine alpha (36 blocks), resetting every 300s."
                    return "Created mine " + mine.id() + " (" + mine.volume() + " blocks), resetting every " + seconds + "s.";
                })))))
                .then(literal("list").executes(context -> run(context, source -> {
                    // One line per mine, in the order MineManager.all yields them, joined by
                    // newlines; with no mines the reply is "No mines." instead of an empty string.
                    List<String> lines = new ArrayList<>();
                    for (MineDefinition mine : MineManager.all(source.getServer())) {
                        lines.add(mine.id() + ": next reset in " + MineManager.formatRemaining(mine));
                    }
                    return lines.isEmpty() ? "No mines." : String.join("\n", lines);
                })))
                .then(literal("info").then(argument("id", word()).executes(context -> run(context, source -> {
                    // An empty Optional becomes a MineOperationException, so run reports it as a
                    // failure and returns 0.
                    MineDefinition mine = MineManager.get(source.getServer(), getString(context, "id"))
                            .orElseThrow(() -> new MineOperationException("No mine exists with id '" + getString(context, "id") + "'."));
                    // The warning config is appended through the record's generated toString, so
                    // the output shows field names such as
                    // "MineWarningConfig[warningTimesSeconds=[15, 10, 5, 4, 3, 2, 1], ...", and
                    // the tests match that text.
                    return "Mine " + mine.id() + " in " + mine.dimensionId()
                            + " from " + mine.minX() + ", " + mine.minY() + ", " + mine.minZ()
                            + " to " + mine.maxX() + ", " + mine.maxY() + ", " + mine.maxZ()
                            + " (" + mine.volume() + " blocks), every " + mine.resetIntervalSeconds() + "s, next reset in "
                            + MineManager.formatRemaining(mine) + "\n" + mine.warningConfig();
                }))))
                .then(literal("reset").then(argument("id", word())
                        .executes(context -> reset(context, false))
                        .then(literal("reschedule").executes(context -> reset(context, true)))))
                .then(literal("delete").then(argument("id", word()).executes(context -> run(context, source -> {
                    // delete returns false when nothing matched, and that case is turned into a
                    // failure here.
                    if (!MineManager.delete(source.getServer(), getString(context, "id"))) {
                        throw new MineOperationException("No mine exists with id '" + getString(context, "id") + "'.");
                    }
                    // Echoes the id as typed, unlike create and info, which echo the stored id.
                    return "Deleted mine " + getString(context, "id") + ".";
                }))))
                .then(literal("config").then(argument("id", word())
                        .then(literal("warnings").then(argument("times", greedyString()).executes(context -> run(context, source -> {
                            // greedyString takes the rest of the line, so "3, 2,1" arrives whole.
                            // It is parsed before the mine is looked up, so a bad list leaves the
                            // saved config unchanged.
                            List<Integer> times = MineManager.parseWarningTimes(getString(context, "times"));
                            // Calls update directly because this lambda already runs inside run;
                            // configure would wrap it in a second run. The change text uses
                            // List.toString, as in "warning times [3, 2, 1]".
                            return update(context, "warning times " + times, config -> new MineDefinition.MineWarningConfig(
                                    times, config.warningMessage(), config.countdownMessage(), config.teleportedMessage(),
                                    config.messageChannel(), config.soundEnabled(), config.teleportEnabled(), config.safeDestination()));
                        }))))
                        .then(messageCommands())
                        .then(choices("channel", List.of("chat", "actionbar", "both")))
                        .then(choices("sound", List.of("on", "off")))
                        .then(choices("teleport", List.of("on", "off")))
                        .then(literal("safespot")
                                .then(literal("here").executes(context -> {
                                    // Captures the executing player's dimension, position and
                                    // rotation, so it only works for a player source.
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    // The dimension key's toString gives the namespaced form, for
                                    // example "minecraft:the_nether", which is what gets saved.
                                    MineDefinition.SafeDestination destination = new MineDefinition.SafeDestination(
                                            player.level().dimension().identifier().toString(),
                                            player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
                                    // The destination record's toString becomes part of the
                                    // feedback text.
                                    return configure(context, "safe spot " + destination, config -> withSafeDestination(config, destination));
                                }))
                                .then(literal("clear").executes(context -> configure(context, "safe spot none", config -> withSafeDestination(config, null)))))))));
    }

    /**
     * reschedule is passed through to MineManager.requestReset. The tests show that without it the
     * saved next reset stays the same, and with it the next reset moves later.
     */
    private static int reset(CommandContext<CommandSourceStack> context, boolean reschedule) throws CommandSyntaxException {
        return run(context, source -> {
            MineDefinition mine = MineManager.requestReset(source.getServer(), getString(context, "id"), reschedule);
            // This reply is built after requestReset returns, so the first warning the countdown
            // sends appears before it in the output.
            return "Mine " + mine.id() + " resets after the warning countdown" + (reschedule ? ", then starts a new interval." : ".");
        });
    }

    /**
     * Builds "message" with one child per kind. Each enhanced-for iteration captures its own kind,
     * so each child's updater replaces only that kind's template.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> messageCommands() {
        LiteralArgumentBuilder<CommandSourceStack> message = literal("message");
        for (String kind : List.of("warning", "countdown", "teleported")) {
            message.then(literal(kind).then(argument("text", greedyString()).executes(context -> {
                String text = getString(context, "text");
                // For kind "countdown" and text "Hurry <seconds>", only countdownMessage changes,
                // and the reply reads "Mine alpha: countdown message Hurry <seconds>."
                return configure(context, kind + " message " + text, config -> new MineDefinition.MineWarningConfig(
                        config.warningTimesSeconds(),
                        kind.equals("warning") ? text : config.warningMessage(),
                        kind.equals("countdown") ? text : config.countdownMessage(),
                        kind.equals("teleported") ? text : config.teleportedMessage(),
                        config.messageChannel(), config.soundEnabled(), config.teleportEnabled(), config.safeDestination()));
            })));
        }
        return message;
    }

    /**
     * One literal for each value of a channel, sound or teleport setting.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> choices(String setting, List<String> values) {
        // The setting name picks which field changes. For sound and teleport, "on" gives true and
        // any other value false. For channel, the value string is stored as is. Only the listed
        // values exist as literals, so no other value can reach the updater.
        LiteralArgumentBuilder<CommandSourceStack> node = literal(setting);
        for (String value : values) {
            node.then(literal(value).executes(context -> configure(context, setting + " " + value, config -> new MineDefinition.MineWarningConfig(
                    config.warningTimesSeconds(), config.warningMessage(), config.countdownMessage(), config.teleportedMessage(),
                    setting.equals("channel") ? value : config.messageChannel(),
                    setting.equals("sound") ? value.equals("on") : config.soundEnabled(),
                    setting.equals("teleport") ? value.equals("on") : config.teleportEnabled(),
                    config.safeDestination()))));
        }
        return node;
    }

    /**
     * A null destination clears the safe spot; after that the saved warningConfig has no
     * safeDestination member.
     */
    private static MineDefinition.MineWarningConfig withSafeDestination(MineDefinition.MineWarningConfig config, MineDefinition.SafeDestination destination) {
        return new MineDefinition.MineWarningConfig(config.warningTimesSeconds(), config.warningMessage(), config.countdownMessage(), config.teleportedMessage(),
                config.messageChannel(), config.soundEnabled(), config.teleportEnabled(), destination);
    }

    /**
     * For handlers not already inside run: it wraps update so a MineOperationException becomes
     * failure feedback.
     */
    private static int configure(CommandContext<CommandSourceStack> context, String change, MineManager.MineConfigUpdater updater) throws CommandSyntaxException {
        return run(context, source -> update(context, change, updater));
    }

    /**
     * Reads "id" from the context itself, so it may only be used under an "id" argument node. An
     * unknown id throws from updateWarningConfig.
     */
    private static String update(CommandContext<CommandSourceStack> context, String change, MineManager.MineConfigUpdater updater) throws MineOperationException {
        MineDefinition mine = MineManager.updateWarningConfig(context.getSource().getServer(), getString(context, "id"), updater);
        // Feedback has the form "Mine alpha: channel both." and uses the stored id.
        return "Mine " + mine.id() + ": " + change + ".";
    }

    /**
     * The return value is the command result Brigadier receives: 1 on success, 0 on a reported
     * failure.
     */
    private static int run(CommandContext<CommandSourceStack> context, MineAction action) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        try {
            // feedback is computed eagerly here; the supplier passed to sendSuccess only wraps the
            // finished string.
            String feedback = action.run(source);
            // false keeps the message from being broadcast to other operators.
            source.sendSuccess(() -> Component.literal(feedback), false);
            return 1;
        } catch (MineOperationException exception) {
            source.sendFailure(Component.literal(exception.getMessage()));
            return 0;
        }
    }

    /**
     * Like a Function, but allowed to throw the checked exceptions that getPlayerOrException and
     * the MineManager calls raise.
     */
    @FunctionalInterface
    private interface MineAction {
        String run(CommandSourceStack source) throws MineOperationException, CommandSyntaxException;
    }
}
