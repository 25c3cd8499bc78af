/*
 * Boolean completion callback; completeDefaults applies default arguments, so a mask with bit 2
 * set calls complete(completed, false) and ignores flag, while any non-null marker throws.
 */
package com.vivo.smartshot.listener;

public interface CompletionListener {
    void complete(boolean completed, Boolean flag);

    static void completeDefaults(CompletionListener completionListener, boolean completed, Boolean flag, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: complete");
        } else if ((mask & 2) != 0) {
            completionListener.complete(completed, (Boolean) false);
        } else {
            completionListener.complete(completed, flag);
        }
    }
}
