// Stand-in for Minecraft's BlockState: a block with one value for each of its properties.
package net.minecraft.world.level.block.state;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * A property the block lacks gives null from getValue and is added by setValue, unlike Minecraft,
 * where both throw.
 */
public record BlockState(Block getBlock, Map<Property<?>, Comparable<?>> values) {
    public List<Property<?>> getProperties() {
        return getBlock.getProperties();
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        return (T) values.get(property);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(getBlock, changed);
    }

    @Override
    public String toString() {
        String properties = getProperties().stream().sorted(Comparator.comparing(Property::getName))
                .map(property -> property.getName() + "=" + values.get(property))
                .collect(Collectors.joining(","));
        return BuiltInRegistries.BLOCK.getKey(getBlock) + (properties.isEmpty() ? "" : "[" + properties + "]");
    }
}
