/*
 * Backs Kotlin's platform Random with ThreadLocalRandom, so every call uses the calling thread's
 * own generator.
 */
package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.random.AbstractPlatformRandom;

public final class ThreadLocalRandomSource extends AbstractPlatformRandom {

    @Override
    public Random getImpl() {
        return ThreadLocalRandom.current();
    }

    @Override
    public int nextInt(int from, int until) {
        // As in ThreadLocalRandom, from is inclusive and until exclusive, and from not below until
        // throws IllegalArgumentException.
        return ThreadLocalRandom.current().nextInt(from, until);
    }

    @Override
    public double nextDouble(double until) {
        return ThreadLocalRandom.current().nextDouble(until);
    }

    @Override
    public long nextLong(long from, long until) {
        return ThreadLocalRandom.current().nextLong(from, until);
    }

    @Override
    public long nextLong(long until) {
        return ThreadLocalRandom.current().nextLong(until);
    }
}
