/*
 * Tracks a two-corner block selection for each player, made by right-clicking blocks with a
 * specially tagged warped fungus on a stick. giveWand builds that item with a boolean marker in
 * its custom data, and isWand checks for the same marker. The callback installed by register
 * stores position 1 on a plain click or position 2 while sneaking in a static map keyed by player
 * UUID, then reports the coordinates in chat. Each click replaces the stored immutable Selection
 * record, and selectionFor returns whatever is currently held.
 */
package obdevan;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public final class MineSelectionTool {
    /**
     * Key of the boolean written into the item's custom data; a warped fungus on a stick counts as
     * the wand only when this key is true, so renaming an ordinary one is not enough.
     */
    private static final String WAND_MARKER = "resetforge_mines_wand";
    /**
     * Lives only in memory and is never cleared by this class, so a player's last selection stays
     * until it is overwritten.
     */
    private static final Map<UUID, Selection> SELECTIONS = new HashMap<>();

    private MineSelectionTool() {
    }

    public static void register() {
        UseBlockCallback.EVENT.register(MineSelectionTool::onUseBlock);
    }

    public static void giveWand(ServerPlayer player) {
        ItemStack wand = new ItemStack(Items.WARPED_FUNGUS_ON_A_STICK);
        wand.set(DataComponents.CUSTOM_NAME, Component.literal("Mine Selection Tool"));
        CompoundTag tag = new CompoundTag();
        tag.putBoolean(WAND_MARKER, true);
        wand.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // add returns false when the stack cannot be placed, and the wand is then dropped at the
        // player instead of being lost.
        if (!player.getInventory().add(wand)) {
            player.drop(wand, false);
        }
    }

    public static Optional<Selection> selectionFor(ServerPlayer player) {
        return Optional.ofNullable(SELECTIONS.get(player.getUUID()));
    }

    /**
     * Any item other than the wand gets PASS, so normal block interaction continues.
     */
    private static InteractionResult onUseBlock(Player player, Level level, InteractionHand hand, BlockHitResult hitResult) {
        ItemStack stack = player.getItemInHand(hand);
        if (!isWand(stack)) {
            return InteractionResult.PASS;
        }

        // The client claims the click but records nothing; selections are stored only by the
        // server-side call.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            // immutable() gives a position that cannot change later while it sits in the map.
            BlockPos position = hitResult.getBlockPos().immutable();
            String dimensionId = level.dimension().identifier().toString();
            // A player's first click starts from an empty selection in the current dimension.
            Selection previous = SELECTIONS.getOrDefault(serverPlayer.getUUID(), Selection.empty(dimensionId));
            // For example, a click on 10, 64, -5 sets position 1, and a later sneaking click on
            // 20, 70, 3 in the same dimension sets position 2, which completes the selection.
            Selection updated = serverPlayer.isShiftKeyDown()
                    ? previous.withPosition2(dimensionId, position)
                    : previous.withPosition1(dimensionId, position);
            SELECTIONS.put(serverPlayer.getUUID(), updated);

            if (serverPlayer.isShiftKeyDown()) {
                serverPlayer.sendSystemMessage(Component.literal("Mine Position 2 set to " + coordinates(position) + "."));
            } else {
                serverPlayer.sendSystemMessage(Component.literal("Mine Position 1 set to " + coordinates(position) + "."));
            }

            // Both corners are always in one dimension here, because the with methods drop the
            // other corner when the dimension changes.
            if (updated.isComplete()) {
                serverPlayer.sendSystemMessage(Component.literal(
                        "Mine selection ready: "
                                + coordinates(updated.position1())
                                + " to "
                                + coordinates(updated.position2())
                                + ". Use /mine create <id> <reset_time>."
                ));
            }
            return InteractionResult.SUCCESS;
        }

        return InteractionResult.PASS;
    }

    private static boolean isWand(ItemStack stack) {
        if (stack.getItem() != Items.WARPED_FUNGUS_ON_A_STICK) {
            return false;
        }

        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return false;
        }

        // A tag without the marker key reads as false.
        return customData.copyTag().getBooleanOr(WAND_MARKER, false);
    }

    private static String coordinates(BlockPos position) {
        return position.getX() + ", " + position.getY() + ", " + position.getZ();
    }

    /**
     * Either corner may be null until it is set; dimensionId is the string form of the level's
     * dimension identifier.
     */
    public record Selection(String dimensionId, BlockPos position1, BlockPos position2) {
        public static Selection empty(String dimensionId) {
            return new Selection(dimensionId, null, null);
        }

        public Optional<BlockPos> position1Optional() {
            return Optional.ofNullable(position1);
        }

        public Optional<BlockPos> position2Optional() {
            return Optional.ofNullable(position2);
        }

        public boolean isComplete() {
            return position1 != null && position2 != null;
        }

        public Selection withPosition1(String newDimensionId, BlockPos position) {
            // If position 2 was set in one dimension and position 1 is then set in another, the
            // result keeps only the new position 1, in the new dimension.
            if (!dimensionId.equals(newDimensionId)) {
                return new Selection(newDimensionId, position, null);
            }
            return new Selection(dimensionId, position, position2);
        }

        public Selection withPosition2(String newDimensionId, BlockPos position) {
            if (!dimensionId.equals(newDimensionId)) {
                return new Selection(newDimensionId, null, position);
            }
            return new Selection(dimensionId, position1, position);
        }
    }
}
