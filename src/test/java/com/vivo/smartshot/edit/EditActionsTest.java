/*
 * Drives ScreenShotEditActivity under Robolectric against a fake media provider that holds one
 * white PNG row. Each test checks what a user action leaves behind: rows in the media store,
 * started intents, shown dialogs, and whether the activity finishes. setUp resets preferences,
 * makes paused AsyncTasks run inline, registers the provider, clears the screenshot folder and
 * registers the share sheet and Settings targets before inserting the row, so each test starts
 * from one row. Tests open the screen through launch, which waits on EditScreen.settle for the
 * app's pools and the main looper. tearDown calls EditScreen.closeAll and restores the AsyncTask
 * executor.
 */
package com.vivo.smartshot.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;

import com.torviria.widget.dialog.VDialog;
import com.vivo.smartshot.R;
import com.vivo.smartshot.ui.TransitionBridgeActivity;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import shadows.FakeMediaProvider;
import transition.AnimationCallback;
import transition.ITransition;
import testing.Finger;

/**
 * The edit screen's actions on a screenshot kept in the media store: share, delete, identify,
 * leaving with unsaved edits, the entry transition from the thumbnail, and the bridge activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class EditActionsTest {
    /**
     * Size of the white screenshot. The stroke tests draw at row HEIGHT / 2, which is row 200 of
     * 400, the image's middle.
     */
    private static final int WIDTH = 300;
    private static final int HEIGHT = 400;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Content URI of the media store row inserted in setUp. Tests compare later rows against it by
     * count.
     */
    private Uri original;

    @Before
    public void setUp() throws Exception {
        prefs.PrefsReset.reset();
        // Runs paused AsyncTask work inline on the calling thread, so background loads finish
        // within the call that starts them instead of queuing on an executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers the fake provider under the media store authority, so the content resolver's
        // inserts, queries and streams in these tests all reach it.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // Called for its side effect: it creates the screenshot folder and deletes files an
        // earlier test left there. The returned File is not needed here.
        EditScreen.screenshotFolder();
        systemApps();
        // the screenshot as the screenshot service leaves it: a media store row with its bytes
        ContentValues values = new ContentValues();
        values.put("_display_name", "Screenshot_20240101_170000.png");
        values.put("mime_type", "image/png");
        // The row is inserted first and its bytes are written afterwards through openOutputStream
        // on the returned URI. PNG is lossless, so the quality argument of 100 has no effect.
        original = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap white = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (OutputStream out = app.getContentResolver().openOutputStream(original)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The system's share sheet and Settings app, which take the chooser and app-details intents. */
    private void systemApps() throws Exception {
        // Registers an activity that resolves ACTION_CHOOSER, and one that resolves
        // ACTION_APPLICATION_DETAILS_SETTINGS for package: data. Both intents then have a handler
        // in the shadow package manager.
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        packages.addActivityIfNotPresent(chooser);
        packages.addIntentFilterForActivity(chooser, new IntentFilter(Intent.ACTION_CHOOSER));
        ComponentName details = new ComponentName("com.android.settings", "com.android.settings.InstalledAppDetails");
        IntentFilter appPages = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The app-details filter matches only URIs with the package scheme, such as the package:
        // URI the identify test expects.
        appPages.addDataScheme("package");
        packages.addActivityIfNotPresent(details);
        packages.addIntentFilterForActivity(details, appPages);
    }

    @After
    public void tearDown() {
        // closeAll also idles the main looper. The AsyncTask executor is then reset so the inline
        // override set in setUp does not carry into other test classes.
        EditScreen.closeAll();
        ShadowPausedAsyncTask.reset();
    }

    /**
     * setup() takes the activity through create, start, resume and visible. The settle afterwards
     * lets images loaded on the pools arrive before the test touches the screen. Controllers built
     * here are not added to EditScreen's tracked list.
     */
    private ActivityController<ScreenShotEditActivity> launch(Intent intent) {
        ActivityController<ScreenShotEditActivity> controller =
                Robolectric.buildActivity(ScreenShotEditActivity.class, intent).setup();
        EditScreen.settle();
        return controller;
    }

    /**
     * Opens the normal edit screen and draws one horizontal stroke across the image's middle row
     * (200 of 400). This gives the screen an unsaved edit for the tests that need one.
     */
    private ScreenShotEditActivity openWithStroke() {
        ScreenShotEditActivity activity = launch(EditScreen.editIntent(original, "normal")).get();
        BaseEditView view = EditScreen.editView(activity);
        EditScreen.strokeAtRow(view, HEIGHT / 2f);
        // the edit screen ignores a click within half a second of the last one
        EditScreen.idleFor(1, TimeUnit.SECONDS);
        return activity;
    }

    /**
     * Builds each row's content URI by appending its _id to the images collection URI, in the
     * order the provider returns the rows. setUp leaves exactly one row, so a save shows as a size
     * of 2.
     */
    private List<Uri> rows() {
        List<Uri> uris = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, null, null, null)) {
            while (cursor.moveToNext()) {
                uris.add(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(0)));
            }
        }
        return uris;
    }

    /**
     * Fails unless Robolectric recorded a dialog and that dialog is still showing. The cast
     * expects the app's dialogs to be VDialog instances.
     */
    private static VDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return (VDialog) dialog;
    }

    @Test
    public void shareSavesThenOffersTheNewImageAndTheShareDoneBroadcastClosesTheScreen() {
        ActivityController<ScreenShotEditActivity> controller =
                launch(EditScreen.editIntent(original, "normal"));
        ScreenShotEditActivity activity = controller.get();
        EditScreen.strokeAtRow(EditScreen.editView(activity), HEIGHT / 2f);
        EditScreen.idleFor(1, TimeUnit.SECONDS);

        Finger.tap(activity.findViewById(R.id.img_share));
        EditScreen.settle();

        List<Uri> rows = rows();
        assertEquals("the edited image is a new row", 2, rows.size());
        // getNextStartedActivity removes and returns the first intent the activity started. Here
        // it must be the chooser, wrapping an ACTION_SEND whose stream is the row the test takes
        // at index 1.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(rows.get(1), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Sharing alone leaves the screen open; the finish is only checked after the share-done
        // broadcast below.
        assertFalse(activity.isFinishing());

        // the share sheet reports that the share went through
        shadowOf(app).grantPermissions("com.vivo.smartshot.permission.NOTIFY_SYSTEM_SHARE_STATE");
        app.sendBroadcast(new Intent("vivo.intent.system_share_done")
                .setPackage("com.vivo.smartshot").putExtra("share_success", true));
        // Delivers the broadcast on the main looper. isFinishing is checked only after a pause and
        // resume, so a close made either by the receiver or on the resume that follows is seen.
        ShadowLooper.idleMainLooper();
        controller.pause().resume();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteAsksFirstThenDeletesTheScreenshotAndCloses() {
        ScreenShotEditActivity activity = launch(EditScreen.editIntent(original, "normal")).get();
        Finger.tap(activity.findViewById(R.id.button_delete));
        // The confirmation dialog appears on the main looper. Until it is answered, the row is
        // still present.
        ShadowLooper.idleMainLooper();
        VDialog dialog = shownDialog();
        assertEquals(1, rows().size());

        Finger.tap(dialog.d(DialogInterface.BUTTON_POSITIVE));
        // The delete runs on the fixed pool, whose other threads may answer settle() first.
        for (int i = 0; i < 200 && !rows().isEmpty(); i++) {
            EditScreen.settle();
        }

        assertTrue("the screenshot is gone", rows().isEmpty());
        assertTrue(activity.isFinishing());
    }

    /**
     * Drains the started intents in start order. Each getNextStartedActivity call removes one, so
     * a later call returns only intents started after the drain.
     */
    private List<Intent> startedBy(ScreenShotEditActivity activity) {
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        return started;
    }

    @Test
    public void identifyHandsTheSavedImageToTheGallery() throws Exception {
        PackageInfo gallery = new PackageInfo();
        gallery.packageName = "com.vivo.gallery";
        gallery.applicationInfo = new ApplicationInfo();
        gallery.applicationInfo.packageName = gallery.packageName;
        shadowOf(app.getPackageManager()).installPackage(gallery);
        ComponentName viewer = new ComponentName("com.vivo.gallery", "com.vivo.gallery.ViewActivity");
        IntentFilter images = new IntentFilter(Intent.ACTION_VIEW);
        images.addDataType("image/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, images);

        // The stroke makes identify save first, so the image it hands over is a new row at index 1
        // rather than the original.
        ScreenShotEditActivity activity = openWithStroke();
        Finger.tap(activity.findViewById(R.id.button_identify));
        EditScreen.settle();

        // Other intents may be started along with it, so the first ACTION_VIEW among them is
        // taken.
        Intent view = startedBy(activity).stream().filter(i -> Intent.ACTION_VIEW.equals(i.getAction()))
                .findFirst().orElse(null);
        assertNotNull("the saved image goes to the gallery", view);
        assertEquals("com.vivo.gallery", view.getPackage());
        assertEquals(rows().get(1), view.getData());
    }

    @Test
    public void identifyWithoutTheGalleryOpensItsAppPage() {
        ScreenShotEditActivity activity = openWithStroke();
        Finger.tap(activity.findViewById(R.id.button_identify));
        EditScreen.settle();

        assertTrue(startedBy(activity).stream().anyMatch(i -> Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(i.getAction())
                && "package:com.vivo.gallery".equals(String.valueOf(i.getData()))));
    }

    @Test
    public void backWithUnsavedEditsAsksAndLeavingClosesWithoutSaving() {
        ScreenShotEditActivity activity = openWithStroke();
        // Calls onKeyDown directly with a back press. With the unsaved stroke, the screen shows a
        // dialog instead of finishing.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        VDialog dialog = shownDialog();
        assertFalse(activity.isFinishing());

        Finger.tap(dialog.d(DialogInterface.BUTTON_POSITIVE));
        EditScreen.settle();
        assertTrue(activity.isFinishing());
        // One row still means the stroke was never written to the media store.
        assertEquals("nothing was saved", 1, rows().size());
    }

    @Test
    public void backWithoutEditsJustLeaves() {
        ScreenShotEditActivity activity = launch(EditScreen.editIntent(original, "normal")).get();
        // The back key goes through dispatchKeyEvent as a down and up pair. Without edits the
        // screen finishes, and getLatestDialog stays null because no dialog was shown in this
        // test.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }

    /** The thumbnail's side of the transition, as TransitionModel plays it. */
    private static final class Thumbnail extends ITransition.TransitionStub {
        RectF target;
        AnimationCallback callback;

        @Override
        public void setTarget(RectF target, AnimationCallback callback) {
            this.target = target;
            this.callback = callback;
        }
    }

    @Test
    public void openedFromTheThumbnailTheImageFadesInWhenItsAnimationEnds() throws Exception {
        Thumbnail thumbnail = new Thumbnail();
        Intent intent = EditScreen.editIntent(original, "normal");
        Bundle bundle = new Bundle();
        // The stub travels as a binder in the intent extras, under the key the edit screen reads
        // for the transition.
        bundle.putBinder("key-transition-binder", thumbnail);
        intent.putExtras(bundle);
        ScreenShotEditActivity activity = launch(intent).get();
        BaseEditView view = EditScreen.editView(activity);

        assertNotNull("the edit screen tells the thumbnail where the image goes", thumbnail.target);
        assertTrue(thumbnail.target.width() > 0);
        // An alpha of 0 keeps the edit view's image invisible while the thumbnail animates.
        assertEquals("hidden until the thumbnail lands", 0, view.alpha);

        // Plays the thumbnail animation by hand: start, then stop, settling after each. The extra
        // second lets the fade reach full alpha, 255.
        thumbnail.callback.onStart();
        EditScreen.settle();
        thumbnail.callback.onStop();
        EditScreen.settle();
        EditScreen.idleFor(1, TimeUnit.SECONDS);
        assertEquals(255, view.alpha);
    }

    @Test
    public void aNewScreenshotWhileOpenIsLoadedIntoTheScreen() throws Exception {
        ActivityController<ScreenShotEditActivity> controller = launch(EditScreen.editIntent(original, "normal"));
        ContentValues values = new ContentValues();
        values.put("_display_name", "Screenshot_20240101_180000.png");
        Uri second = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // No mime type is set and the bitmap stays transparent; only its width of 200 is checked.
        Bitmap small = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        try (OutputStream out = app.getContentResolver().openOutputStream(second)) {
            small.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        controller.newIntent(EditScreen.editIntent(second, "normal"));
        EditScreen.settle();
        assertEquals(200, EditScreen.editView(controller.get()).getSourceWidth());
    }

    @Test
    public void theBridgeOpensItsImageInTheEditScreenWithTheTransition() {
        Thumbnail thumbnail = new Thumbnail();
        Intent intent = new Intent(app, TransitionBridgeActivity.class);
        intent.setData(original);
        intent.putExtra("key-picture-width", WIDTH);
        intent.putExtra("key-picture-height", HEIGHT);
        Bundle bundle = new Bundle();
        bundle.putBinder("key-transition-binder", thumbnail);
        intent.putExtras(bundle);
        TransitionBridgeActivity bridge = Robolectric.buildActivity(TransitionBridgeActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(bridge.isFinishing());

        Intent edit = shadowOf(bridge).getNextStartedActivity();
        assertEquals(ScreenShotEditActivity.class.getName(), edit.getComponent().getClassName());
        // The source width of 300 (WIDTH) and a recorded target show that both the image and the
        // binder reached the edit screen through the bridge.
        ScreenShotEditActivity activity = launch(edit).get();
        assertFalse("the edit screen stays open", activity.isFinishing());
        assertEquals(WIDTH, EditScreen.editView(activity).getSourceWidth());
        assertNotNull("the edit screen tells the thumbnail where the image goes", thumbnail.target);
    }
}
