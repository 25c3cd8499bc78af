/*
 * Iterates an int progression from start toward last by step, yielding each value and stopping
 * after last.
 */
package util.ranges;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {

    private final int step;
    private final int last;
    private boolean active;
    private int next;

    public IntProgressionIterator(int start, int last, int step) {
        this.step = step;
        this.last = last;

        // A range that cannot be entered, such as start 5, last 3, step 1, starts inactive, so
        // hasNext is false at once.
        boolean inRange = step > 0 ? start <= last : start >= last;
        this.active = inRange;
        this.next = inRange ? start : last;
    }

    @Override
    public boolean hasNext() {
        return active;
    }

    @Override
    public int nextInt() {
        int current = next;

        // Only equality with last ends the loop, so last must be reachable from start in whole
        // steps; start 1, last 5, step 2 yields 1, 3, 5, and another call after that throws.
        if (current == last) {
            if (!active) {
                throw new NoSuchElementException();
            }
            active = false;
        } else {
            next += step;
        }

        return current;
    }
}
