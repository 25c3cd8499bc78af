/*
 * Receives two notifications from a recording view: finish and pause.
 */
package com.vivo.smartshot.view;

public interface RecordViewCallback {
    void onFinish();

    void onPause();
}
