/*
 * Animates a value whose x and y parts each have their own keyframe lists; building the animation
 * builds both halves and combines them.
 */
package animation.keyframes;

import java.util.List;

public class SplitDimensionValue implements AnimatableValue {

    private final VectorKeyframes xAnimatable;
    private final VectorKeyframes yAnimatable;

    public SplitDimensionValue(VectorKeyframes xAnimatable, VectorKeyframes yAnimatable) {
        this.xAnimatable = xAnimatable;
        this.yAnimatable = yAnimatable;
    }

    @Override
    public animation.KeyframeAnimation createKeyframes() {
        // Each axis builds its own integer animation first, and the two are handed in x then y
        // order.
        return new animation.SplitDimensionKeyframeAnimation(
                xAnimatable.createKeyframes(),
                yAnimatable.createKeyframes()
        );
    }

    @Override
    public List getKeyframes() {
        // No single keyframe list exists for a split value, so callers must not ask for one.
        throw new UnsupportedOperationException("Cannot call getKeyframes on AnimatableSplitDimensionPathValue.");
    }

    @Override
    public boolean isStatic() {
        // Static only when both axes are static.
        return xAnimatable.isStatic() && yAnimatable.isStatic();
    }

}
