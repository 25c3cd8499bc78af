/*
 * Covers the text tab and the text editor it starts for a result. setUp switches the edit screen
 * to the text tab, which leaves a selected text box on the image; tapping the box starts
 * WordEditActivity with the box's text in the intent. A test builds that activity from the
 * captured intent, works its controls, and hands the editor's result back with receiveResult, as
 * on a real return. Handwriting tests reach the pad through the style tab, write words with
 * touches sent to the window, and count words by drawing the preview; one test checks
 * TextRenderer's line splitting directly.
 */
package com.vivo.smartshot.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.overlay.TextOverlay;
import com.torviria.widget.tabs.VTabLayout;
import com.vivo.smartshot.R;
import com.vivo.smartshot.edit.word.handwriting.HandWritingStorage;
import com.vivo.smartshot.editor.view.WordEditActivity;
import color.TextRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import testing.Finger;

/**
 * The text tab: a text box on the image, the text editor (WordEditActivity) it opens, typed text
 * and handwriting, and the result fed back into the edit screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class TextEditTest {
    private static final int WIDTH = 300;
    private static final int HEIGHT = 400;

    private ScreenShotEditActivity activity;
    private BaseEditView view;
    private Bitmap source;

    @Before
    public void setUp() throws Exception {
        // the text style last chosen (fill, alignment) is kept in the app's preferences
        prefs.PrefsReset.reset();
        // Background work runs on the thread that starts it, so the image is shown once the looper
        // goes idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        source = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.WHITE);
        File file = EditScreen.screenshotFile("Screenshot_20240101_150000.png", source);
        activity = EditScreen.open(file, "normal");
        view = EditScreen.editView(activity);
        Finger.tap(activity.findViewById(R.id.tab_word));
        EditScreen.settle();
    }

    @After
    public void tearDown() {
        EditScreen.closeAll();
        ShadowPausedAsyncTask.reset();
    }

    private TextOverlay textBox() {
        // The text tab must have left a text box selected; tapTextBox and the tests read the box
        // this way, so each fails if the selection was lost.
        assertTrue(view.getSelectedOverlay() instanceof TextOverlay);
        return (TextOverlay) view.getSelectedOverlay();
    }

    /** Taps the middle of the text box, which opens the text editor for a result. */
    private Intent tapTextBox() {
        RectF bounds = new RectF();
        // The box's bounds are taken as view coordinates, and a tap at their centre is what starts
        // the editor.
        textBox().getBounds(bounds);
        EditScreen.touch(view, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY());
        EditScreen.touch(view, MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY());
        ShadowLooper.idleMainLooper();
        // The editor is started for a result, so the shadow's for-result queue holds its intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the text editor is started", started);
        assertEquals(WordEditActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    private static WordEditActivity openEditor(Intent intent) {
        // setup runs the editor through create, start and resume with the captured intent, and
        // idling lets anything it posted run.
        ActivityController<WordEditActivity> controller = Robolectric.buildActivity(WordEditActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void theTextTabPutsATextBoxOnTheImage() {
        TextOverlay box = textBox();
        assertFalse(box.isDiy());
        assertEquals(activity.getString(R.string.dft_text), box.getText());
        Bitmap out = view.createOutputBitmap();
        // Every second column along the middle row of the draw bounds is sampled in the output
        // bitmap; one non-white pixel shows the default text was drawn.
        RectF area = box.getDrawBounds();
        int changed = 0;
        for (int x = (int) area.left; x < (int) area.right; x += 2) {
            if (out.getPixel(x, (int) area.centerY()) != Color.WHITE) {
                changed++;
            }
        }
        assertTrue("the box is drawn into the output", changed > 0);
    }

    @Test
    public void typedTextAlignmentAndColourComeBackIntoTheBox() {
        Intent intent = tapTextBox();
        // The intent carries the box's current text, so the editor opens on it.
        assertEquals(textBox().getText(), intent.getStringExtra("extra_text"));
        WordEditActivity editor = openEditor(intent);

        EditText input = editor.findViewById(R.id.text_input);
        input.setText("hello");
        VTabLayout tabs = editor.findViewById(R.id.tab_layout);
        // Tab 1 is the style tab, which holds the alignment and fill controls.
        Finger.tap(tabs.g0(1).i);
        Finger.tap(editor.findViewById(R.id.alignRight1));
        Finger.tap(editor.findViewById(R.id.toggle_fill));
        Finger.tap(editor.findViewById(R.id.confirm));
        ShadowLooper.idleMainLooper();

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals("hello", result.getStringExtra("extra_text"));
        // The value reported for the alignment chosen with alignRight1 and the fill flag must come
        // back unchanged from the box once the result is delivered.
        assertEquals(3, result.getIntExtra("extra_text_align", 0));
        assertTrue(result.getBooleanExtra("extra_text_background", false));

        // The result is delivered as if the editor had returned, matched to the intent that
        // started it.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        assertEquals("hello", textBox().getText());
        assertEquals(3, textBox().getAlign());
        assertTrue(textBox().isFilled());
    }

    @Test
    public void backLeavesTheEditorWithoutAResult() {
        WordEditActivity editor = openEditor(tapTextBox());
        // Leaving by back sets no result, so the code stays RESULT_CANCELED.
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    /** Writes a word half the pad's height across its middle, through the window, and waits for the pad to cut it out. */
    private static void writeWord(WordEditActivity editor, View pad) {
        int[] at = new int[2];
        pad.getLocationInWindow(at);
        float cx = at[0] + pad.getWidth() / 2f;
        float cy = at[1] + pad.getHeight() / 2f;
        // r is a quarter of the pad's height, so the diagonal drag spans a square half the pad
        // high around its centre; on a 400-pixel pad it runs from (cx - 100, cy - 100) to (cx +
        // 100, cy + 100).
        float r = pad.getHeight() / 4f;
        View window = editor.getWindow().getDecorView();
        // The drag goes to the window's decor view in window coordinates, so it reaches the pad
        // through normal touch dispatch.
        EditScreen.drag(window, cx - r, cy - r, cx + r, cy + r);
        // the screen's next frame draws the stroke on the pad
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        // 400 milliseconds of looper time let the pad finish cutting the word out before the next
        // one is written.
        EditScreen.idleFor(400, TimeUnit.MILLISECONDS);
    }

    /** How many words the preview shows side by side: runs of inked columns. */
    private static int wordsShown(View preview) {
        Bitmap shown = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(shown));
        int runs = 0;
        boolean inked = false;
        for (int x = 0; x < shown.getWidth(); x++) {
            boolean ink = false;
            for (int y = 0; y < shown.getHeight() && !ink; y++) {
                // A column counts as inked once any pixel in it is not fully transparent, and its
                // scan stops there. A word starts where an inked column follows a blank one, so
                // words separated by blank columns count one each, while words that touch count as
                // one.
                ink = Color.alpha(shown.getPixel(x, y)) != 0;
            }
            runs += ink && !inked ? 1 : 0;
            inked = ink;
        }
        return runs;
    }

    /** The style tab's font list ends with the handwriting entry, which brings up the pad. */
    private static View openHandwritingPad(WordEditActivity editor) {
        VTabLayout tabs = editor.findViewById(R.id.tab_layout);
        Finger.tap(tabs.g0(1).i);
        RecyclerView fonts = editor.findViewById(R.id.fontRecyclerView);
        // The handwriting entry is last in the font list, so it is scrolled into view before its
        // item is tapped.
        int last = fonts.getAdapter().getItemCount() - 1;
        fonts.scrollToPosition(last);
        ShadowLooper.idleMainLooper();
        Finger.tap(fonts.findViewHolderForAdapterPosition(last).itemView);
        return editor.findViewById(R.id.hand_writing_view);
    }

    @Test
    public void handwrittenWordsAreSeparatePicturesAndTheRestGoIntoTheBox() throws Exception {
        Intent intent = tapTextBox();
        WordEditActivity editor = openEditor(intent);
        View pad = openHandwritingPad(editor);
        Rect onScreen = new Rect();
        assertTrue("the pad is shown", pad.isShown() && pad.getGlobalVisibleRect(onScreen));
        // The pad's full height must be visible, since writeWord draws across its centre.
        assertEquals("the whole pad is on screen", pad.getHeight(), onScreen.height());

        View preview = editor.findViewById(R.id.previewView);
        for (int i = 0; i < 3; i++) {
            writeWord(editor, pad);
        }
        assertEquals("three words, each its own picture", 3, wordsShown(preview));
        Finger.tap(editor.findViewById(R.id.clear_button));
        // One tap on clear removes one word from the preview.
        assertEquals("one deleted, two left", 2, wordsShown(preview));
        Finger.tap(editor.findViewById(R.id.button_completed));
        Finger.tap(editor.findViewById(R.id.confirm));
        EditScreen.settle();

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        ArrayList<HandWritingStorage> words = result.getParcelableArrayListExtra("extra_inout_hand_writing_list");
        // Entries without a path are not counted; exactly two must have one.
        assertEquals("the two words are kept", 2, words.stream().filter(word -> word.getPath() != null).count());
        String path = result.getStringExtra("extra_out_hand_writing_full");
        // The full picture is written under hand_writing in the editor's cache folder.
        assertTrue("saved under the cache", path.startsWith(new File(editor.getCacheDir(), "hand_writing").getPath()));

        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, result);
        // The box takes up the handwriting picture after the result arrives; the loop polls up to
        // 50 times, about 10 milliseconds apart, idling the looper and sleeping in real time until
        // getTextCache is set.
        for (int i = 0; i < 50 && textBox().getTextCache() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(textBox().isDiy());
        assertNotNull("the box holds the handwriting", textBox().getTextCache());
        // Once loaded into the box, the exported file no longer exists.
        assertFalse("the exported file is taken over and removed", new File(path).exists());
    }

    @Test
    public void aWindowsLineBreakStartsOneNewLine() {
        TextRenderer renderer = new TextRenderer();
        // The text holds a carriage return followed by a line feed; the renderer's lines field
        // must hold exactly two lines, with no empty line between them.
        renderer.setText(40, "ab\r\ncd", 1000, 1000, 1, true, 1, false);
        assertEquals(Arrays.asList("ab", "cd"), ReflectionHelpers.getField(renderer, "lines"));
    }

    @Test
    public void aCancelledPressOnClearDeletesNoMoreWords() throws Exception {
        WordEditActivity editor = openEditor(tapTextBox());
        View pad = openHandwritingPad(editor);
        View preview = editor.findViewById(R.id.previewView);
        writeWord(editor, pad);
        writeWord(editor, pad);
        assertEquals(2, wordsShown(preview));

        // a parent takes the press over, so the button gets a cancel instead of a release
        View clear = editor.findViewById(R.id.clear_button);
        // After the cancel, one real second passes and the looper is drained, so any work the
        // press left pending has run before the words are counted again.
        EditScreen.touch(clear, MotionEvent.ACTION_DOWN, 1, 1);
        EditScreen.touch(clear, MotionEvent.ACTION_CANCEL, 1, 1);
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertEquals("both words stay", 2, wordsShown(preview));
    }
}
