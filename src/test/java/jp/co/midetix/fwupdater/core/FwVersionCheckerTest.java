/*
 * Checks that compareVersions walks the dot-separated parts in turn, ignores surrounding
 * whitespace and throws on a part with other characters.
 */
package jp.co.midetix.fwupdater.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FwVersionCheckerTest {
    @Test
    public void comparesDottedPartsInTurn() {
        assertTrue(FwVersionChecker.compareVersions("1.10", "1.00") > 0);
        // 1.10 beats 1.9 even though "10" sorts before "9" as text, and a longer version whose
        // leading parts are equal is the greater one.
        assertTrue(FwVersionChecker.compareVersions("1.10", "1.9") > 0);
        assertTrue(FwVersionChecker.compareVersions("1.00", "2.00") < 0);
        assertEquals(0, FwVersionChecker.compareVersions(" 1.00\n", "1.00"));
        assertTrue(FwVersionChecker.compareVersions("1.00.00001ab", "1.00.00001aa") > 0);
        assertTrue(FwVersionChecker.compareVersions("1.00.1", "1.00") > 0);
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesAPartThatIsNotLettersAndDigits() {
        FwVersionChecker.compareVersions("1.0-1", "1.00");
    }
}
