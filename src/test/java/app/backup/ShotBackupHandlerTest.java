/*
 * Tests ShotBackupHandler by calling it in the order the backup SDK does. A backup is read as
 * chunks of at most 100 bytes until onBackup returns zero or less, and the result is parsed with
 * Gson as a JSON object of the stored settings. A restore feeds those bytes back in 100-byte
 * slices and then asks for the data to be written. Every result callback appends to one shared
 * list, so the expected lists check both how many callbacks came and in what order. Prefs are
 * reset before and after each test.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.bbk.cloud.backupsdk.commondatabean.config.SubModuleBackupConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Cloud backup of the settings, driven the way the backup SDK drives the handler the Application
 * registers: module config, prepare, read chunks; then restore the chunks and finish.
 */
@RunWith(RobolectricTestRunner.class)
public class ShotBackupHandlerTest {
    /** FensaBexPrefs caches the store of the test's Application: each test starts and ends without it. */
    @Before
    @After
    public void forgetOtherTestsPrefs() {
        // Dropping the cached store makes prefs() open the store of the current test's
        // Application.
        prefs.PrefsReset.reset();
    }

    /**
     * The same module id goes to every handler call.
     */
    private static final int MODULE = 123901;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by every result callback in call order, across backup and restore alike, within one
     * test.
     */
    private final List<Integer> results = new ArrayList<>();

    private SharedPreferences prefs() {
        return prefs.FensaBexPrefs.getPrefs(app);
    }

    /**
     * Returns the concatenated chunks. The init result is recorded in results, which is why every
     * expected list begins with its entry.
     */
    private byte[] backup(ShotBackupHandler handler) throws Exception {
        handler.onInitBackup(MODULE, results::add);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[100];
        // Reads until onBackup returns n of zero or less, appending the first n bytes of each
        // chunk. For example, 250 bytes of JSON arrive as 100, 100 and 50 bytes, then an end
        // value.
        for (int n = handler.onBackup(MODULE, buffer); n > 0; n = handler.onBackup(MODULE, buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void offersOneModuleForBackup() {
        List<SubModuleBackupConfig> configs = new ArrayList<>();
        // The consumer adds each list it is given, so a single module offered gives a size of 1.
        new ShotBackupHandler(app).onGetConfigForBackup(configs::addAll);
        assertEquals(1, configs.size());
    }

    @Test
    public void backupIsTheSettingsAsJson() throws Exception {
        // commit writes synchronously, so the values are stored before the backup reads them.
        prefs().edit()
                .putInt("key_times_use_scroll_shot", 4)
                .putBoolean("Key_Switch_Record_DndMode", true)
                .commit();

        byte[] data = backup(new ShotBackupHandler(app));

        JsonObject json = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(4, json.get("key_times_use_scroll_shot").getAsInt());
        assertTrue(json.get("Key_Switch_Record_DndMode").getAsBoolean());
        // The only callback on the backup path is onInitBackup's, which reports 1.
        assertEquals(List.of(1), results);
    }

    @Test
    public void restoreGivesTheSettingsBack() throws Exception {
        prefs().edit()
                .putInt("key_times_use_scroll_shot", 4)
                .putBoolean("Key_Switch_Record_DndMode", true)
                .commit();
        byte[] data = backup(new ShotBackupHandler(app));
        // Clearing the store means any value read afterwards can only have come from the restored
        // data.
        prefs().edit().clear().commit();

        ShotBackupHandler restore = new ShotBackupHandler(app);
        restore.onInitRestore(MODULE, results::add);
        // Slices mirror the backup chunks: 250 bytes go in at offsets 0, 100 and 200 with lengths
        // 100, 100 and 50.
        for (int off = 0; off < data.length; off += 100) {
            restore.onRestore(MODULE, data, off, Math.min(100, data.length - off));
        }
        restore.onDataWriteAfterRestore(MODULE, results::add);

        assertEquals(4, prefs().getInt("key_times_use_scroll_shot", 0));
        assertTrue(prefs().getBoolean("Key_Switch_Record_DndMode", false));
        // The entries are the backup init (1), the restore init (1) and the write after restore
        // (1).
        assertEquals(List.of(1, 1, 1), results);
    }

    @Test
    public void aBackupStartedAfterAnUnfinishedOneIsWhole() throws Exception {
        prefs().edit().putInt("key_times_use_scroll_shot", 4).commit();
        ShotBackupHandler handler = new ShotBackupHandler(app);
        // The first backup stops after one chunk.
        handler.onInitBackup(MODULE, results::add);
        // This first backup is abandoned after one 100-byte chunk, before the end value.
        handler.onBackup(MODULE, new byte[100]);

        // backup() calls onInitBackup again. The parsed JSON holding the value shows the new read
        // starts from the beginning, not after the chunk already taken.
        byte[] data = backup(handler);

        JsonObject json = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(4, json.get("key_times_use_scroll_shot").getAsInt());
    }

    @Test
    public void aRestoreRetriedAfterACutOffOneGivesTheSettingsBack() throws Exception {
        prefs().edit().putInt("key_times_use_scroll_shot", 4).commit();
        byte[] data = backup(new ShotBackupHandler(app));
        prefs().edit().clear().commit();
        ShotBackupHandler restore = new ShotBackupHandler(app);
        // The first restore gets only half of the data and fails.
        restore.onInitRestore(MODULE, results::add);
        // Only half of the bytes arrive, so the following write reports 0.
        restore.onRestore(MODULE, data, 0, data.length / 2);
        restore.onDataWriteAfterRestore(MODULE, results::add);

        restore.onInitRestore(MODULE, results::add);
        restore.onRestore(MODULE, data, 0, data.length);
        restore.onDataWriteAfterRestore(MODULE, results::add);

        assertEquals(4, prefs().getInt("key_times_use_scroll_shot", 0));
        // The entries are the backup init 1, the first restore init 1, the failed write 0, the
        // retried init 1 and the successful write 1.
        assertEquals(List.of(1, 1, 0, 1, 1), results);
    }

    @Test
    public void theAppStartRegistersTheHandlerTheBackupSdkDrives() throws Exception {
        // Reads the SDK singleton's private handler field, filled during the app start, so the
        // test uses the handler that was actually registered.
        java.lang.reflect.Field field = com.bbk.cloud.backupsdk.open.BBKCloudBackupSDK.class
                .getDeclaredField("mDataHandler");
        field.setAccessible(true);
        Object registered = field.get(com.bbk.cloud.backupsdk.open.BBKCloudBackupSDK.getInstance());
        prefs().edit().putInt("key_times_use_scroll_shot", 7).commit();

        // The cast throws if the registered handler is anything other than a ShotBackupHandler.
        byte[] data = backup((ShotBackupHandler) registered);

        JsonObject json = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(7, json.get("key_times_use_scroll_shot").getAsInt());
    }
}
