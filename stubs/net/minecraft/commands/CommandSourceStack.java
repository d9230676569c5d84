// Stand-in for Minecraft's CommandSourceStack: a command run by the stand-in server's player.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    public MinecraftServer getServer() {
        return player.level().getServer();
    }

    /**
     * This always returns the one player; Minecraft throws when the source is not a player.
     */
    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        return player;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        player.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        System.out.println("[failure] " + message.getString());
    }
}
