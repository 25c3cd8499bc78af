/*
 * Holds a keyframe list and picks between a static and an animated animation when asked to build
 * one.
 */
package animation.keyframes;

import java.util.List;

public class KeyframeList implements AnimatableValue {

    private final List keyframes;

    public KeyframeList(List keyframes) {
        this.keyframes = keyframes;
    }

    @Override
    public animation.KeyframeAnimation createKeyframes() {
        // Only the first keyframe decides the animation type; an empty list makes get(0) throw.
        if (((value.Keyframe) keyframes.get(0)).isStatic()) {
            return new animation.StaticKeyframeAnimation(keyframes);
        }

        return new animation.AnimatedKeyframeAnimation(keyframes);
    }

    @Override
    public List getKeyframes() {
        return keyframes;
    }

    @Override
    public boolean isStatic() {
        // Unlike BaseKeyframeList, an empty list is not static here.
        return keyframes.size() == 1 && ((value.Keyframe) keyframes.get(0)).isStatic();
    }

}
