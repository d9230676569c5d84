package obdevan;

import java.util.List;

/**
 * One saved mine, stored in mines.json. The bounds are inclusive and the restore origin is the min
 * corner that the snapshot offsets start from. Entries saved before savedBlocks or warningConfig
 * existed load with an empty snapshot and the default warning settings.
 */
public record MineDefinition(
        String id,
        String dimensionId,
        String originDimensionId,
        int minX,
        int minY,
        int minZ,
        int maxX,
        int maxY,
        int maxZ,
        int originX,
        int originY,
        int originZ,
        long resetIntervalSeconds,
        long nextResetEpochMillis,
        List<MineBlockSnapshot> savedBlocks,
        MineWarningConfig warningConfig
) {
    public MineDefinition {
        savedBlocks = savedBlocks == null ? List.of() : savedBlocks;
        warningConfig = warningConfig == null ? MineWarningConfig.defaults() : warningConfig;
    }

    public long volume() {
        return (long) (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);
    }

    public MineDefinition withWarningConfig(MineWarningConfig config) {
        return new MineDefinition(id, dimensionId, originDimensionId, minX, minY, minZ, maxX, maxY, maxZ,
                originX, originY, originZ, resetIntervalSeconds, nextResetEpochMillis, savedBlocks, config);
    }

    public MineDefinition withNextReset(long epochMillis) {
        return new MineDefinition(id, dimensionId, originDimensionId, minX, minY, minZ, maxX, maxY, maxZ,
                originX, originY, originZ, resetIntervalSeconds, epochMillis, savedBlocks, warningConfig);
    }

    /**
     * x, y and z are offsets from the min corner; state is the block state's text.
     */
    public record MineBlockSnapshot(int x, int y, int z, String state) {
    }

    /**
     * Messages are templates with <id> and <seconds>; messageChannel is chat, actionbar or both.
     */
    public record MineWarningConfig(
            List<Integer> warningTimesSeconds,
            String warningMessage,
            String countdownMessage,
            String teleportedMessage,
            String messageChannel,
            boolean soundEnabled,
            boolean teleportEnabled,
            SafeDestination safeDestination
    ) {
        public static MineWarningConfig defaults() {
            return new MineWarningConfig(
                    List.of(15, 10, 5, 4, 3, 2, 1),
                    "Mine <id> resets in <seconds> seconds.",
                    "Mine <id> resets in <seconds>...",
                    "Mine <id> was reset. You were moved to safety.",
                    "chat",
                    true,
                    true,
                    null
            );
        }

        /**
         * Each missing value takes its default; nothing is rejected.
         */
        public MineWarningConfig normalized() {
            MineWarningConfig defaults = defaults();
            return new MineWarningConfig(
                    warningTimesSeconds == null ? defaults.warningTimesSeconds() : warningTimesSeconds,
                    warningMessage == null ? defaults.warningMessage() : warningMessage,
                    countdownMessage == null ? defaults.countdownMessage() : countdownMessage,
                    teleportedMessage == null ? defaults.teleportedMessage() : teleportedMessage,
                    messageChannel == null ? defaults.messageChannel() : messageChannel,
                    soundEnabled,
                    teleportEnabled,
                    safeDestination
            );
        }
    }

    public record SafeDestination(String dimensionId, double x, double y, double z, float yaw, float pitch) {
    }
}
