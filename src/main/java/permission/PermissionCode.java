package permission;

/**
 * Permission codes an app checks at start. FUNCTION is the process-priority task, so the check at
 * init stores the grant that setProcessPriority needs.
 */
public final class PermissionCode {

    public static final int FUNCTION = TaskTypes.PROCESS_PRIORITY;

    private PermissionCode() {
    }
}
