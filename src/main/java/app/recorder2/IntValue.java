/*
 * Wraps one int fixed at construction, with a getter and no setter.
 */
package app.recorder2;

public class IntValue {
    private int value;

    public IntValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
