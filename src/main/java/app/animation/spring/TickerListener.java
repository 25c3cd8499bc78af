/*
 * Notifies when a frame ticker starts or stops driving an animator.
 */
package app.animation.spring;

public interface TickerListener {

    void onStart(BaseSpringAnimator animator);

    void onStop(BaseSpringAnimator animator);
}
