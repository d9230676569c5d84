/*
 * Drives the /mine commands through ServerTest and compares the captured output, whose lines carry
 * tags such as [chat] and [failure], with expected text and with mines.json. Most tests first
 * select 1, 60, 1 to 4, 62, 3 with the wand, then run command lines in order. Together the tests
 * cover create, list, info, delete, reset, config and reloading after a restart.
 */
package obdevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import com.google.gson.JsonObject;
import org.junit.jupiter.api.Test;

class MineCommandsTest extends ServerTest {
    @Test
    void createSnapshotsTheBoxIntoMinesJson() throws Exception {
        select();
        // The furnace and diamond ore give the snapshot blocks with non-default states; the rest
        // of the box reads back as stone.
        run("setblock 2 61 2 furnace", "setblock 1 60 1 diamond_ore");
        long before = System.currentTimeMillis();
        // The box spans x 1–4, y 60–62 and z 1–3, so 4 × 3 × 3 = 36 blocks. "5m" becomes 300 s,
        // and the id Alpha is stored as alpha.
        assertEquals("[chat] Created mine alpha (36 blocks), resetting every 300s.\n", run("/mine create Alpha 5m"));

        JsonObject alpha = saved("alpha");
        assertEquals(36, alpha.getAsJsonArray("savedBlocks").size());
        // before is taken ahead of the create, so the first reset must lie at least 300_000 ms
        // after it.
        assertTrue(alpha.get("nextResetEpochMillis").getAsLong() >= before + 300_000L);
        String blocks = alpha.getAsJsonArray("savedBlocks").toString();
        // Offsets count from the min corner 1, 60, 1: the ore at 1, 60, 1 is 0,0,0, the furnace at
        // 2, 61, 2 is 1,1,1, and the corner 4, 62, 3 is 3,2,2.
        assertTrue(blocks.contains("{\"x\":0,\"y\":0,\"z\":0,\"state\":\"minecraft:diamond_ore\"}"), blocks);
        assertTrue(blocks.contains("{\"x\":1,\"y\":1,\"z\":1,\"state\":\"minecraft:furnace[facing=north,lit=false]\"}"), blocks);
        assertTrue(blocks.contains("{\"x\":3,\"y\":2,\"z\":2,\"state\":\"minecraft:stone\"}"), blocks);
    }

    @Test
    void createReportsEachRejectedCase() throws Exception {
        // With no selection yet, the selection check is the one that fails.
        assertTrue(run("/mine create alpha 5m").contains("[failure] Select Position 1 and Position 2 first with /mine wand."));
        select();
        assertTrue(run("/mine create b@d 5m").contains("[failure] Mine IDs may only contain"));
        // An id of 65 characters is rejected with the same message as a bad character.
        assertTrue(run("/mine create " + "a".repeat(65) + " 5m").contains("[failure] Mine IDs may only contain"));
        assertTrue(run("/mine create alpha 5x").contains("[failure] Invalid reset time '5x'."));
        // The player moves to the End while the corners stay in the overworld, so create fails on
        // the dimension mismatch.
        assertTrue(run("tp minecraft:the_end 0 70 0", "/mine create alpha 5m")
                .contains("[failure] Your selected positions are in minecraft:overworld, but you are currently in minecraft:the_end."));
        run("tp minecraft:overworld 0 64 0", "/mine create alpha 5m");
        // ALPHA collides with the existing alpha, so id comparison ignores case.
        assertTrue(run("/mine create ALPHA 1h").contains("[failure] A mine with id 'alpha' already exists."));
        // A truncated mines.json makes loading fail. Because writeMines restarts the server, the
        // selection must be made again.
        writeMines("{\"alpha\":");
        select();
        assertTrue(run("/mine create beta 1h").contains("[failure] Mine metadata failed to load, so it was not overwritten."));
        // The broken file is left byte for byte as written rather than replaced.
        assertEquals("{\"alpha\":", Files.readString(minesFile()));
    }

    @Test
    void listShowsEveryMineWithTheTimeToItsNextReset() {
        select();
        run("/mine create alpha 90", "/mine create beta 2h");
        String list = run("/mine list");
        // Each time allows one second less, since a second may pass between create and list: 90 s
        // shows as 1m 30s or 1m 29s.
        assertTrue(list.matches("(?s)\\[chat] alpha: next reset in 1m (30|29)s\nbeta: next reset in (2h 0m 0s|1h 59m 59s)\n"), list);
    }

    @Test
    void infoShowsOneMine() {
        select();
        run("/mine create alpha 90");
        String info = run("/mine info ALPHA");
        assertTrue(info.contains("Mine alpha in minecraft:overworld from 1, 60, 1 to 4, 62, 3 (36 blocks), every 90s, next reset in 1m"), info);
        // The warning config appears in its record toString form, here with the default times.
        assertTrue(info.contains("\nMineWarningConfig[warningTimesSeconds=[15, 10, 5, 4, 3, 2, 1], warningMessage=Mine <id> resets in <seconds> seconds."), info);
        assertEquals("[failure] No mine exists with id 'gamma'.\n", run("/mine info gamma"));
    }

    @Test
    void deleteRemovesTheMineFromTheListAndMinesJson() throws Exception {
        select();
        run("/mine create alpha 90", "/mine create beta 2h");
        assertEquals("[chat] Deleted mine beta.\n", run("/mine delete beta"));
        assertFalse(run("/mine list").contains("beta"));
        assertNull(saved("beta"));
        // A second delete of the same id reports the missing mine.
        assertEquals("[failure] No mine exists with id 'beta'.\n", run("/mine delete beta"));
    }

    @Test
    void resetRequestStartsTheCountdown() {
        select();
        // The player stands inside the box, so the warning messages and sounds reach them.
        run("/mine create alpha 1h", "tp minecraft:overworld 2.5 61 2.5");
        String output = run("/mine reset alpha reschedule");
        // With the default times the first warning is at 15 seconds, and it prints before the
        // command's own reply.
        assertTrue(output.contains("[chat] Mine alpha resets in 15 seconds.\n[sound] minecraft:block.note_block.pling volume 1.0 pitch 1.0\n"
                + "[chat] Mine alpha resets after the warning countdown, then starts a new interval."), output);
        assertEquals("[failure] No mine exists with id 'gamma'.\n", run("/mine reset gamma"));
    }

    @Test
    void configChangesAreSavedAndBadWarningTimesAreReported() throws Exception {
        select();
        // The player moves to the Nether before "safespot here", so the safe spot records a Nether
        // position.
        run("/mine create alpha 5m", "tp minecraft:the_nether 7.5 70 -3.5");
        String output = run(
                "/mine config alpha warnings 3, 2,1",
                "/mine config alpha message warning <id> in <seconds>s",
                "/mine config alpha message countdown Hurry <seconds>",
                "/mine config alpha message teleported Moved out of <id>",
                "/mine config alpha channel both",
                "/mine config alpha sound off",
                "/mine config alpha teleport off",
                "/mine config alpha safespot here");
        assertTrue(output.contains("[chat] Mine alpha: channel both."), output);
        // The empty item between the two commas is reported in the failure text as ''.
        assertEquals("[failure] Invalid warning time ''. Use comma-separated positive seconds, such as 15,10,5,4,3,2,1.\n",
                run("/mine config alpha warnings 5,,3"));
        assertEquals("[failure] No mine exists with id 'beta'.\n", run("/mine config beta sound on"));

        JsonObject config = saved("alpha").getAsJsonObject("warningConfig");
        // Members follow the record's field order. yaw and pitch are 0.0 because the tp set no
        // rotation.
        assertEquals("{\"warningTimesSeconds\":[3,2,1],\"warningMessage\":\"<id> in <seconds>s\",\"countdownMessage\":\"Hurry <seconds>\","
                + "\"teleportedMessage\":\"Moved out of <id>\",\"messageChannel\":\"both\",\"soundEnabled\":false,\"teleportEnabled\":false,"
                + "\"safeDestination\":{\"dimensionId\":\"minecraft:the_nether\",\"x\":7.5,\"y\":70.0,\"z\":-3.5,\"yaw\":0.0,\"pitch\":0.0}}",
                config.toString());

        run("/mine config alpha safespot clear");
        // Clearing stores null, and the saved JSON then omits safeDestination.
        assertFalse(saved("alpha").getAsJsonObject("warningConfig").has("safeDestination"));
    }

    @Test
    void minesComeBackAfterARestart() throws Exception {
        select();
        run("/mine create alpha 5m", "/mine create beta 1h", "/mine config beta channel actionbar");
        String before = Files.readString(minesFile());
        restart();
        String list = run("/mine list");
        assertTrue(list.matches("(?s)\\[chat] alpha: next reset in (5m 0s|4m 59s)\nbeta: next reset in (1h 0m 0s|59m 59s)\n"), list);
        assertTrue(run("/mine info beta").contains("messageChannel=actionbar"));
        // Loading after the restart leaves mines.json byte for byte unchanged, and beta keeps its
        // actionbar channel.
        assertEquals(before, Files.readString(minesFile()));
    }
}
