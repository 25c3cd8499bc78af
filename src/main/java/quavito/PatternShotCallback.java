package quavito;

import android.graphics.Path;

import model.PatternParam;

/**
 * These are callbacks the LassoModel engine makes to PatternShotPresenter.
 */
public interface PatternShotCallback extends BaseCallback {
    void onFinish();

    void onPatternUpdate(PatternParam lassoModel);

    void onPathStart(Path path);

    void onPathUpdate(Path path);

    void onRedoChanged();

    void onReset();

    void onUndoChanged();

    void setParam(PatternParam lassoModel);

    void setProgressState(boolean z);
}
