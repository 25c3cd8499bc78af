package events;

/**
 * Posted on the EventBus when an area shot starts, so the area-rect tip goes away. It carries no data.
 */
public class AreaShotInEvent {
}
