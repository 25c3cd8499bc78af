/*
 * Screen whose click handlers trigger a capture or a recording after a delay. Each handler logs,
 * starts a one-second RxJava timer observed on the main thread and calls finish() at once. When
 * the timer fires, the matching private method asks ModeFactory for a RECORD or SHOT mode, creates
 * a recorder or capturer for one BaseFunction kind and starts it with the application context. The
 * work therefore begins about a second after the activity has begun finishing.
 */
package com.vivo.smartshot.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.vivo.smartshot.base.BaseFunction;
import com.vivo.smartshot.utils.LogUtils2;

import app.shot.factory.ModeFactory;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class TestFensaBexActivity extends Activity {
    private static final String TAG = "TestFensaBexActivity";
    /**
     * Application context captured in onCreate. The delayed callbacks run after finish(), so they
     * use this context rather than the activity.
     */
    private Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        setContentView(2131492892);
    }

    public void testAreaRecord(View view) {
        LogUtils2.debug(TAG, "onClick: testAreaRecord");
        // The timer emits a single 0L after one second, and observeOn delivers it on the main
        // thread. startAreaRecord ignores the value and starts an area recording.
        Observable.timer(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::startAreaRecord,
                        throwable -> LogUtils2.error(TAG, "testAreaRecord: " + throwable.toString()));
        // Runs right away, before the timer fires, so the activity is already finishing when the
        // recording starts.
        finish();
    }

    public void testFullScreenRecord(View view) {
        LogUtils2.debug(TAG, "onClick: testFullScreenRecord");
        // Same delayed pattern, but it starts a full-screen recording.
        Observable.timer(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::startFullScreenRecord,
                        throwable -> LogUtils2.error(TAG, "testFullScreenRecord: " + throwable.toString()));
        finish();
    }


    public void testQuaviTo(View view) {
        LogUtils2.debug(TAG, "onClick: testQuaviTo");
        // Same delayed pattern; takeRectShot creates the RECT_SHOT capturer.
        Observable.timer(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::takeRectShot,
                        throwable -> LogUtils2.error(TAG, "testQuaviTo: " + throwable.toString()));
        finish();
    }

    public void testScreenShot(View view) {
        LogUtils2.debug(TAG, "onClick: testScreenShot");
        // Same delayed pattern for a SCREEN_SHOT capture.
        Observable.timer(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::takeScreenShot,
                        throwable -> LogUtils2.error(TAG, "testAreaRecord: " + throwable.toString()));
        finish();
    }

    public void testRenneBex(View view) {
        LogUtils2.debug(TAG, "onClick: testRenneBex");
        // Same delayed pattern; takeRenneBex creates the SCROLL_SHOT capturer.
        Observable.timer(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::takeRenneBex,
                        throwable -> LogUtils2.error(TAG, "testRenneBex: " + throwable.toString()));
        finish();
    }

    /**
     * If the factory returns no recorder, requireNonNull throws inside the subscriber. RxJava
     * passes that exception to the error consumer, which logs it. aLong is the timer value and is
     * not read.
     */
    private void startAreaRecord(Long aLong) {
        Objects.requireNonNull(ModeFactory.createMode("RECORD").createRecorder(BaseFunction.AREA_SCREEN_RECORD))
                .onStateChanged(appContext, false);
    }

    private void startFullScreenRecord(Long aLong) {
        Objects.requireNonNull(ModeFactory.createMode("RECORD").createRecorder(BaseFunction.FULL_SCREEN_RECORD))
                .onStateChanged(appContext, false);
    }

    /**
     * Capturers are started through onDone with the application context. A null capturer reaches
     * the same logged error path as a null recorder.
     */
    private void takeRectShot(Long aLong) {
        Objects.requireNonNull(ModeFactory.createMode("SHOT").createCapturer(BaseFunction.RECT_SHOT))
                .onDone(appContext);
    }

    private void takeScreenShot(Long aLong) {
        Objects.requireNonNull(ModeFactory.createMode("SHOT").createCapturer(BaseFunction.SCREEN_SHOT))
                .onDone(appContext);
    }

    private void takeRenneBex(Long aLong) {
        Objects.requireNonNull(ModeFactory.createMode("SHOT").createCapturer(BaseFunction.SCROLL_SHOT))
                .onDone(appContext);
    }
}
