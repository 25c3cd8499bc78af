/*
 * Callback contract that reports a spring's start, per-frame updates, end and cancellation.
 */
package app.animation.spring;

public interface AnimationListener {

    void onStart(Spring animation);

    void onUpdate(Spring animation);

    void onEnd(Spring animation);

    void onCancel(Spring animation);
}
