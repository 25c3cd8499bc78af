/*
 * Asks ShotFactory for the scroll-shot capturer, calls onDone with the application, and expects a
 * started-service intent naming RennebexService, which Robolectric's shadow of the application
 * records.
 */
package rennebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import app.shot.factory.ShotFactory;

import com.vivo.smartshot.base.BaseFunction;
import com.vivo.smartshot.rennebex.view.RennebexService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The menu's scroll-shot capturer starts the long-shot service. */
@RunWith(RobolectricTestRunner.class)
public class ScrollShotterTest {

    @Test
    public void scrollShotStartsTheLongShotService() {
        Application app = RuntimeEnvironment.getApplication();

        new ShotFactory().createCapturer(BaseFunction.SCROLL_SHOT).onDone(app);

        // Gives the oldest recorded service intent not yet taken, or null when none was started.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(RennebexService.class.getName(), started.getComponent().getClassName());
    }
}
