package playback.state;

/**
 * One entry of the edit history (OperationStepsController); undo and redo dispatch on its type.
 */
public interface EditStep {
}
