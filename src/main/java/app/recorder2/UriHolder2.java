/*
 * Wraps one Uri fixed at construction and returned by getUri.
 */
package app.recorder2;

import android.net.Uri;

public class UriHolder2 {
    private Uri uri;

    public UriHolder2(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return this.uri;
    }
}
