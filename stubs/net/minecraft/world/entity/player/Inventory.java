// Stand-in for Minecraft's Inventory: 36 slots; slot 0 is the selected one, in the main hand.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ItemStack[] items = new ItemStack[36];

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public ItemStack getSelectedItem() {
        return items[0];
    }

    /**
     * Puts the stack in the first empty slot; false when there is none.
     */
    public boolean add(ItemStack stack) {
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot].isEmpty()) {
                items[slot] = stack;
                System.out.println("[given] slot " + slot + ": " + stack);
                return true;
            }
        }
        return false;
    }
}
