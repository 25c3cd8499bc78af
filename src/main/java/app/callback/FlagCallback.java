/*
 * Callback interface that receives a Context and a boolean state through onStateChanged.
 */
package app.callback;

import android.content.Context;

public interface FlagCallback {
    public abstract void onStateChanged(Context context, boolean enabled);
}
