/*
 * Tests PermissionStatementDialog under Robolectric by building it through show(), whose listener
 * appends each callback's name to the shared calls list, and then tapping its buttons. Consent is
 * checked both through FensaBexUtil.shouldShowPrivacyDialog and directly in Settings.System. A
 * second dialog is also shown, to confirm that it closes the first with result code 0.
 */
package com.vivo.smartshot.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.provider.Settings;

import com.torviria.widget.dialog.VDialog;
import com.vivo.smartshot.utils.FensaBexUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import testing.Finger;

/**
 * The privacy consent shown before a recording starts, created as the recording starters create
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionStatementDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every dialog a test shows appends here, so in the two-dialog test both listeners share it.
     * The dismissal entry carries its result code, as in "dismissed 0".
     */
    private final List<String> calls = new ArrayList<>();

    private PermissionStatementDialog show() {
        PermissionStatementDialog dialog = new PermissionStatementDialog(app);
        dialog.setListener(new PermissionStatementDialog.PermissionStatementListener() {
            @Override
            public void onAgree() {
                calls.add("agree");
            }

            @Override
            public void onDisagree() {
                calls.add("disagree");
            }

            @Override
            public void onDismissed(int resultCode) {
                calls.add("dismissed " + resultCode);
            }
        });
        dialog.createDialog();
        // Runs whatever creation queued on the main looper, so isShowing is checked only after
        // that work has run.
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.getAlertDialog().isShowing());
        return dialog;
    }

    @Test
    public void agreeStoresTheConsentAndStartsWhatAskedForIt() {
        // Robolectric resets system settings between tests, so the dialog starts out due. Without
        // this check, the assertFalse at the end would prove nothing.
        assertTrue(FensaBexUtil.shouldShowPrivacyDialog(app));
        PermissionStatementDialog dialog = show();

        Finger.tap(dialog.getAlertDialog().d(DialogInterface.BUTTON_POSITIVE));
        // Lets the click handling queued on the main looper finish before the listener and the
        // setting are read.
        ShadowLooper.idleMainLooper();

        assertTrue(calls.contains("agree"));
        // Agreeing stores 1 under this key; 0 is the default returned when the key was never
        // written.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "privacy_authorize_dialog_show", 0));
        assertFalse(FensaBexUtil.shouldShowPrivacyDialog(app));
    }

    @Test
    public void disagreeEndsItWithoutConsent() {
        PermissionStatementDialog dialog = show();

        Finger.tap(dialog.getAlertDialog().d(DialogInterface.BUTTON_NEGATIVE));
        ShadowLooper.idleMainLooper();

        assertTrue(calls.contains("disagree"));
        assertFalse(dialog.getAlertDialog().isShowing());
        // The setting stays unwritten, so the dialog would be due again on the next recording
        // start.
        assertTrue(FensaBexUtil.shouldShowPrivacyDialog(app));
    }

    @Test
    public void aNewerDialogClosesTheOlderOne() {
        PermissionStatementDialog older = show();
        // Kept before the newer dialog is created, so the check below is on the window the older
        // dialog showed.
        VDialog olderWindow = older.getAlertDialog();

        PermissionStatementDialog newer = show();

        assertFalse(olderWindow.isShowing());
        assertTrue(newer.getAlertDialog().isShowing());
        assertTrue(calls.contains("dismissed 0"));
    }
}
