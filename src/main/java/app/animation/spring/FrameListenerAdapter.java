/*
 * Supplies empty update, end and cancel hooks, so a subclass need only implement onStart, which
 * stays abstract.
 */
package app.animation.spring;

public abstract class FrameListenerAdapter implements AnimationListener {

    @Override
    public void onUpdate(Spring animation) {
    }

    @Override
    public void onEnd(final Spring animation) {
    }

    @Override
    public void onCancel(final Spring animation) {
    }
}
