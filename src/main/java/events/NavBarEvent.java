package events;

/**
 * Posted on the EventBus when the navigation bar settings change. It carries no data.
 */
public class NavBarEvent {
}
