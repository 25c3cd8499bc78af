/*
 * Public entry point that builds a spring animator driven by the Choreographer-based ticker.
 */
package app.animation.spring;

public class SpringAnimator extends BaseSpringAnimator {

    private SpringAnimator(FrameTicker ticker) {
        super(ticker);
    }

    public static SpringAnimator create() {
        return new SpringAnimator(FrameTickers.createTicker());
    }
}
