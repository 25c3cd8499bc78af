/*
 * Checks that the settings survive a move to a new phone: values are written to FensaBexPrefs and
 * Settings.System, backed up as JSON, wiped, restored, and compared. One test calls TransUtils
 * directly with Gson. Another drives the DataBackupRestore from a bound
 * FensaBexEasyTransferService, reading the backup in 64-byte chunks and writing it back in one
 * call. A third writes it in pieces through one reused buffer. wipe() leaves every value different
 * from the old-phone value, so a restore that does nothing fails assertNewPhoneSettings.
 */
package com.vivo.smartshot.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.provider.Settings;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import com.vivo.easytransfer.chunk.DataBackupRestore;
import com.vivo.easytransfer.chunk.ProgressCallBack;
import com.vivo.easytransfer.service.EasyTransferService;

/**
 * Moving the settings to a new phone: the old phone backs them up as JSON and the new one restores
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class TransUtilsTest {
    /** FensaBexPrefs caches the store of the test's Application: each test starts and ends without it. */
    @Before
    @After
    public void forgetOtherTestsPrefs() {
        prefs.PrefsReset.reset();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return prefs.FensaBexPrefs.getPrefs(app);
    }

    /**
     * Each pref value differs from the default that assertNewPhoneSettings reads with, and both
     * system settings are 0 while wipe sets them to 1.
     */
    private void setOldPhoneSettings() {
        prefs().edit()
                .putBoolean("Key_Switch_Record_DndMode", true)
                .putBoolean("Key_Switch_Record_Track", false)
                .putInt("key_times_use_scroll_shot", 4)
                .putInt("Key_ListPref_VIDEO_LEVEL", 0)
                .putString("Key_ListPref_AudioSource", "3")
                .putBoolean("key_edit_open_cover", true)
                .commit();
        Settings.System.putInt(app.getContentResolver(), "smartkey_shot_switch", 0);
        Settings.System.putInt(app.getContentResolver(), "screenshot_sounds_enabled", 0);
    }

    private void assertNewPhoneSettings() {
        assertTrue(prefs().getBoolean("Key_Switch_Record_DndMode", false));
        assertFalse(prefs().getBoolean("Key_Switch_Record_Track", true));
        assertEquals(4, prefs().getInt("key_times_use_scroll_shot", 0));
        assertEquals(0, prefs().getInt("Key_ListPref_VIDEO_LEVEL", -1));
        assertEquals("3", prefs().getString("Key_ListPref_AudioSource", null));
        assertTrue(prefs().getBoolean("key_edit_open_cover", false));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "smartkey_shot_switch", 1));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "screenshot_sounds_enabled", 1));
    }

    private void wipe() {
        // clear() plus commit() removes every stored pref synchronously, so reads fall back to the
        // assertion defaults.
        prefs().edit().clear().commit();
        Settings.System.putInt(app.getContentResolver(), "smartkey_shot_switch", 1);
        Settings.System.putInt(app.getContentResolver(), "screenshot_sounds_enabled", 1);
    }

    @Test
    public void backupThenRestoreGivesTheSameSettings() {
        setOldPhoneSettings();
        // setInTransBean gathers the current settings into the bean, and Gson turns that bean into
        // the JSON the new phone receives.
        TransUtils.INSTANCE.setInTransBean();
        String json = new Gson().toJson(TransUtils.INSTANCE.getTransBean());

        wipe();
        // The JSON bytes go in through setOutTransBean, and setData then applies them to prefs and
        // Settings.System.
        TransUtils.INSTANCE.setOutTransBean(json.getBytes());
        TransUtils.INSTANCE.setData();

        assertNewPhoneSettings();
    }

    /** Binds FensaBexEasyTransferService as the transfer app does and gets the app's DataBackupRestore. */
    private DataBackupRestore bindTransferService() {
        Intent intent = new Intent().setComponent(new ComponentName(app, FensaBexEasyTransferService.class));
        IBinder binder = Robolectric.buildService(FensaBexEasyTransferService.class, intent).create().get().onBind(intent);
        // The binder is cast to EasyTransferService.DataBinder; its dataBackupRestore field is the
        // object the transfer app drives.
        return ((EasyTransferService.DataBinder) binder).dataBackupRestore;
    }

    /**
     * Both callbacks do nothing; the tests check only the boolean results and the stored settings.
     */
    private final ProgressCallBack progress = new ProgressCallBack() {
        @Override
        public void onStart(int size) {
        }

        @Override
        public void onFinish(int code) {
        }
    };

    @Test
    public void transferAppBindingTheServiceBacksUpAndRestores() {
        setOldPhoneSettings();
        DataBackupRestore oldPhone = bindTransferService();
        assertTrue(oldPhone.onInit(app, 4));
        assertTrue(oldPhone.onBackup(progress));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[64];
        // onRead fills the buffer and returns a count, and the loop stops at the first count of 0
        // or less; a 150-byte backup, for example, is read as 64, 64 and 22 bytes.
        for (int n = oldPhone.onRead(buffer); n > 0; n = oldPhone.onRead(buffer)) {
            out.write(buffer, 0, n);
        }
        oldPhone.onClose();

        wipe();
        DataBackupRestore newPhone = bindTransferService();
        assertTrue(newPhone.onInit(app, 1));
        byte[] data = out.toByteArray();
        // The whole backup goes in with one write; onRestore then applies it.
        newPhone.onWrite(data, 0, data.length);
        assertTrue(newPhone.onRestore(progress));

        assertNewPhoneSettings();
    }

    @Test
    public void restoreTakesTheDataInPiecesThroughOneBuffer() {
        setOldPhoneSettings();
        TransUtils.INSTANCE.setInTransBean();
        byte[] data = new Gson().toJson(TransUtils.INSTANCE.getTransBean()).getBytes();
        wipe();

        DataBackupRestore newPhone = bindTransferService();
        assertTrue(newPhone.onInit(app, 1));
        // 64 bytes at a time through one buffer: the last piece leaves bytes of the one before.
        byte[] buffer = new byte[64];
        // For 150 bytes the pieces start at 0, 64 and 128 with lengths 64, 64 and 22, and after
        // the last copy bytes 22 to 63 of the buffer still hold the previous piece; the restore
        // passes only if each onWrite takes exactly len bytes and keeps them before the buffer is
        // refilled.
        for (int off = 0; off < data.length; off += buffer.length) {
            int len = Math.min(buffer.length, data.length - off);
            System.arraycopy(data, off, buffer, 0, len);
            newPhone.onWrite(buffer, 0, len);
        }
        assertTrue(newPhone.onRestore(progress));

        assertNewPhoneSettings();
    }

    @Test
    public void restoreWithoutDataKeepsTheLocalSettings() {
        setOldPhoneSettings();
        // The JSON text null carries no settings, so setData must leave the values from
        // setOldPhoneSettings in place; that is why assertNewPhoneSettings holds here without any
        // wipe.
        TransUtils.INSTANCE.setOutTransBean("null");
        TransUtils.INSTANCE.setData();
        assertNewPhoneSettings();
    }
}
