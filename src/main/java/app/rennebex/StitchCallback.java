/*
 * Receives a stitching outcome as a ScrollFeedback through one method.
 */
package app.rennebex;

import com.vivo.smartshotsdk.rennebex.global.ScrollFeedback;

public interface StitchCallback {
    void onFeedback(ScrollFeedback scrollFeedback);
}
