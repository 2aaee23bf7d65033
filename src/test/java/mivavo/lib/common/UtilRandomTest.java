/*
 * Checks UtilRandom's picks by drawing them 200 times. Chained calls that exclude the earlier
 * picks must give four distinct values in 0..4, and the first pick must reach every value except
 * the excluded 2. random(3, 5) must reach 3, 4 and 5, so both bounds are inclusive.
 */
package mivavo.lib.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UtilRandomTest {

    @Test
    public void picksAreDistinctInRangeAndReachEveryAllowedValue() {
        Set<Integer> questions = new HashSet<>();
        Set<Integer> plain = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            // As the tests pick: a question other than the last one (2), then three other entries.
            int question = UtilRandom.getRandomIndex(2, 0, 4);
            int second = UtilRandom.getRandomIndex(question, 0, 4);
            int third = UtilRandom.getRandomIndex(question, second, 0, 4);
            int fourth = UtilRandom.getRandomIndex(question, second, third, 0, 4);
            Set<Integer> picks = new HashSet<>(Arrays.asList(question, second, third, fourth));
            // retainAll drops any pick outside 0..4, so a size of four proves both that the picks
            // are distinct and that each one is in range.
            picks.retainAll(Arrays.asList(0, 1, 2, 3, 4));
            // The message lists the four picks, so a failing draw shows which values clashed.
            assertEquals(question + " " + second + " " + third + " " + fourth, 4, picks.size());
            questions.add(question);
            plain.add(UtilRandom.random(3, 5));
        }
        // Over 200 draws, each of the four allowed first picks is expected to appear at least
        // once, while 2 must never appear.
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 3, 4)), questions);
        assertEquals(new HashSet<>(Arrays.asList(3, 4, 5)), plain);
        // With 0 and 2 excluded from 0..2, only 1 is left, so the result is fixed.
        assertEquals(1, UtilRandom.getRandomIndex(0, 2, 0, 2));
        // A one-entry list always gives its only entry.
        assertEquals(0, UtilRandom.getRandomIndex(0, 0, 0, 0));
    }
}
