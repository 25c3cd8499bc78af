/*
 * Holds two booleans fixed at construction and read back through getFirst and getSecond; there are
 * no setters.
 */
package app.recorder2;

public class BooleanPair {
    private boolean first;
    private boolean second;

    public BooleanPair(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }

    public boolean getSecond() {
        return this.second;
    }

    public boolean getFirst() {
        return this.first;
    }
}
