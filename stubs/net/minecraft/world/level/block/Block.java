// Stand-in for Minecraft's Block: a block type and its properties.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Builds a new default state on each call, unlike Minecraft, which returns one stored state.
 */
public class Block {
    private final List<Property<?>> properties;

    public Block(Property<?>... properties) {
        this.properties = List.of(properties);
    }

    public List<Property<?>> getProperties() {
        return properties;
    }

    public BlockState defaultBlockState() {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : properties) {
            values.put(property, property.defaultValue());
        }
        return new BlockState(this, values);
    }
}
