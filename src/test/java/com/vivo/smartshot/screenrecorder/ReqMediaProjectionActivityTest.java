/*
 * Checks the screen-capture consent path. A recorder start makes the app launch
 * ReqMediaProjectionActivity. answerConsent then builds that activity from the recorded intent and
 * feeds its capture request a result. Finally the test reads the next service the application was
 * asked to start. Each test keeps this order (start, answer, then inspect) because answerConsent
 * consumes the queued activity start, and the service checks read whatever was queued after it.
 */
package com.vivo.smartshot.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.vivo.smartshot.arearecorder.AreaRecordMainService;
import com.vivo.smartshot.base.BaseFunction;
import com.vivo.smartshot.fullscreenrecorder.FullScreenRecorderService;

import floatwindow.ServiceStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import shadows.FakeMediaProjection;

/**
 * Screen-capture consent: starting a full-screen recording opens the consent request, and the
 * granted consent starts the recording service with it; a region chosen for area recording
 * reaches the area service together with the consent.
 */
@RunWith(RobolectricTestRunner.class)
public class ReqMediaProjectionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the consent activity the app started and answers its request with resultCode. */
    private Activity answerConsent(int resultCode, Intent data) {
        // Takes the oldest activity start the application recorded, so the consent activity must
        // be the first one queued; any earlier start would fail the class check below.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertNotNull("consent activity started", request);
        assertEquals(ReqMediaProjectionActivity.class.getName(), request.getComponent().getClassName());
        // Only create() runs, so the activity's request for a capture result must already be
        // issued during creation, since it is read on the next lines.
        ActivityController<ReqMediaProjectionActivity> controller =
                Robolectric.buildActivity(ReqMediaProjectionActivity.class, request).create();
        Activity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        // receiveResult needs this same intent to route the answer back to the activity that asked
        // for it.
        Intent captureRequest = shadow.getNextStartedActivityForResult().intent;
        // Delivers resultCode and data as if the system consent screen had returned them.
        shadow.receiveResult(captureRequest, resultCode, data);
        return activity;
    }

    @Test
    public void grantedConsentStartsFullScreenRecording() {
        ServiceStarter.start(app, BaseFunction.FULL_SCREEN_RECORD, false);

        Intent data = FakeMediaProjection.consentData();
        Activity activity = answerConsent(Activity.RESULT_OK, data);

        // Reads the oldest unconsumed service start; its action, result code and data below show
        // that it carries the consent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FullScreenRecorderService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.vivo.smartshot.fullscreenrecorder.START", started.getAction());
        // The default 0 differs from RESULT_OK (-1), so a missing extra fails here rather than
        // passing by accident.
        assertEquals(Activity.RESULT_OK, started.getIntExtra("extra_resultCode", 0));
        assertNotNull(started.getParcelableExtra("extra_data"));
        // Once it has forwarded the answer, the consent activity is expected to finish itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chosenRegionReachesAreaServiceWithConsent() {
        // The region is 400 wide and 600 high. The equality check below uses Rect.equals, which
        // compares all four edges, so the region must arrive unchanged.
        Rect region = new Rect(100, 200, 500, 800);
        Bundle args = new Bundle();
        // The default false used when reading this back means a dropped flag fails the check.
        args.putBoolean("extra_record_start", true);
        args.putParcelable("extra_record_rect", region);
        ServiceStarter.startService(app, AreaRecordMainService.class.getName(), args);

        // The area start's own extras must survive the consent round trip alongside the new
        // consent data.
        answerConsent(Activity.RESULT_OK, FakeMediaProjection.consentData());

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AreaRecordMainService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("extra_record_start", false));
        assertEquals(region, started.getParcelableExtra("extra_record_rect"));
        assertNotNull(started.getParcelableExtra("extra_data"));
    }
}
