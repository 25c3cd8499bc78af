/*
 * Wraps a keyframe list so that createKeyframes builds a color animation over it.
 */
package animation.keyframes;

import java.util.List;

public class ColorKeyframes extends BaseKeyframeList {

    public ColorKeyframes(List keyframes) {
        super(keyframes);
    }

    @Override
    public animation.KeyframeAnimation createKeyframes() {
        return new animation.ColorKeyframeAnimation(keyframes);
    }

}
