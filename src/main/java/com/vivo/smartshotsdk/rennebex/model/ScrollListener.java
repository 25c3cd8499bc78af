/*
 * Receives each post-scroll screenshot with its ScrollParam; the bitmap may be null.
 */
package com.vivo.smartshotsdk.rennebex.model;

import android.graphics.Bitmap;

import app.scroll.ScrollParam;

public interface ScrollListener {

    void onScrollStopped(Bitmap bitmap, ScrollParam scrollParam);
}
