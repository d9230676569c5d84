// Stand-in for Minecraft's PrimaryLevelData: holds the overworld spawn.
package net.minecraft.world.level.storage;

public record PrimaryLevelData(LevelData.RespawnData getRespawnData) implements LevelData {
}
