/*
 * Receives a result code, an optional message and an optional Bundle; init and CallbackBinder
 * invoke it.
 */
package app.draverio;

import android.os.Bundle;

public interface ResultCallback {

    void onResult(
            int code,
            String message,
            Bundle bundle
    );
}
