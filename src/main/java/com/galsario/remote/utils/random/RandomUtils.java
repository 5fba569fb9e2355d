/*
 * Draws random numbers from a range: randomInt includes both ends, and randomLong includes min but
 * excludes max, for example randomLong(100, 200) gives 100 to 199.
 */
package com.galsario.remote.utils.random;

import java.util.Random;

public class RandomUtils {

    public static int randomInt(int minInt, int maxInt) {
        // Creates a new Random on each call, for example randomInt(2, 5) is nextInt(4) + 2, giving
        // 2 to 5.
        Random random = new Random();
        return random.nextInt(maxInt - minInt + 1) + minInt;
    }

    public static long randomLong(long min, long max) {
        Random random = new Random();
        return min + (long) (random.nextDouble() * (max - min));
    }


}
