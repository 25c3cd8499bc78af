package share;

/**
 * Screenshot types passed to the share sheet.
 */
public final class ShareConstants {
    /** An image shared from the edit screen. */
    public static final String EDIT_SHARE_TYPE = "edit";

    private ShareConstants() {
    }
}
