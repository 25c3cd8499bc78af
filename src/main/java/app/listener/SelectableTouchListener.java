package app.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * An AlphaTouchListener that handles touch events only while the view is selected;
 * otherwise it consumes the event without reacting to it.
 */
public final class SelectableTouchListener extends AlphaTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true still consumes the touch, so an unselected view neither dims nor clicks.
        if (!v.isSelected()) {
            return true;
        }
        return super.onTouch(v, event);
    }
}
