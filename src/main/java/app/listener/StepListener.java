/*
 * Callback with three hooks, onStart, next and cancel, for step events.
 */
package app.listener;

public interface StepListener {
    void cancel();

    void next();

    void onStart();
}
