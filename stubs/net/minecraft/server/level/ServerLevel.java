// Stand-in for Minecraft's ServerLevel: keeps the blocks set in it; elsewhere a fresh level reads stone
// below y 64 and air from y 64 up.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        return server.player.level() == this ? List.of(server.player) : List.of();
    }

    public BlockState getBlockState(BlockPos position) {
        BlockState state = blocks.get(position);
        if (state != null) {
            return state;
        }
        return (position.getY() < 64 ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    /**
     * Flags are ignored and true is always returned; Minecraft uses the flags for block updates
     * and returns false when the state does not change.
     */
    public boolean setBlock(BlockPos position, BlockState state, int flags) {
        blocks.put(position, state);
        return true;
    }
}
