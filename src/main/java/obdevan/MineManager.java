/*
 * Keeps a registry of mine regions in memory, mirrored to mines.json under the world folder, and
 * resets each region's blocks to a saved snapshot on a timer. Creation scans the player's two
 * selected corners into block-state strings. tick drives everything afterwards: it starts a
 * warning countdown when a reset nears, messages the players standing inside, and when the
 * countdown ends moves them out and rewrites the blocks. All public entry points call ensureLoaded
 * first and share the static MINES and ACTIVE_RESETS maps under the class lock. save refuses to
 * write unless the last load succeeded.
 */
package obdevan;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.PrimaryLevelData;

public final class MineManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * A LinkedHashMap type makes Gson build an insertion-ordered map, so mines keep their file
     * order across a load and save.
     */
    private static final Type MINE_MAP_TYPE = new TypeToken<LinkedHashMap<String, MineDefinition>>() {}.getType();
    /**
     * Checked only when a mine is created; lookups and deletes just normalize the id, so any
     * string can be looked up.
     */
    private static final Pattern SAFE_ID = Pattern.compile("[a-z0-9_-]{1,64}");
    /**
     * tick runs its checks at most once per this many server ticks.
     */
    private static final long AUTO_CHECK_TICKS = 20L;
    private static final int SET_BLOCK_FLAGS = 18;

    /**
     * Keyed by normalized id. Its order is the order all() returns and tick visits mines in.
     */
    private static final Map<String, MineDefinition> MINES = new LinkedHashMap<>();
    /**
     * Countdowns in progress, keyed by mine id. They are never written to disk and are cleared on
     * every reload, so tick starts them again from each mine's stored next reset time.
     */
    private static final Map<String, ActiveReset> ACTIVE_RESETS = new LinkedHashMap<>();

    private static Path dataDirectory;
    /**
     * Set together with dataDirectory in ensureLoaded. save writes here, so a reset cannot run
     * before the first load.
     */
    private static Path metadataFile;
    private static long nextAutoCheckTick = 0L;
    /**
     * Stays false after a failed load, which makes the next ensureLoaded retry and makes save
     * refuse to write.
     */
    private static boolean loaded = false;

    private MineManager() {
    }

    /**
     * Only drops the flags. The maps are cleared by the next ensureLoaded, which now reloads
     * whatever directory it resolves.
     */
    public static void initialize() {
        loaded = false;
        nextAutoCheckTick = 0L;
    }

    /**
     * Reloads only when nothing is loaded yet or the world root has changed. Both maps are cleared
     * before reading, so after a failed read MINES stays empty and loaded stays false.
     */
    public static synchronized void ensureLoaded(MinecraftServer server) {
        Path newDataDirectory = server.getWorldPath(LevelResource.ROOT).resolve("resetforge_mines");
        if (loaded && newDataDirectory.equals(dataDirectory)) {
            return;
        }

        dataDirectory = newDataDirectory;
        metadataFile = dataDirectory.resolve("mines.json");
        MINES.clear();
        ACTIVE_RESETS.clear();

        try {
            Files.createDirectories(dataDirectory);
            if (Files.isRegularFile(metadataFile)) {
                try (Reader reader = Files.newBufferedReader(metadataFile)) {
                    Map<String, MineDefinition> loadedMines = GSON.fromJson(reader, MINE_MAP_TYPE);
                    // Gson returns null for an empty file; that leaves an empty registry that
                    // still counts as loaded.
                    if (loadedMines != null) {
                        MINES.putAll(loadedMines);
                    }
                }
            }
            loaded = true;
        } catch (IOException | JsonParseException exception) {
            ResetforgeMines.LOGGER.error("Failed to load Resetforge Mines metadata", exception);
        }
    }

    public static synchronized Collection<MineDefinition> all(MinecraftServer server) {
        ensureLoaded(server);
        // Returns a copy, so callers can iterate it while tick or a command changes MINES.
        return Collections.unmodifiableList(new ArrayList<>(MINES.values()));
    }

    public static synchronized Optional<MineDefinition> get(MinecraftServer server, String id) {
        ensureLoaded(server);
        return Optional.ofNullable(MINES.get(normalizeId(id)));
    }

    /**
     * Validates the id and interval, requires a complete selection in the player's current
     * dimension, then snapshots every block in the box. The new mine is stored and saved.
     */
    public static synchronized MineDefinition createFromSelection(ServerPlayer player, String rawId, long resetIntervalSeconds) throws MineOperationException {
        String id = normalizeAndValidateId(rawId);
        if (resetIntervalSeconds < 1L) {
            throw new MineOperationException("Reset time must be at least 1 second.");
        }

        MinecraftServer server = player.level().getServer();
        if (server == null) {
            throw new MineOperationException("This command can only run on a server.");
        }
        ensureLoaded(server);

        // Duplicates are detected after normalization, so " Gold " and "gold" collide.
        if (MINES.containsKey(id)) {
            throw new MineOperationException("A mine with id '" + id + "' already exists.");
        }

        MineSelectionTool.Selection selection = MineSelectionTool.selectionFor(player)
                .orElseThrow(() -> new MineOperationException("Select Position 1 and Position 2 first with /mine wand."));
        if (!selection.isComplete()) {
            throw new MineOperationException("Select both positions first. Right-click for Position 1 and shift-right-click for Position 2.");
        }

        ServerLevel level = player.level();
        String dimensionId = level.dimension().identifier().toString();
        if (!dimensionId.equals(selection.dimensionId())) {
            throw new MineOperationException("Your selected positions are in " + selection.dimensionId() + ", but you are currently in " + dimensionId + ".");
        }

        BlockPos first = selection.position1Optional().orElseThrow();
        BlockPos second = selection.position2Optional().orElseThrow();
        // Orders the corners per axis. For example, (5,70,-3) and (2,64,4) give min (2,64,-3) and
        // max (5,70,4).
        int minX = Math.min(first.getX(), second.getX());
        int minY = Math.min(first.getY(), second.getY());
        int minZ = Math.min(first.getZ(), second.getZ());
        int maxX = Math.max(first.getX(), second.getX());
        int maxY = Math.max(first.getY(), second.getY());
        int maxZ = Math.max(first.getZ(), second.getZ());

        // Every block in the box becomes one entry, air included, and the whole list is written
        // into mines.json.
        List<MineDefinition.MineBlockSnapshot> savedBlocks = scanBlocks(level, minX, minY, minZ, maxX, maxY, maxZ);
        // The first reset is one interval from now. For example, 300 s gives now + 300000 ms.
        long now = System.currentTimeMillis();
        MineDefinition definition = new MineDefinition(
                id,
                dimensionId,
                dimensionId,
                minX,
                minY,
                minZ,
                maxX,
                maxY,
                maxZ,
                minX,
                minY,
                minZ,
                resetIntervalSeconds,
                now + resetIntervalSeconds * 1_000L,
                savedBlocks,
                MineDefinition.MineWarningConfig.defaults()
        );

        // If save throws, the mine stays in memory and the exception still reaches the caller.
        MINES.put(id, definition);
        save();
        return definition;
    }

    /**
     * Does not restore anything itself. It replaces any running countdown for the id with a fresh
     * one that ends a full warning window from now, and tick performs the reset when that target
     * passes.
     */
    public static synchronized MineDefinition requestReset(MinecraftServer server, String rawId, boolean reschedule) throws MineOperationException {
        ensureLoaded(server);
        String id = normalizeId(rawId);
        MineDefinition definition = MINES.get(id);
        if (definition == null) {
            throw new MineOperationException("No mine exists with id '" + rawId + "'.");
        }

        beginCountdown(server, id, definition, System.currentTimeMillis(), reschedule, true);
        return definition;
    }

    public static synchronized MineDefinition updateWarningConfig(MinecraftServer server, String rawId, MineConfigUpdater updater) throws MineOperationException {
        ensureLoaded(server);
        String id = normalizeId(rawId);
        MineDefinition definition = MINES.get(id);
        if (definition == null) {
            throw new MineOperationException("No mine exists with id '" + rawId + "'.");
        }

        // The updater sees the current config, and its result is passed through normalized()
        // before replacing the old one.
        MineDefinition updated = definition.withWarningConfig(updater.update(definition.warningConfig()).normalized());
        MINES.put(id, updated);
        save();
        return updated;
    }

    /**
     * Called only from tick once a countdown has expired. It restores the snapshot and, when
     * reschedule is true, sets the next reset one interval from now and saves. With reschedule
     * false the stored definition is left untouched.
     */
    private static synchronized MineDefinition resetNow(MinecraftServer server, String rawId, boolean reschedule) throws MineOperationException {
        ensureLoaded(server);
        String id = normalizeId(rawId);
        MineDefinition definition = MINES.get(id);
        if (definition == null) {
            throw new MineOperationException("No mine exists with id '" + rawId + "'.");
        }
        // With no snapshot there is nothing to restore. The thrown error sends tick into its
        // retry-delay path.
        if (definition.savedBlocks().isEmpty()) {
            throw new MineOperationException("Mine '" + id + "' has no built-in block snapshot. Recreate it with the v2 selection tool.");
        }

        ServerLevel level = levelFor(server, definition);
        restoreBlocks(level, definition);
        MineDefinition updated = reschedule
                ? definition.withNextReset(System.currentTimeMillis() + definition.resetIntervalSeconds() * 1_000L)
                : definition;
        // Removed before save, so a failed save still ends this countdown and tick's catch only
        // sets the delay.
        ACTIVE_RESETS.remove(id);
        if (reschedule) {
            MINES.put(id, updated);
            save();
        }
        return updated;
    }

    /**
     * A countdown for the removed id stays in ACTIVE_RESETS. Warnings for it stop because the
     * definition is gone, and when it comes due resetNow throws and tick's catch removes it.
     */
    public static synchronized boolean delete(MinecraftServer server, String rawId) throws MineOperationException {
        ensureLoaded(server);
        String id = normalizeId(rawId);
        MineDefinition removed = MINES.remove(id);
        if (removed == null) {
            return false;
        }
        save();
        return true;
    }

    /**
     * Runs in three passes: start countdowns for mines near their reset, send warnings or collect
     * expired countdowns, then reset the expired ones. Errors are logged per mine so one failing
     * mine does not stop the others.
     */
    public static synchronized void tick(MinecraftServer server) {
        long tick = server.getTickCount();
        // nextAutoCheckTick starts at 0 after initialize, so the first call after a start always
        // runs.
        if (tick < nextAutoCheckTick) {
            return;
        }
        nextAutoCheckTick = tick + AUTO_CHECK_TICKS;
        ensureLoaded(server);
        if (MINES.isEmpty()) {
            return;
        }

        long now = System.currentTimeMillis();
        List<String> due = new ArrayList<>();

        // Mines already past due also start here. Because their target is overdue, beginCountdown
        // plays a full warning window first.
        for (MineDefinition mine : MINES.values()) {
            if (shouldStartCountdown(mine, now)) {
                try {
                    beginCountdown(server, mine.id(), mine, now, true, false);
                } catch (MineOperationException exception) {
                    ResetforgeMines.LOGGER.error("Failed to start reset warning countdown for mine '{}'", mine.id(), exception);
                }
            }
        }

        // Expired ids are only collected here, because resetNow removes them from ACTIVE_RESETS
        // and removing entries during this loop would break the iteration.
        for (Map.Entry<String, ActiveReset> entry : ACTIVE_RESETS.entrySet()) {
            if (entry.getValue().targetEpochMillis() <= now) {
                due.add(entry.getKey());
                continue;
            }
            try {
                sendCountdownWarnings(server, entry.getKey(), entry.getValue(), now);
            } catch (MineOperationException exception) {
                ResetforgeMines.LOGGER.error("Failed to send reset warning countdown for mine '{}'", entry.getKey(), exception);
            }
        }

        for (String id : due) {
            try {
                ActiveReset activeReset = ACTIVE_RESETS.get(id);
                MineDefinition definition = MINES.get(id);
                if (definition != null) {
                    movePlayersToSafety(server, definition);
                }
                // A missing countdown entry is treated as a rescheduling reset.
                MineDefinition reset = resetNow(server, id, activeReset == null || activeReset.reschedule());
                ResetforgeMines.LOGGER.info("Automatically reset mine '{}' ({} blocks).", reset.id(), reset.volume());
            } catch (MineOperationException exception) {
                // Drop the failed countdown so the delayed reset time below takes effect
                ACTIVE_RESETS.remove(id);
                MineDefinition failed = MINES.get(id);
                if (failed != null) {
                    // Pushes the next attempt back by the interval, with a floor of 60 seconds.
                    // For example, a 30 s interval retries in 60 s and a 600 s interval in 600 s.
                    MINES.put(id, failed.withNextReset(now + Math.max(60L, failed.resetIntervalSeconds()) * 1_000L));
                    try {
                        save();
                    } catch (MineOperationException saveException) {
                        ResetforgeMines.LOGGER.error("Failed to save delayed reset time for mine '{}'", id, saveException);
                    }
                }
                ResetforgeMines.LOGGER.error("Automatic mine reset failed for '{}'", id, exception);
            }
        }
    }

    /**
     * Accepts a positive integer with an optional s, m or h suffix, in any case. "5m" gives 300
     * and "90" gives 90. "0s", "-5", "1.5h" and a bare "m" are rejected, and multiplyExact turns
     * an overflowing product into an error instead of a wrapped value.
     */
    public static long parseDurationSeconds(String input) throws MineOperationException {
        String trimmed = input.trim().toLowerCase();
        if (trimmed.isEmpty()) {
            throw new MineOperationException("Reset time cannot be empty.");
        }

        long multiplier = 1L;
        char last = trimmed.charAt(trimmed.length() - 1);
        if (last == 's' || last == 'm' || last == 'h') {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
            multiplier = switch (last) {
                case 's' -> 1L;
                case 'm' -> 60L;
                case 'h' -> 3_600L;
                default -> 1L;
            };
        }

        try {
            long amount = Long.parseLong(trimmed);
            if (amount < 1L) {
                throw new NumberFormatException("duration must be positive");
            }
            return Math.multiplyExact(amount, multiplier);
        } catch (ArithmeticException | NumberFormatException exception) {
            throw new MineOperationException("Invalid reset time '" + input + "'. Use seconds, or suffix with s, m, or h.", exception);
        }
    }

    /**
     * Splits on commas and keeps the order and any duplicates. "5,,3" fails because the empty
     * piece does not parse, while "5,3," passes because String.split drops trailing empty strings.
     */
    public static List<Integer> parseWarningTimes(String input) throws MineOperationException {
        String trimmed = input.trim();
        if (trimmed.isEmpty()) {
            throw new MineOperationException("Warning times cannot be empty. Example: 15,10,5,4,3,2,1");
        }

        ArrayList<Integer> times = new ArrayList<>();
        for (String part : trimmed.split(",")) {
            try {
                int value = Integer.parseInt(part.trim());
                if (value <= 0) {
                    throw new NumberFormatException("warning time must be positive");
                }
                times.add(value);
            } catch (NumberFormatException exception) {
                throw new MineOperationException("Invalid warning time '" + part + "'. Use comma-separated positive seconds, such as 15,10,5,4,3,2,1.", exception);
            }
        }
        return times;
    }

    public static String formatRemaining(MineDefinition definition) {
        // Rounds up to whole seconds and clamps past times to 0. For example, 1500 ms shows "2s",
        // and 3725000 ms is 3725 s, shown as "1h 2m 5s".
        long remaining = Math.max(0L, (definition.nextResetEpochMillis() - System.currentTimeMillis() + 999L) / 1_000L);
        long hours = remaining / 3_600L;
        long minutes = (remaining % 3_600L) / 60L;
        long seconds = remaining % 60L;
        if (hours > 0L) {
            return hours + "h " + minutes + "m " + seconds + "s";
        }
        if (minutes > 0L) {
            return minutes + "m " + seconds + "s";
        }
        return seconds + "s";
    }

    private static List<MineDefinition.MineBlockSnapshot> scanBlocks(ServerLevel level, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        ArrayList<MineDefinition.MineBlockSnapshot> blocks = new ArrayList<>();
        // betweenClosed includes both corners, so a 3x1x2 box yields 6 snapshots.
        for (BlockPos position : BlockPos.betweenClosed(minX, minY, minZ, maxX, maxY, maxZ)) {
            BlockState state = level.getBlockState(position);
            // Offsets are taken from the minimum corner, so stored coordinates run from 0 to
            // max-min on each axis.
            blocks.add(new MineDefinition.MineBlockSnapshot(
                    position.getX() - minX,
                    position.getY() - minY,
                    position.getZ() - minZ,
                    serializeBlockState(state)
            ));
        }
        return blocks;
    }

    /**
     * Writes each snapshot back at the definition's origin plus its offset, so the box is rebuilt
     * block by block in the world it was read from.
     */
    private static void restoreBlocks(ServerLevel level, MineDefinition definition) {
        for (MineDefinition.MineBlockSnapshot snapshot : definition.savedBlocks()) {
            BlockPos position = new BlockPos(
                    definition.originX() + snapshot.x(),
                    definition.originY() + snapshot.y(),
                    definition.originZ() + snapshot.z()
            );
            level.setBlock(position, deserializeBlockState(snapshot.state()), SET_BLOCK_FLAGS);
        }
    }

    /**
     * False while a countdown is already running, which keeps tick from restarting it each pass.
     * Otherwise it is true once the time left fits inside the longest warning. With warnings
     * 15,10,5 that is 15000 ms or less, past-due included.
     */
    private static boolean shouldStartCountdown(MineDefinition mine, long now) {
        if (ACTIVE_RESETS.containsKey(mine.id())) {
            return false;
        }
        long maxWarningMillis = maxWarningSeconds(mine) * 1_000L;
        return mine.nextResetEpochMillis() - now <= maxWarningMillis;
    }

    private static void beginCountdown(MinecraftServer server, String id, MineDefinition definition, long now, boolean reschedule, boolean manual) throws MineOperationException {
        // For a manual request or an overdue mine, the target moves a full warning window ahead so
        // every warning can play. Otherwise the scheduled time is kept. For example, with a reset
        // 12 s away and a 15 s maximum, only the 10 and 5 warnings can match.
        long target = manual || definition.nextResetEpochMillis() <= now
                ? now + maxWarningSeconds(definition) * 1_000L
                : definition.nextResetEpochMillis();
        // Starts with an empty set of sent warnings, so a replaced countdown can repeat its
        // warnings.
        ActiveReset activeReset = new ActiveReset(target, reschedule, new HashSet<>());
        ACTIVE_RESETS.put(id, activeReset);
        sendCountdownWarnings(server, id, activeReset, now);
    }

    private static int maxWarningSeconds(MineDefinition definition) {
        // Falls back to a 15 second window when no warning times are configured.
        return definition.warningConfig().warningTimesSeconds().stream().max(Integer::compareTo).orElse(15);
    }

    private static void sendCountdownWarnings(MinecraftServer server, String id, ActiveReset activeReset, long now) throws MineOperationException {
        MineDefinition definition = MINES.get(id);
        if (definition == null) {
            return;
        }

        long remainingMillis = activeReset.targetEpochMillis() - now;
        // Rounds up to whole seconds with a floor of 1. For example, 4200 ms left gives 5, and an
        // overdue target gives 1.
        int remainingSeconds = (int) Math.max(1L, (remainingMillis + 999L) / 1_000L);
        // Fires only when the rounded seconds equal a configured time. warnedSeconds stops a
        // second from being sent twice when two checks round to the same value.
        if (!definition.warningConfig().warningTimesSeconds().contains(remainingSeconds) || activeReset.warnedSeconds().contains(remainingSeconds)) {
            return;
        }
        activeReset.warnedSeconds().add(remainingSeconds);

        ServerLevel level = levelFor(server, definition);
        List<ServerPlayer> players = playersInside(level, definition);
        // The last five seconds use the countdown template and a higher-pitched sound.
        String template = remainingSeconds <= 5 ? definition.warningConfig().countdownMessage() : definition.warningConfig().warningMessage();
        String message = applyTemplate(template, definition.id(), remainingSeconds);

        for (ServerPlayer player : players) {
            sendConfiguredMessage(player, definition.warningConfig(), message);
            if (definition.warningConfig().soundEnabled()) {
                player.playSound(SoundEvents.NOTE_BLOCK_PLING.value(), 1.0F, remainingSeconds <= 5 ? 1.6F : 1.0F);
            }
        }
    }

    /**
     * Inclusive box test on each player's block position, limited to players in the mine's own
     * level.
     */
    private static List<ServerPlayer> playersInside(ServerLevel level, MineDefinition definition) {
        ArrayList<ServerPlayer> players = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            BlockPos position = player.blockPosition();
            if (position.getX() >= definition.minX()
                    && position.getX() <= definition.maxX()
                    && position.getY() >= definition.minY()
                    && position.getY() <= definition.maxY()
                    && position.getZ() >= definition.minZ()
                    && position.getZ() <= definition.maxZ()) {
                players.add(player);
            }
        }
        return players;
    }

    /**
     * Called just before the blocks are restored. It relocates only players inside the box; when
     * teleport is disabled they receive a notice instead.
     */
    private static void movePlayersToSafety(MinecraftServer server, MineDefinition definition) throws MineOperationException {
        ServerLevel mineLevel = levelFor(server, definition);
        List<ServerPlayer> players = playersInside(mineLevel, definition);
        if (players.isEmpty()) {
            return;
        }
        if (!definition.warningConfig().teleportEnabled()) {
            for (ServerPlayer player : players) {
                sendConfiguredMessage(player, definition.warningConfig(), "Mine " + definition.id() + " is resetting now. Teleport safety is disabled for this mine.");
            }
            return;
        }

        SafeTarget target = safeTarget(server, definition);
        // Applies the template with 0 seconds, since the reset is happening now.
        String message = applyTemplate(definition.warningConfig().teleportedMessage(), definition.id(), 0);
        for (ServerPlayer player : players) {
            player.teleportTo(target.level(), target.x(), target.y(), target.z(), Set.of(), target.yaw(), target.pitch(), true);
            sendConfiguredMessage(player, definition.warningConfig(), message);
        }
    }

    /**
     * Uses the configured destination when its dimension is loaded. Otherwise it falls back to the
     * overworld spawn point, or to the origin if the world data has no respawn data.
     */
    private static SafeTarget safeTarget(MinecraftServer server, MineDefinition definition) throws MineOperationException {
        MineDefinition.SafeDestination destination = definition.warningConfig().safeDestination();
        if (destination != null) {
            Identifier identifier = Identifier.parse(destination.dimensionId());
            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, identifier));
            if (level != null) {
                return new SafeTarget(level, destination.x(), destination.y(), destination.z(), destination.yaw(), destination.pitch());
            }
        }

        ServerLevel level = server.overworld();
        BlockPos spawn = BlockPos.ZERO;
        if (server.getWorldData() instanceof PrimaryLevelData primaryLevelData) {
            LevelData.RespawnData respawnData = primaryLevelData.getRespawnData();
            spawn = respawnData.pos();
        }
        // Adds 0.5 to X and Z to centre on the block and 1.0 to Y to stand on top of it.
        return new SafeTarget(level, spawn.getX() + 0.5D, spawn.getY() + 1.0D, spawn.getZ() + 0.5D, 0.0F, 0.0F);
    }

    private static void sendConfiguredMessage(ServerPlayer player, MineDefinition.MineWarningConfig config, String message) {
        Component component = Component.literal(message);
        // Recognized channels are "chat", "actionbar" and "both". Any other value sends nothing.
        if (config.messageChannel().equals("chat") || config.messageChannel().equals("both")) {
            player.sendSystemMessage(component);
        }
        if (config.messageChannel().equals("actionbar") || config.messageChannel().equals("both")) {
            player.sendSystemMessage(component, true);
        }
    }

    private static String applyTemplate(String template, String id, int seconds) {
        // Replaces the <id> and <seconds> placeholders literally; any other text is left as
        // written.
        return template.replace("<id>", id).replace("<seconds>", Integer.toString(seconds));
    }

    /**
     * Produces "namespace:path[name=value,...]", for example minecraft:oak_log[axis=y].
     * deserializeBlockState reads this format back.
     */
    private static String serializeBlockState(BlockState state) {
        Identifier blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        StringBuilder builder = new StringBuilder(blockId.toString());
        // Sorted by name, so the same state always gives the same string.
        List<Property<?>> properties = state.getProperties().stream().sorted(Comparator.comparing(Property::getName)).toList();
        if (!properties.isEmpty()) {
            builder.append('[');
            for (int index = 0; index < properties.size(); index++) {
                if (index > 0) {
                    builder.append(',');
                }
                Property<?> property = properties.get(index);
                builder.append(property.getName()).append('=').append(propertyValueName(state, property));
            }
            builder.append(']');
        }
        return builder.toString();
    }

    /**
     * Tolerant parser. A null block lookup yields air, a missing or unclosed bracket yields the
     * default state, and malformed entries or unknown property names and values are skipped,
     * leaving defaults in place.
     */
    private static BlockState deserializeBlockState(String serialized) {
        int propertyStart = serialized.indexOf('[');
        String id = propertyStart >= 0 ? serialized.substring(0, propertyStart) : serialized;
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(id));
        if (block == null) {
            return Blocks.AIR.defaultBlockState();
        }

        BlockState state = block.defaultBlockState();
        if (propertyStart < 0 || !serialized.endsWith("]")) {
            return state;
        }

        String propertiesText = serialized.substring(propertyStart + 1, serialized.length() - 1);
        if (propertiesText.isBlank()) {
            return state;
        }

        for (String entry : propertiesText.split(",")) {
            int separator = entry.indexOf('=');
            // An entry needs at least one character on each side of '=', so "=y" and "axis=" are
            // skipped.
            if (separator <= 0 || separator >= entry.length() - 1) {
                continue;
            }
            String name = entry.substring(0, separator);
            String value = entry.substring(separator + 1);
            for (Property<?> property : state.getProperties()) {
                if (property.getName().equals(name)) {
                    state = setProperty(state, property, value);
                    break;
                }
            }
        }
        return state;
    }

    /**
     * Binds the wildcard property to a type T so getValue and getName type-check together.
     */
    private static <T extends Comparable<T>> String propertyValueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    private static <T extends Comparable<T>> BlockState setProperty(BlockState state, Property<T> property, String valueName) {
        // An unknown value name leaves the state unchanged.
        Optional<T> value = property.getValue(valueName);
        if (value.isEmpty()) {
            return state;
        }
        return state.setValue(property, value.get());
    }

    /**
     * Resolves the mine's stored dimension id. A dimension that is not currently loaded becomes a
     * MineOperationException, so tick logs it per mine.
     */
    private static ServerLevel levelFor(MinecraftServer server, MineDefinition definition) throws MineOperationException {
        Identifier identifier = Identifier.parse(definition.dimensionId());
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, identifier);
        ServerLevel level = server.getLevel(key);
        if (level == null) {
            throw new MineOperationException("World '" + definition.dimensionId() + "' is not loaded.");
        }
        return level;
    }

    /**
     * Refusing to save after a failed load keeps an empty in-memory map from replacing a file that
     * could not be read. Each call rewrites the whole file.
     */
    private static void save() throws MineOperationException {
        if (!loaded) {
            throw new MineOperationException("Mine metadata failed to load, so it was not overwritten.");
        }
        try {
            Files.createDirectories(dataDirectory);
            try (Writer writer = Files.newBufferedWriter(metadataFile)) {
                GSON.toJson(MINES, MINE_MAP_TYPE, writer);
            }
        } catch (IOException exception) {
            throw new MineOperationException("Failed to save mine metadata: " + exception.getMessage(), exception);
        }
    }

    private static String normalizeAndValidateId(String rawId) throws MineOperationException {
        String id = normalizeId(rawId);
        if (!SAFE_ID.matcher(id).matches()) {
            throw new MineOperationException("Mine IDs may only contain lowercase letters, numbers, underscores, and hyphens.");
        }
        return id;
    }

    /**
     * Only trims and lowercases. Callers that create mines also check the result against SAFE_ID.
     */
    private static String normalizeId(String rawId) {
        return rawId.trim().toLowerCase();
    }

    /**
     * Callback that receives the current warning config and returns its replacement.
     * updateWarningConfig normalizes the result before storing it.
     */
    @FunctionalInterface
    public interface MineConfigUpdater {
        MineDefinition.MineWarningConfig update(MineDefinition.MineWarningConfig current);
    }

    /**
     * targetEpochMillis is the reset time for this countdown, and reschedule is passed on to
     * resetNow. warnedSeconds is changed in place as warnings are sent.
     */
    private record ActiveReset(long targetEpochMillis, boolean reschedule, Set<Integer> warnedSeconds) {
    }

    /**
     * Resolved teleport destination, including the level and the facing to apply.
     */
    private record SafeTarget(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
    }
}
