/*
 * Returns a uniformly random int from from to to inclusive.
 */
package earth.rasull.forestgrass.util.file;

public class MathUtil {

    public static int getRandom(int from, int to) {
        // Example: from 1, to 3 gives random*3+1 in [1,4), truncated to 1, 2 or 3.
        return (from == to) ? from : (int) (Math.random() * (to - from + 1) + from);
    }

}
