/*
 * Wraps a keyframe list so that createKeyframes builds an integer animation over it.
 */
package animation.keyframes;

import java.util.List;

public class VectorKeyframes extends BaseKeyframeList {

    public VectorKeyframes(List keyframes) {
        super(keyframes);
    }

    @Override
    public animation.KeyframeAnimation createKeyframes() {
        return new animation.IntegerKeyframeAnimation(keyframes);
    }

}
