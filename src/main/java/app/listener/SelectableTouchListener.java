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
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Let the base listener end any gesture it started, without a click.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouch(v, cancel);
                cancel.recycle();
            }
            return true;
        }
        return super.onTouch(v, event);
    }
}
