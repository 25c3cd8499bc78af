package recorder;

/**
 * Posted on the EventBus before the screen on/off receiver is unregistered. It carries no data.
 */
public class RecorderEvent {
}
