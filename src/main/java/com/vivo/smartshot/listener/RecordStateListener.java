/*
 * Callbacks for the start, pause, resume and stop of a recording.
 */
package com.vivo.smartshot.listener;

public interface RecordStateListener {
    void onPause();

    void onResume();

    void onStart();

    void onStop();
}
