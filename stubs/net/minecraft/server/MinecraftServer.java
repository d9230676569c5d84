// Stand-in for the Minecraft server and the Fabric loader: one world folder with the overworld, the
// nether and the end, one player, and a console that takes the player's actions as lines. It loads
// the mod from fabric.mod.json and ticks 20 times a second.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.phys.BlockHitResult;

public class MinecraftServer {
    public final ServerPlayer player;
    private final Path worldPath;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final LevelData worldData = new PrimaryLevelData(new LevelData.RespawnData(new BlockPos(0, 64, 0)));
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private int tickCount;

    public MinecraftServer(Path worldPath) throws IOException, ReflectiveOperationException {
        this.worldPath = worldPath;
        for (String id : List.of("overworld", "the_nether", "the_end")) {
            ResourceKey<Level> key = dimension(id);
            levels.put(key, new ServerLevel(this, key));
        }
        player = new ServerPlayer(overworld(), 0.5D, 64.0D, 0.5D);

        // As the loader does: every `main` entrypoint named in the mod's fabric.mod.json.
        JsonObject mod;
        try (Reader reader = new InputStreamReader(MinecraftServer.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // Only `main` entrypoints run, each a plain class name; the Fabric loader on a dedicated
        // server also runs `server` ones and accepts object entries with an adapter.
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance()).onInitialize();
        }
        // This passes null for the registry access, where Minecraft hands listeners a real
        // CommandBuildContext.
        CommandRegistrationCallback.EVENT.invoker().register(commands, null, Commands.CommandSelection.DEDICATED);
    }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.id()).normalize();
    }

    public int getTickCount() {
        return tickCount;
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return getLevel(dimension("overworld"));
    }

    public LevelData getWorldData() {
        return worldData;
    }

    /**
     * This only counts and fires END_SERVER_TICK; Minecraft also fires START_SERVER_TICK and ticks
     * its levels.
     */
    public synchronized void tick() {
        tickCount++;
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /**
     * Runs one console line as the player, between ticks.
     */
    public synchronized void run(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                // The callback's result is dropped; in Minecraft a PASS goes on to the block's own
                // use action.
                case "use" -> UseBlockCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, new BlockHitResult(position(words, 1)));
                case "sneak" -> player.setShiftKeyDown(words[1].equals("on"));
                case "tp" -> player.teleportTo(Objects.requireNonNull(getLevel(dimension(words[1])), "no such dimension"),
                        Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Set.of(), player.getYRot(), player.getXRot(), true);
                case "setblock" -> player.level().setBlock(position(words, 1),
                        Objects.requireNonNull(BuiltInRegistries.BLOCK.getValue(Identifier.parse(words[4])), "no such block").defaultBlockState(), 3);
                case "block" -> System.out.println(player.level().getBlockState(position(words, 1)));
                default -> {
                    if (!words[0].startsWith("/")) {
                        throw new IllegalArgumentException("unknown line");
                    }
                    commands.execute(line.trim().substring(1), new CommandSourceStack(player));
                }
            }
        } catch (CommandSyntaxException exception) {
            System.out.println("[error] " + exception.getMessage());
        } catch (RuntimeException exception) {
            System.out.println("[error] " + line.trim() + ": " + exception);
        }
    }

    private static BlockPos position(String[] words, int first) {
        return new BlockPos(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]), Integer.parseInt(words[first + 2]));
    }

    private static ResourceKey<Level> dimension(String id) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.parse(id));
    }

    /**
     * Takes an optional world folder, by default ./world, and reads lines until `stop` or the end of
     * input.
     */
    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(Path.of(args.length > 0 ? args[0] : "world"));
        ScheduledExecutorService ticks = Executors.newSingleThreadScheduledExecutor();
        ticks.scheduleAtFixedRate(server::tick, 50L, 50L, TimeUnit.MILLISECONDS);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = console.readLine(); line != null && !line.trim().equals("stop"); line = console.readLine()) {
            if (!line.isBlank()) {
                server.run(line);
            }
        }
        ticks.shutdownNow();
    }
}
