/*
 * Checks that startup registers the /mine commands and the wand listener, that the wand is dropped
 * when the inventory is full, and how corners are set, including a corner set in another
 * dimension, which leaves only one position selected.
 */
package obdevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class ModStartTest extends ServerTest {
    @Test
    void startLoadsTheModFromFabricModJsonAndItsCommandsAndWandListenerRun() {
        // Using the wand without sneaking sets Position 1.
        String output = run("/mine list", "/mine wand", "use 1 60 1");
        assertTrue(output.contains("[chat] No mines."), output);
        assertTrue(output.contains("[chat] Mine Position 1 set to 1, 60, 1."), output);
    }

    @Test
    void wandIsDroppedWhenTheInventoryIsFullAndAnUnmarkedStickSelectsNothing() {
        // The loop fills the inventory with sticks that carry no wand marker, so giving the wand
        // has to drop it.
        while (server.player.getInventory().add(new ItemStack(Items.WARPED_FUNGUS_ON_A_STICK))) {
            // fills every slot with an unmarked warped fungus on a stick
        }
        // Using an unmarked stick prints nothing, so the item type alone does not select.
        assertEquals("", run("use 1 60 1"));
        String output = run("/mine wand");
        // The dropped item carries the custom name and the custom_data marker that identify the
        // wand.
        assertTrue(output.contains("[dropped] minecraft:warped_fungus_on_a_stick{custom_name=Mine Selection Tool, custom_data={resetforge_mines_wand=true}}"), output);
        assertFalse(output.contains("[given]"), output);
    }

    @Test
    void cornersAreSetWithTheWandAndAnotherDimensionDropsTheOtherCorner() {
        assertEquals("", run("use 1 60 1"));
        String output = select();
        // The second use, made while sneaking, sets Position 2, and the selection is reported
        // ready.
        assertTrue(output.contains("Mine Position 1 set to 1, 60, 1.\n[chat] Mine Position 2 set to 4, 62, 3.\n"
                + "[chat] Mine selection ready: 1, 60, 1 to 4, 62, 3. Use /mine create <id> <reset_time>."), output);

        // A corner set in the Nether replaces Position 1 and drops the overworld Position 2, so
        // create finds only half a selection.
        output = run("tp minecraft:the_nether 0 70 0", "use 5 50 5");
        assertTrue(output.contains("Mine Position 1 set to 5, 50, 5."), output);
        assertFalse(output.contains("ready"), output);
        assertTrue(run("/mine create nether 5m").contains("[failure] Select both positions first."), "half selection");
    }
}
