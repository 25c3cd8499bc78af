/*
 * Contract for a screenshot task that can be started and stopped.
 */
package screenshot.service;

public interface ScreenshotTask {
    void start();

    void stop();
}
