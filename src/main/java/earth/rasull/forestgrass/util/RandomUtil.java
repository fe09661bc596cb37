/*
 * Draws random integers with a new Random per call. nextInt includes both bounds, so (1, 6) yields
 * 1 to 6, and it throws when max is below min. getRandomListFrom picks among the given values,
 * which must be non-empty when count is positive.
 */
package earth.rasull.forestgrass.util;

import java.util.ArrayList;
import java.util.Random;

public class RandomUtil {

    public static int nextInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    public static ArrayList<Integer> getRandomList(int count, int min, int max) {
        ArrayList<Integer> res = new ArrayList<Integer>();
        for (int i = 0; i < count; i++)
            res.add(nextInt(min, max));
        return res;
    }

    public static ArrayList<Integer> getRandomListFrom(int count, int... values) {
        ArrayList<Integer> res = new ArrayList<Integer>();
        Random rand = new Random();
        for (int i = 0; i < count; i++)
            res.add(values[rand.nextInt(values.length)]);
        return res;
    }
}
