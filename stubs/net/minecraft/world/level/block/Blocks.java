// Stand-in for Minecraft's Blocks: a few blocks, registered in BuiltInRegistries.BLOCK. The furnace
// lists its properties out of name order.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public final class Blocks {
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");
    public static final Block COAL_ORE = register("coal_ore");
    public static final Block IRON_ORE = register("iron_ore");
    public static final Block DIAMOND_ORE = register("diamond_ore");
    public static final Block FURNACE = register("furnace",
            new Property<>("lit", false, true), new Property<>("facing", "north", "east", "south", "west"));

    private Blocks() {
    }

    /**
     * Loads this class, so the registry is filled before its first lookup.
     */
    public static void bootstrap() {
    }

    private static Block register(String id, Property<?>... properties) {
        return BuiltInRegistries.BLOCK.register(Identifier.parse(id), new Block(properties));
    }
}
