package permission;

import java.util.Collections;
import java.util.Set;

/**
 * Task codes the DraveRio service grants permissions for. The task code is also the permission
 * code sent with each request; it lies outside the system range 1000 to 1999, so it reads as "no
 * permission" (1) until checkPermission has stored the service's answer.
 */
public final class TaskTypes {

    // 进程优先级
    public static final int PROCESS_PRIORITY = 1;

    public static final Set<Integer> SUPPORTED_TYPES = Collections.singleton(PROCESS_PRIORITY);

    private TaskTypes() {
    }
}
