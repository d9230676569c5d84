// Stand-in for Minecraft's Items: the item types the mod and the stand-in server use.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item("minecraft:air");
    public static final Item WARPED_FUNGUS_ON_A_STICK = new Item("minecraft:warped_fungus_on_a_stick");

    private Items() {
    }
}
