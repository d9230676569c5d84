/*
 * Runs resets through server ticks and checks the order of warnings, sounds, teleports and log
 * lines, the restored blocks and the saved next-reset times. The cases are automatic resets,
 * requested resets with and without reschedule, the safe spot versus message-only handling, and
 * loading a mines.json that holds odd block states, an unloaded dimension and an entry with no
 * snapshot.
 */
package obdevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MineResetTest extends ServerTest {
    @Test
    void automaticResetWarnsThePlayersInsideMovesThemAndRestoresTheBlocks() throws Exception {
        select();
        // The furnace is placed before create so the snapshot holds it. The mine resets every 3 s
        // with warnings at 2 and 1, and two blocks are cleared after create so the restore is
        // visible.
        run("setblock 2 61 2 furnace", "/mine create alpha 3", "/mine config alpha warnings 2,1",
                "tp minecraft:overworld 2.5 61 2.5", "setblock 2 61 2 air", "setblock 1 60 1 air");
        long created = System.currentTimeMillis();
        String output = tickUntil("was reset");
        // With no safe spot set, the player inside the box is moved to 0.5 65.0 0.5 before the
        // "was reset" message.
        assertTrue(output.contains("[chat] Mine alpha resets in 2...\n[sound] minecraft:block.note_block.pling volume 1.0 pitch 1.6\n"
                + "[chat] Mine alpha resets in 1...\n[sound] minecraft:block.note_block.pling volume 1.0 pitch 1.6\n"
                + "[teleport] minecraft:overworld 0.5 65.0 0.5\n[chat] Mine alpha was reset. You were moved to safety.\n"), output);
        // Both cleared blocks are back, the furnace with its saved properties.
        assertEquals("minecraft:furnace[facing=north,lit=false]\nminecraft:stone\n", run("block 2 61 2", "block 1 60 1"));
        assertTrue(saved("alpha").get("nextResetEpochMillis").getAsLong() >= created + 5_000L);

        output = tickUntil("Automatically reset mine 'alpha'");
        // The player now stands at y 65, above the box's top at y 62, so the next automatic reset
        // only logs and sends no chat, sound or teleport.
        assertFalse(output.contains("[chat]") || output.contains("[sound]") || output.contains("[teleport]"), output);
    }

    @Test
    void requestedResetKeepsTheScheduleUnlessRescheduled() throws Exception {
        select();
        // Single one-second warnings keep both countdowns short.
        run("/mine create alpha 1h", "/mine create beta 1h", "/mine config alpha warnings 1", "/mine config beta warnings 1");
        long alphaNext = saved("alpha").get("nextResetEpochMillis").getAsLong();
        long betaNext = saved("beta").get("nextResetEpochMillis").getAsLong();
        run("setblock 2 61 2 air", "/mine reset alpha", "/mine reset beta reschedule");
        tickUntil("Automatically reset mine 'alpha'", "Automatically reset mine 'beta'");
        assertEquals("minecraft:stone\n", run("block 2 61 2"));
        // alpha was reset without reschedule, so its saved next reset is unchanged, while beta's
        // moved later.
        assertEquals(alphaNext, saved("alpha").get("nextResetEpochMillis").getAsLong());
        assertTrue(saved("beta").get("nextResetEpochMillis").getAsLong() > betaNext);
    }

    @Test
    void playersGoToTheSafeSpotOrAreOnlyToldWhenTeleportIsOff() throws Exception {
        select();
        // The safe spot is recorded in the Nether, then the player goes back inside the box.
        run("/mine create alpha 1h", "/mine config alpha warnings 1", "/mine config alpha sound off", "/mine config alpha channel actionbar",
                "tp minecraft:the_nether 5.5 70 5.5", "/mine config alpha safespot here", "tp minecraft:overworld 2.5 61 2.5");
        String output = run("/mine reset alpha") + tickUntil("was reset");
        // Sound is off, so no [sound] lines appear, and both the warning and the reset message use
        // the action bar. The player lands at the Nether safe spot.
        assertTrue(output.startsWith("[actionbar] Mine alpha resets in 1...\n[chat] Mine alpha resets after the warning countdown.\n"
                + "[teleport] minecraft:the_nether 5.5 70.0 5.5\n[actionbar] Mine alpha was reset. You were moved to safety.\n"), output);

        run("/mine config alpha teleport off", "/mine config alpha channel both", "tp minecraft:overworld 2.5 61 2.5", "/mine reset alpha");
        output = tickUntil("Automatically reset mine 'alpha'");
        // With teleport off and channel both, a single notice goes to chat and to the action bar,
        // and no teleport happens.
        assertTrue(output.contains("[chat] Mine alpha is resetting now. Teleport safety is disabled for this mine.\n"
                + "[actionbar] Mine alpha is resetting now. Teleport safety is disabled for this mine.\n"), output);
        assertFalse(output.contains("[teleport]"), output);
    }

    @Test
    void savedMinesLoadTolerantlyAndFailedResetsWaitBeforeTheNextTry() throws Exception {
        // Shared bounds: four blocks in a row at x 0–3, y 60, z 0, with the origin at the min
        // corner.
        String bounds = "\"minX\": 0, \"minY\": 60, \"minZ\": 0, \"maxX\": 3, \"maxY\": 60, \"maxZ\": 0, \"originX\": 0, \"originY\": 60, \"originZ\": 0";
        // Three entries: states has unusual block state strings and a safe spot in an unloaded
        // world, moon lives in an unloaded world, and legacy has neither savedBlocks nor
        // warningConfig.
        writeMines("{\"states\": {\"id\": \"states\", \"dimensionId\": \"minecraft:overworld\", " + bounds + ","
                + " \"resetIntervalSeconds\": 3600, \"nextResetEpochMillis\": 9999999999999, \"savedBlocks\": ["
                + " {\"x\": 0, \"y\": 0, \"z\": 0, \"state\": \"minecraft:furnace[lit=true,facing=east]\"},"
                + " {\"x\": 1, \"y\": 0, \"z\": 0, \"state\": \"minecraft:furnace[facing=up,bogus=1,lit,=east,lit=true]\"},"
                + " {\"x\": 2, \"y\": 0, \"z\": 0, \"state\": \"minecraft:furnace[lit=true\"},"
                + " {\"x\": 3, \"y\": 0, \"z\": 0, \"state\": \"minecraft:nothing\"}],"
                + " \"warningConfig\": {\"warningTimesSeconds\": [1], \"warningMessage\": \"\", \"countdownMessage\": \"<id> in <seconds>\","
                + " \"teleportedMessage\": \"out of <id>\", \"messageChannel\": \"chat\", \"soundEnabled\": false, \"teleportEnabled\": true,"
                + " \"safeDestination\": {\"dimensionId\": \"minecraft:the_moon\", \"x\": 1, \"y\": 2, \"z\": 3, \"yaw\": 0, \"pitch\": 0}}},"
                + " \"moon\": {\"id\": \"moon\", \"dimensionId\": \"minecraft:the_moon\", " + bounds + ", \"resetIntervalSeconds\": 30,"
                + " \"nextResetEpochMillis\": 9999999999999, \"savedBlocks\": [{\"x\": 0, \"y\": 0, \"z\": 0, \"state\": \"minecraft:air\"}],"
                + " \"warningConfig\": {\"warningTimesSeconds\": [1], \"messageChannel\": \"chat\"}},"
                + " \"legacy\": {\"id\": \"legacy\", \"dimensionId\": \"minecraft:overworld\", " + bounds + ","
                + " \"resetIntervalSeconds\": 100, \"nextResetEpochMillis\": 9999999999999}}");
        // legacy loads with the default warning times.
        assertTrue(run("/mine info legacy").contains("MineWarningConfig[warningTimesSeconds=[15, 10, 5, 4, 3, 2, 1]"));

        String output = run("tp minecraft:overworld 0.5 60 0.5", "/mine config legacy warnings 1", "/mine reset states", "/mine reset moon", "/mine reset legacy");
        assertTrue(output.contains("[chat] states in 1\n"), output);
        // A requested reset that involves the unloaded minecraft:the_moon world is reported as a
        // failure.
        assertTrue(output.contains("[failure] World 'minecraft:the_moon' is not loaded."), output);
        output = tickUntil("out of states", "failed for 'moon'", "failed for 'legacy'");
        long now = System.currentTimeMillis();
        // The safe spot's world is not loaded, so the player lands at 0.5 65.0 0.5 instead.
        assertTrue(output.contains("[teleport] minecraft:overworld 0.5 65.0 0.5\n[chat] out of states\n"), output);
        assertTrue(output.contains("Mine 'legacy' has no built-in block snapshot. Recreate it with the v2 selection tool."), output);
        // Read back in order: properties are sorted, the invalid facing=up and bogus entries give
        // way to defaults while lit=true stays, the unterminated string gives the default furnace,
        // and the unknown block leaves air.
        assertEquals("minecraft:furnace[facing=east,lit=true]\nminecraft:furnace[facing=north,lit=true]\n"
                + "minecraft:furnace[facing=north,lit=false]\nminecraft:air\n", run("block 0 60 0", "block 1 60 0", "block 2 60 0", "block 3 60 0"));
        // The tests show a 60 s wait after moon's failed reset, though its interval is 30 s, and a
        // 100 s wait for legacy, equal to its interval; each is checked within 3 s.
        assertEquals(now + 60_000L, saved("moon").get("nextResetEpochMillis").getAsLong(), 3_000L);
        assertEquals(now + 100_000L, saved("legacy").get("nextResetEpochMillis").getAsLong(), 3_000L);
    }
}
