/*
 * Forwards every click to FullRecordView's static onControlClick handler, passing the stored
 * FullRecordView and the clicked view, with null as the first argument.
 */
package com.vivo.smartshot.view;

import android.view.View;

public final class FullRecordClickListener implements View.OnClickListener {
    public final FullRecordView fullRecordView;

    public FullRecordClickListener(RecordViewCallback recordViewCallback, FullRecordView fullRecordView) {
        this.fullRecordView = fullRecordView;
    }

    @Override
    public final void onClick(View view) {
        FullRecordView.onControlClick(null, fullRecordView, view);
    }
}
