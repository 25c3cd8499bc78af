/*
 * Plays the screenshot shutter sound through a one-stream SoundPool, with playback posted to a
 * dedicated handler thread. The expected order is load(), then play(), then release() when done:
 * load() starts loading asynchronously, and play() either posts a play message at once or, if
 * loading has not yet finished and allowed sound, sets a flag that onLoadComplete() honours. Two
 * flags shared between these paths decide whether a sound is played at all.
 */
package com.vivo.smartshot.screenshot;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.FensaBexUtil;

public class ScreenSoundPlayer {
    private static final String TAG = "ScreenSoundPlayerManage";
    private static final String SCREEN_SHOT_SOUND_PATH = "/system/media/audio/ui/Screenshot.ogg";
    private final Context mContext;
    private final AudioManager mAudioManager;
    private final TelephonyManager mTelephonyManager;
    private final SoundPool mSoundPool;
    private final Handler mHandler;
    private int mSoundID;
    private int mPlayingSoundId;
    /**
     * True only after a load has completed while the phone was idle, the ringer normal and the
     * screenshot sound setting on; play() posts immediately only then.
     */
    private boolean mSoundPlaying;
    /**
     * Set by play() when it is called before the load allows playback, so onLoadComplete() can
     * post the deferred play.
     */
    private boolean mWaitPlaySound;

    public ScreenSoundPlayer(Context context) {
        this.mContext = context;
        this.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        AudioAttributes attributes = new AudioAttributes.Builder().setInternalLegacyStreamType(7).build();

        this.mSoundPool = new SoundPool.Builder().setMaxStreams(1)
                .setAudioAttributes(attributes)
                .build();

        HandlerThread soundThread = new SoundThread("screenshotSound");
        soundThread.start();
        this.mHandler = new SoundHandler(soundThread.getLooper());
    }

    public void load() {
        // Both flags are cleared so a previous load's result cannot make this call's play() fire
        // before the new sample is ready.
        this.mSoundPlaying = false;
        this.mWaitPlaySound = false;
        this.mSoundPool.setOnLoadCompleteListener((soundPool, sampleId, status)
                -> onLoadComplete(soundPool, sampleId, status));
        try {
            this.mSoundID = this.mSoundPool.load(SCREEN_SHOT_SOUND_PATH, 1);
            // A zero sample ID is treated as a failed load from the system path.
            if (this.mSoundID == 0) {
                // fall back to the bundled sound resource
                this.mSoundID = this.mSoundPool.load(this.mContext, 2131623936, 1);
            }
        } catch (Exception ex) {
            LogUtils2.error(TAG, "use default sound,  load error : " + ex);
            this.mSoundID = this.mSoundPool.load(this.mContext, 2131623936, 1);
        }
    }

    public void play() {
        if (this.mSoundPlaying) {
            this.mHandler.obtainMessage().sendToTarget();
        } else {
            this.mWaitPlaySound = true;
        }
    }

    private void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        int callState = this.mTelephonyManager.getCallState();
        // Call state 0 is TelephonyManager.CALL_STATE_IDLE and ringer mode 2 is
        // AudioManager.RINGER_MODE_NORMAL, so the sound is never enabled during a call or in
        // silent or vibrate mode; the load status argument is not checked.
        if (callState == 0 && this.mAudioManager.getRingerMode() == 2) {
            LogUtils2.debug(TAG, "onLoadComplete: SoundPool load complete!");
            if (FensaBexUtil.isScreenshotSoundEnabled()) {
                this.mSoundPlaying = true;
                if (this.mWaitPlaySound) {
                    this.mHandler.obtainMessage().sendToTarget();
                }
            } else {
                LogUtils2.debug(TAG, "onLoadComplete: Screenshot sound OFF");
            }
        }
    }

    public void release() {
        LogUtils2.debug(TAG, "release file descriptor mSoundID =" + this.mSoundID);
        if (this.mSoundID != 0 && this.mSoundPool != null) {
            // mPlayingSoundId differs from mSoundID only if a later load() produced a new sample
            // ID after the last play, so that older sample is unloaded as well.
            if (this.mPlayingSoundId != 0 && this.mPlayingSoundId != this.mSoundID) {
                this.mSoundPool.unload(this.mPlayingSoundId);
            }
            this.mSoundPool.unload(this.mSoundID);
        }
    }

    private static class SoundThread extends HandlerThread {
        public SoundThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            LogUtils2.info(TAG, "Screenshot sound thread : " + getName() + " looper.");
            super.run();
        }
    }

    private class SoundHandler extends Handler {
        public SoundHandler(Looper looper) {
            super(looper, null);
        }

        @Override
        public void handleMessage(Message message) {
            if (mSoundPool != null) {
                int stream = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
                int maxStream = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                // Plays at the ring stream's relative level; for example ring volume 5 of 15 gives
                // 0.333 on both channels.
                float volume = (float) stream / maxStream;
                LogUtils2.debug(TAG, "play sound: stream = " + stream
                        + ", maxStream = " + maxStream + ", volume = " + volume);
                mPlayingSoundId = mSoundID;
                mSoundPool.play(mSoundID, volume, volume, 0, 0, 1.0f);
            }
        }
    }
}
