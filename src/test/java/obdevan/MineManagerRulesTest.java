/*
 * Checks MineManager's parsing and formatting helpers directly, with no server: reset durations
 * with optional units, comma-separated warning times, and the remaining time until a mine's next
 * reset.
 */
package obdevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class MineManagerRulesTest {
    @Test
    void durationsTakeAnOptionalUnitAndMustBePositive() throws Exception {
        assertEquals(90L, MineManager.parseDurationSeconds("90"));
        assertEquals(90L, MineManager.parseDurationSeconds("90s"));
        // The unit may be upper case and surrounding spaces are ignored: " 5M " gives 300.
        assertEquals(300L, MineManager.parseDurationSeconds(" 5M "));
        assertEquals(7_200L, MineManager.parseDurationSeconds("2h"));
        // Besides empty, zero, negative and malformed input, an hour count whose seconds overflow
        // a long must also be rejected.
        for (String bad : List.of("", "0", "-5", "5x", "m", "1.5h", "9223372036854775807h")) {
            assertThrows(MineOperationException.class, () -> MineManager.parseDurationSeconds(bad), bad);
        }
    }

    @Test
    void warningTimesKeepOrderAndDuplicatesAndRejectEmptyOrNonPositiveItems() throws Exception {
        // A trailing comma is accepted, while an empty item between commas, as in "5,,3", is not.
        assertEquals(List.of(5, 4), MineManager.parseWarningTimes("5,4,"));
        assertEquals(List.of(3, 3, 1), MineManager.parseWarningTimes(" 3, 3 ,1"));
        for (String bad : List.of(" ", "5,,3", "0", "-1", "a")) {
            assertThrows(MineOperationException.class, () -> MineManager.parseWarningTimes(bad), bad);
        }
    }

    @Test
    void remainingTimeRoundsUpAndStopsAtZero() {
        assertEquals("1h 2m 5s", MineManager.formatRemaining(mineDueIn(3_725_000L)));
        // 59.5 s rounds up to 60 s, which shows as "1m 0s".
        assertEquals("1m 0s", MineManager.formatRemaining(mineDueIn(59_500L)));
        // A reset already due shows as "0s" rather than a negative time.
        assertEquals("0s", MineManager.formatRemaining(mineDueIn(-5_000L)));
    }

    /**
     * The snapshot and warning config are passed as null, so the constructor replaces them with an
     * empty list and the defaults.
     */
    private static MineDefinition mineDueIn(long millis) {
        return new MineDefinition("a", "minecraft:overworld", "minecraft:overworld", 0, 0, 0, 0, 0, 0, 0, 0, 0, 1L,
                System.currentTimeMillis() + millis, null, null);
    }
}
