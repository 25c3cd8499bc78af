/*
 * Single-method callback interface that receives an Android Context through onDone.
 */
package app.callback;

import android.content.Context;

public interface ContextCallback {
    void onDone(Context ctx);
}
