/*
 * Groups the animatable parts of a transform, such as shape data, gradient color, opacity, skew,
 * rotation, scale, position and anchor point, as one content model. The values are fixed at
 * construction and read back through getters, and createTransform hands this object to a
 * TransformAnimation. The no-argument form leaves every part null.
 */
package animation.keyframes;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.layer.BaseLayer;

import animation.TransformAnimation;
import content.Content;

public class TransformKeyframes implements model.ContentModel {
    private final KeyframeList shapeData;
    private final AnimatableValue animatableShape;
    private final GradientColorValue gradientColor;

    private final VectorKeyframes opacity;
    private final SkewValue skew;
    private final VectorKeyframes rotation;
    private final VectorKeyframes scale;
    private final VectorKeyframes position;
    private final VectorKeyframes anchorPoint;

    /**
     * Every part is null here, so each getter returns null and readers must check for it.
     */
    public TransformKeyframes() {
        this(null, null, null, null, null, null, null, null, null);
    }

    public TransformKeyframes(KeyframeList shapeData, AnimatableValue animatableShape,
                        GradientColorValue gradientColor, VectorKeyframes opacity,
                        SkewValue skew, VectorKeyframes rotation, VectorKeyframes scale,
                        VectorKeyframes position, VectorKeyframes anchorPoint) {

        this.shapeData = shapeData;
        this.animatableShape = animatableShape;
        this.gradientColor = gradientColor;
        this.opacity = opacity;
        this.skew = skew;
        this.rotation = rotation;
        this.scale = scale;
        this.position = position;
        this.anchorPoint = anchorPoint;
    }

    @Override
    public Content createContent(LottieDrawable drawable, BaseLayer layer) {
        // A transform yields no drawable content of its own; this always returns null.
        return null;
    }

    public TransformAnimation createTransform() {
        // Passes this model itself, so the animation sees the same part objects the getters
        // return.
        return new TransformAnimation(this);
    }

    public KeyframeList getShapeData() {
        return shapeData;
    }

    public VectorKeyframes getScale() {
        return scale;
    }

    public SkewValue getSkew() {
        return skew;
    }

    public AnimatableValue getAnimatableShape() {
        return animatableShape;
    }

    public VectorKeyframes getOpacity() {
        return opacity;
    }

    public GradientColorValue getGradientColor() {
        return gradientColor;
    }

    public VectorKeyframes getPosition() {
        return position;
    }

    public VectorKeyframes getAnchorPoint() {
        return anchorPoint;
    }

    public VectorKeyframes getRotation() {
        return rotation;
    }

}
