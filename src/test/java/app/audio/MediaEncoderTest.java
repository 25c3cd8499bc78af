package app.audio;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sample timestamps of a recording leave out the time it was paused, and never go backwards.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaEncoderTest {
    private static final long PAUSE_MS = 300;

    private static class Encoder extends MediaEncoder {
        Encoder() {
            super(null, null);
        }

        long timestampUs() {
            return getPresentationTimeUs();
        }
    }

    @Test
    public void pausedTimeIsNotInTheTimestamps() throws InterruptedException {
        Encoder encoder = new Encoder();
        encoder.begin();
        long beforePause = encoder.timestampUs();

        encoder.pause();
        Thread.sleep(PAUSE_MS);
        encoder.resume();
        long afterResume = encoder.timestampUs();

        long gapMs = (afterResume - beforePause) / 1000L;
        assertTrue("gap " + gapMs + " ms", gapMs >= 0 && gapMs < PAUSE_MS / 2);
    }

    @Test
    public void timestampsNeverGoBackwards() {
        Encoder encoder = new Encoder();
        encoder.begin();
        long first = encoder.timestampUs();
        // The last written timestamp lies ahead of the clock, as after a late sample.
        encoder.timeOffsetUs = first + 5_000_000L;
        assertTrue(encoder.timestampUs() >= first + 5_000_000L);
    }
}
