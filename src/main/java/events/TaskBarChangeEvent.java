package events;

/**
 * Posted on the EventBus when the taskbar setting changes. It carries no data.
 */
public class TaskBarChangeEvent {
}
