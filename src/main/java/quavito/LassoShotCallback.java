/*
 * Callback that hands back a lasso StampModel with a save flag.
 */
package quavito;

import model.StampModel;

public interface LassoShotCallback extends BaseCallback {
    void onResult(StampModel patternModel, boolean save);
}
