/*
 * Frame-source base class whose start and stop drive callbacks into the BaseSpringAnimator stored
 * by setListener.
 */
package app.animation.spring;

public abstract class FrameTicker {
    protected BaseSpringAnimator listener;

    public void setListener(BaseSpringAnimator listener) {
        this.listener = listener;
    }

    public abstract void start();

    public abstract void stop();
}
