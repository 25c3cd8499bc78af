package events;

/**
 * Posted on the EventBus when a guide animation or the float menu state must follow a shot or
 * record job (types 0, 30, 31, 40, 41 are posted).
 */
public class GuideAnimationEvent {
    private final int type;

    public GuideAnimationEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "GuideAnimationEvent{type=" + type + '}';
    }
}
