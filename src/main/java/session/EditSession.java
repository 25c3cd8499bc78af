package session;

/**
 * State of the current edit session shared outside the edit screen.
 */
public final class EditSession {
    /** Type code of the screenshot loaded last into the editor ("0" normal, "1" pattern, "2" fast, "3" long). */
    public static volatile String screenShotTypeCode;

    private EditSession() {
    }
}
