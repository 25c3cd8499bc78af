/*
 * Writes a scroll-shot config file into the app's data directory and has ConfigCenterManager load
 * and read it. It then polls SpecialTreatmentManager until the entry has been applied on the
 * manager's own executor. One test checks the trust-touch, fling and old-strategy flags for the
 * named activity against another app. The other checks that a modifyScrollableArea entry's rates
 * turn into the view rect of a ScrollParam. setUp drains both pools, drops the ConfigCenterManager
 * singleton and clears the treatments, so each test starts from an empty list.
 */
package app.rennebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import app.scroll.ScrollParam;
import com.vivo.smartshot.manager.ConfigCenterManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import testing.Wait;

/**
 * Per-app scroll-shot tuning: a scene of the scroll-shot config (the cached copy of the config
 * provider's file) reaches SpecialTreatmentManager, and only the named app is treated by it.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialTreatmentManagerTest {
    private static final String PACKAGE = "com.example.reader";
    private static final String ACTIVITY = "com.example.reader.PageActivity";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The app's start reads the bundled config on its pool and hands it to the treatment
        // lists on theirs; they take a config only while empty, so that must land before clearing.
        Wait.forFixedPool();
        // The manager's private executor is read through reflection, so the wait also covers work
        // already queued there.
        Wait.forPool(ReflectionHelpers.getField(SpecialTreatmentManager.getInstance(), "executor"));
        // Clearing the singleton makes getInstance(app) build a new manager that reads the file
        // this test writes.
        ReflectionHelpers.setStaticField(ConfigCenterManager.class, "instance", null);
        SpecialTreatmentManager.getInstance().clearAll();
    }

    @After
    public void tearDown() {
        // Clearing again keeps the treatments from reaching other tests in the same process.
        SpecialTreatmentManager.getInstance().clearAll();
    }

    @Test
    public void sceneFromTheConfigChangesHowThatAppIsScrolled() throws Exception {
        // The treatmentMethod joins three treatments with hyphens. The test asserts each of the
        // three.
        String json = "{\"version\":\"2\",\"config\":[{\"scene\":\"reader\",\"packageName\":\"" + PACKAGE
                + "\",\"activityName\":\"" + ACTIVITY + "\",\"treatmentMethod\":\"trustTouch-allowFling-useOldStrategy\"}]}";
        try (FileOutputStream out = new FileOutputStream(new File(app.getDataDir(), "rennebex_config.json"))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        ConfigCenterManager configCenter = ConfigCenterManager.getInstance(app);

        // loadConfig runs before readCenterConfig, matching the order the rest of the test depends
        // on.
        configCenter.loadConfig();
        configCenter.readCenterConfig();

        SpecialTreatmentManager treatments = SpecialTreatmentManager.getInstance();
        // The test waits on one flag only. The other two are read at once afterwards.
        waitUntil(() -> treatments.isAllowFling(ACTIVITY));
        assertTrue(treatments.isTrustTouch(ACTIVITY));
        assertTrue(treatments.isUseOldStrategy(PACKAGE, ACTIVITY, null));
        // An activity not named in the config gets none of the treatments.
        assertFalse(treatments.isAllowFling("com.example.other.MainActivity"));
        assertFalse(treatments.isUseOldStrategy("com.example.other", "com.example.other.MainActivity", null));
    }

    @Test
    public void aConfiguredScrollableAreaBecomesTheViewBounds() throws Exception {
        // Portrait and landscape rates are the same, so the result doesn't depend on which set
        // applies.
        String rates = "\"topRate\":0.25,\"bottomRate\":0.75,\"leftRate\":0.1,\"rightRate\":0.9,"
                + "\"topLandRate\":0.25,\"bottomLandRate\":0.75,\"leftLandRate\":0.1,\"rightLandRate\":0.9";
        String json = "{\"version\":\"2\",\"config\":[{\"scene\":\"reader\",\"packageName\":\"" + PACKAGE
                + "\",\"activityName\":\"" + ACTIVITY + "\",\"treatmentMethod\":\"modifyScrollableArea\"," + rates + "}]}";
        try (FileOutputStream out = new FileOutputStream(new File(app.getDataDir(), "rennebex_config.json"))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        ConfigCenterManager configCenter = ConfigCenterManager.getInstance(app);

        configCenter.loadConfig();
        configCenter.readCenterConfig();

        Bundle bundle = new Bundle();
        bundle.putInt("ViewLeft", 0);
        bundle.putInt("ViewTop", 0);
        bundle.putInt("ViewRight", 1000);
        bundle.putInt("ViewBottom", 2000);
        ScrollParam param = ScrollParam.fromBundle(bundle);
        SpecialTreatmentManager treatments = SpecialTreatmentManager.getInstance();
        waitUntil(() -> {
            // The call repeats until the config has landed, because the rect stays at the bundle's
            // values before that.
            treatments.applyCustomRects(param, new Point(1000, 2000), ACTIVITY, true);
            return param.getViewRect().top != 0;
        });
        // 0.1 × 1000 = 100, 0.25 × 2000 = 500, 0.9 × 1000 = 900 and 0.75 × 2000 = 1500.
        assertEquals(new Rect(100, 500, 900, 1500), param.getViewRect());
    }

    /**
     * Polls every 10 ms and fails after 5 s.
     */
    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 5 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // On interrupt, the flag is set again and the method returns without failing,
                // which leaves the outcome to the test's own assertions.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
