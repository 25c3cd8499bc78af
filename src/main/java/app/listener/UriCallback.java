/*
 * Single-method callback that receives a file Uri as its result.
 */
package app.listener;

import android.net.Uri;

public interface UriCallback {

    void onUriResult(Uri fileUri);
}
