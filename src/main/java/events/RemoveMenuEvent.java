package events;

/**
 * Posted on the EventBus when the float menu must be removed before a record job starts. It carries no data.
 */
public class RemoveMenuEvent {
}
