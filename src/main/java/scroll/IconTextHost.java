/*
 * Contract for a host that exposes its icon view, text view and selection.
 */
package scroll;

import android.widget.ImageView;
import android.widget.TextView;

public interface IconTextHost {
    ImageView getIconView();

    TextView getTextView();

    void setSelected(boolean selected);
}
