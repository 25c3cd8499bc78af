/*
 * Shows a layout with a save button and finishes when that button is tapped. onCreate stores the
 * instance in the static weak reference activityRef, which holds the activity without keeping it
 * from being garbage-collected.
 */
package com.vivo.smartshot.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.torviria.widget.button.VButton;
import com.vivo.smartshot.R;

import java.lang.ref.WeakReference;

public class LongShotIsSavingActivity extends Activity implements View.OnClickListener {
    public static WeakReference activityRef = null;
    private VButton saveButton = null;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_save) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131492941);
        activityRef = new WeakReference(this);
        this.saveButton = findViewById(R.id.btn_save);
        this.saveButton.setOnClickListener(this);
    }
}
