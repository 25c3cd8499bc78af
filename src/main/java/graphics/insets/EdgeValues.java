/*
 * Four mutable edge values; the constructor sets all four to one value, so 8f gives 8f on every
 * side.
 */
package graphics.insets;

public class EdgeValues {

    public float top;
    public float right;
    public float bottom;
    public float left;

    public EdgeValues(float value) {
        this.top = value;
        this.right = value;
        this.bottom = value;
        this.left = value;
    }

}
