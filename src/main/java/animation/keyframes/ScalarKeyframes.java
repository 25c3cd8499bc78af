/*
 * Wraps a keyframe list so that createKeyframes builds a float animation over it.
 */
package animation.keyframes;

import java.util.List;

public class ScalarKeyframes extends BaseKeyframeList {

    public ScalarKeyframes(List keyframes) {
        super(keyframes);
    }

    @Override
    public animation.KeyframeAnimation createKeyframes() {
        return new animation.FloatKeyframeAnimation(keyframes);
    }

}
