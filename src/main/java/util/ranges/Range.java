/*
 * Closed range over Comparable bounds, with static helpers for membership and emptiness.
 */
package util.ranges;

public interface Range {

    Comparable getEndInclusive();

    Comparable getStart();

    abstract class RangeHelper {

        public static boolean contains(Range range, Comparable value) {
            // Both ends are inclusive.
            return value.compareTo(range.getStart()) >= 0 && value.compareTo(range.getEndInclusive()) <= 0;
        }

        public static boolean isEmpty(Range range) {
            // Empty when start compares greater than the end.
            return range.getStart().compareTo(range.getEndInclusive()) > 0;
        }

    }

}
