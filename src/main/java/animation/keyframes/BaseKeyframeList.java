/*
 * Holds a keyframe list shared with subclasses; each subclass turns that same list into its own
 * animation type, while this base reports the list, whether it is static and a printable dump of
 * its values.
 */
package animation.keyframes;

import java.util.Arrays;
import java.util.List;

abstract class BaseKeyframeList implements AnimatableValue {

    final List keyframes;

    BaseKeyframeList(List keyframes) {
        this.keyframes = keyframes;
    }

    @Override
    public List getKeyframes() {
        return keyframes;
    }

    @Override
    public boolean isStatic() {
        // An empty list counts as static; a single keyframe is static only if that keyframe
        // reports itself static.
        return keyframes.isEmpty() || (keyframes.size() == 1 && ((value.Keyframe) keyframes.get(0)).isStatic());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (!keyframes.isEmpty()) {
            sb.append("values=");
            sb.append(Arrays.toString(keyframes.toArray()));
        }
        return sb.toString();
    }

}
