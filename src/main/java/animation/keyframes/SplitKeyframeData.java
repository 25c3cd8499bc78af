/*
 * Immutable bundle of x and y scalar keyframes plus their matching x and y vector keyframes, with
 * all four fields public and set once in the constructor.
 */
package animation.keyframes;

public class SplitKeyframeData {

    public final ScalarKeyframes xKeyframes;
    public final ScalarKeyframes yKeyframes;
    public final VectorKeyframes xInterpolator;
    public final VectorKeyframes yInterpolator;

    public SplitKeyframeData(ScalarKeyframes xKeyframes, ScalarKeyframes yKeyframes,
                             VectorKeyframes xInterpolator, VectorKeyframes yInterpolator) {
        this.xKeyframes = xKeyframes;
        this.yKeyframes = yKeyframes;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
    }

}
