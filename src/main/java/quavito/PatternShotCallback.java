/*
 * Callbacks for a pattern shot: path start and updates, style and parameter changes, undo and redo
 * changes, finish, reset and progress display.
 */
package quavito;

import android.graphics.Path;

import state.LassoState;

public interface PatternShotCallback extends BaseCallback {
    void onFinish();

    void onPatternUpdate(LassoState lassoModel);

    void onPathStart(Path path);

    void onPathUpdate(Path path);

    void onRedoChanged();

    void onReset();

    void onUndoChanged();

    void setParam(LassoState lassoModel);

    void setProgressState(boolean z);
}
