package events;

import com.vivo.smartshot.event.UnexpectedEventType;

/**
 * Posted on the EventBus when something outside the app interrupts a job (an incoming call).
 */
public class UnexpectedEvent {
    private final UnexpectedEventType type;

    public UnexpectedEvent(UnexpectedEventType type) {
        this.type = type;
    }

    public UnexpectedEventType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "UnexpectedEvent{type=" + type + '}';
    }
}
