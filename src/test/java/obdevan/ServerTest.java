/*
 * Provides a base for server tests. Each test gets a temporary world folder, System.out and
 * System.err redirected into one buffer, and a new MinecraftServer. run and tickUntil clear the
 * buffer first, so each returns only what its own call printed. The mines.json helpers and restart
 * reuse the same folder, so saved mines outlive a restart.
 */
package obdevan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server on a fresh world folder and collects what it prints, log included.
 */
abstract class ServerTest {
    /**
     * JUnit gives each test a fresh folder, and restart keeps using it.
     */
    @TempDir
    Path world;
    MinecraftServer server;
    /**
     * Both streams write here, so log lines and messages keep their relative order.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * The real streams are taken when the instance is built and put back after each test.
     */
    private final PrintStream out = System.out;
    private final PrintStream err = System.err;

    @BeforeEach
    void start() throws Exception {
        // Autoflush pushes each println into the buffer immediately.
        PrintStream capture = new PrintStream(printed, true);
        System.setOut(capture);
        System.setErr(capture);
        restart();
    }

    @AfterEach
    void restoreConsole() {
        System.setOut(out);
        System.setErr(err);
    }

    void restart() throws Exception {
        server = new MinecraftServer(world);
    }

    String run(String... lines) {
        // Clearing first makes the result hold only the output of these lines.
        printed.reset();
        for (String line : lines) {
            server.run(line);
        }
        return printed.toString();
    }

    /**
     * Ticks until the output holds every text, for at most 5 seconds, and returns the output.
     */
    String tickUntil(String... texts) throws InterruptedException {
        printed.reset();
        long end = System.currentTimeMillis() + 5_000L;
        // The loop stops once every text has appeared or 5 s have passed. Output is returned
        // either way, so a timeout only fails through the caller's assertions.
        while (!Arrays.stream(texts).allMatch(printed.toString()::contains) && System.currentTimeMillis() < end) {
            server.tick();
            // The sleep lets wall-clock time pass, which the epoch-millisecond reset schedules
            // depend on.
            Thread.sleep(10L);
        }
        return printed.toString();
    }

    /**
     * Gives the wand and selects 1, 60, 1 to 4, 62, 3 in the overworld.
     */
    String select() {
        // Sneaking makes the second use set Position 2.
        return run("/mine wand", "use 1 60 1", "sneak on", "use 4 62 3", "sneak off");
    }

    Path minesFile() {
        return world.resolve("resetforge_mines").resolve("mines.json");
    }

    JsonObject saved(String id) throws IOException {
        // Returns null when the id has no entry, which lets tests assert that a mine was deleted.
        return JsonParser.parseString(Files.readString(minesFile())).getAsJsonObject().getAsJsonObject(id);
    }

    void writeMines(String json) throws Exception {
        Files.createDirectories(minesFile().getParent());
        Files.writeString(minesFile(), json);
        // The restart makes the new server load the file just written.
        restart();
    }
}
