// Stand-in for Minecraft's ServerPlayer: the stand-in server's one player. What happens to the player
// is printed.
package net.minecraft.server.level;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    /**
     * This gives a new random UUID each start; Minecraft keeps a player's UUID across restarts.
     */
    private final UUID uuid = UUID.randomUUID();
    private ServerLevel level;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private boolean shiftKeyDown;

    public ServerPlayer(ServerLevel level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public ServerLevel level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yaw;
    }

    public float getXRot() {
        return pitch;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        System.out.println((overlay ? "[actionbar] " : "[chat] ") + message.getString());
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        System.out.println("[sound] " + sound.location() + " volume " + volume + " pitch " + pitch);
    }

    /**
     * Relative flags and resetCamera are ignored, so all coordinates are absolute; Minecraft adds
     * the flagged ones to the current position.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives, float yaw, float pitch, boolean resetCamera) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        System.out.println("[teleport] " + level.dimension().identifier() + " " + x + " " + y + " " + z);
        return true;
    }

    public void drop(ItemStack stack, boolean throwRandomly) {
        System.out.println("[dropped] " + stack + " at " + x + " " + y + " " + z);
    }
}
