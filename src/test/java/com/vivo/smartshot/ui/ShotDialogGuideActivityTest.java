/*
 * Checks which guide dialog ShotDialogGuideActivity shows for each guideType extra, and what its
 * buttons and a home-key close do. launch builds the host and drains the looper, because the
 * dialog is built only after the window attaches. shownDialog then takes the latest dialog
 * Robolectric tracked and requires it to be showing. Types 1 and 3 show the fast-shot title, type
 * 2 the split title, and types 4 and 5 other guides. An unknown type such as 9 finishes the host
 * at once. The last test builds the cover dialog directly, without a host activity.
 */
package com.vivo.smartshot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.torviria.widget.dialog.VDialog;
import com.vivo.smartshot.R;
import com.vivo.smartshot.ui.dialog.EditSaveOpenOverDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import testing.Finger;

/**
 * The guide dialog host, started with a guideType as the scroll shot, the thumbnail and the edit
 * screen start it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShotDialogGuideActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ShotDialogGuideActivity launch(int guideType) {
        Intent intent = new Intent(app, ShotDialogGuideActivity.class).putExtra("guideType", guideType);
        ShotDialogGuideActivity activity =
                Robolectric.buildActivity(ShotDialogGuideActivity.class, intent).setup().get();
        // The dialog is built once the window is attached.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static VDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The cast fails the test if the latest dialog is not a VDialog.
        return (VDialog) dialog;
    }

    private static String titleOf(VDialog dialog) {
        TextView title = dialog.findViewById(R.id.title);
        // Returns null when the dialog has no view with the title id, so a missing title fails the
        // equality checks instead of throwing.
        return title == null ? null : String.valueOf(title.getText());
    }

    @Test
    public void fastShotGuideShowsAndItsButtonFinishesTheHost() {
        ShotDialogGuideActivity activity = launch(3);
        VDialog dialog = shownDialog();
        assertEquals(app.getString(R.string.s_fast_shot), titleOf(dialog));

        Finger.tap(dialog.d(DialogInterface.BUTTON_POSITIVE));
        // Drains the main looper so work queued by the tap has run before dismissal and finishing
        // are checked.
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachTypeShowsItsGuide() {
        // Each launchAndGet starts a new host and reads the latest dialog right after, so every
        // title belongs to the launch just made.
        assertEquals(app.getString(R.string.s_fast_shot), titleOf(launchAndGet(1)));
        assertEquals(app.getString(R.string.s_split), titleOf(launchAndGet(2)));
        assertEquals(app.getString(2131689755), titleOf(launchAndGet(4)));
        // Type 5 is only checked for a showing dialog; its title is not compared.
        launch(5);
        assertTrue(shownDialog().isShowing());
    }

    private VDialog launchAndGet(int type) {
        launch(type);
        return shownDialog();
    }

    @Test
    public void unknownTypeFinishesAtOnce() {
        ShotDialogGuideActivity activity = launch(9);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeKeyClosesTheGuide() {
        ShotDialogGuideActivity activity = launch(3);
        VDialog dialog = shownDialog();

        // A system close-dialogs broadcast with reason homekey must dismiss the dialog and finish
        // the host.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tipsButtonOpensTheTips() {
        launch(3);
        Finger.tap(shownDialog().d(DialogInterface.BUTTON_NEGATIVE));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(GoToTipsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void coverDialogSettingsButtonOpensTheSettingsAtTheCoverRow() {
        launch(5);
        Finger.tap(shownDialog().d(DialogInterface.BUTTON_POSITIVE));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SettingMenuActivity.class.getName(), started.getComponent().getClassName());
        // The settings screen is asked to open at the cover row, keyed by open_edit_cover in the
        // fragment args extra.
        assertEquals("open_edit_cover", started.getStringExtra(":settings:fragment_args_key"));
    }

    @Test
    public void coverDialogCancelButtonRunsTheDismissCallbackOnce() {
        EditSaveOpenOverDialog guide = new EditSaveOpenOverDialog(app);
        // A one-element array, so the lambda can count calls.
        int[] calls = {0};
        guide.setDismissCallback(() -> calls[0]++);
        // The dialog must be showing after this, because shownDialog asserts that it is.
        guide.createDialog();

        Finger.tap(shownDialog().d(DialogInterface.BUTTON_NEGATIVE));
        ShadowLooper.idleMainLooper();

        // Exactly one call: a cancel that ran the callback twice, or not at all, fails here.
        assertEquals(1, calls[0]);
    }

}
