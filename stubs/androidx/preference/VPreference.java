// Stand-in for androidx.preference.VPreference, the vendor's addition to its AndroidX preference fork
// (absent from the Maven androidx.preference). Only the member the code uses, the row-view hook
// ViewListener, is here.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VPreference extends Preference {
    public VPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Told of the row view when the preference is bound. */
    public interface ViewListener {
        void viewInit(View view);
    }
}
