/*
 * Callback through which daub editing hands back a DrawRecord and a save flag.
 */
package quavito;

import model.DrawRecord;

public interface DaubShotCallback extends BaseCallback {
    void onResult(DrawRecord drawRecord, boolean save);
}
