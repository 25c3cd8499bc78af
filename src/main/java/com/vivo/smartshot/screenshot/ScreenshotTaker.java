/*
 * Callback that, once handed a context, stores it, stops the app's floating main window and asks
 * ScreenshotHelper to take a screenshot, using a handler created at construction.
 */
package com.vivo.smartshot.screenshot;

import android.content.Context;
import android.os.Handler;

import app.callback.ContextCallback;

import com.android.internal.util.ScreenshotHelper;
import com.vivo.smartshot.ui.FensaBexApp;

public class ScreenshotTaker implements ContextCallback {

  private Context context;
  private Handler handler;

  public ScreenshotTaker() {
    // new Handler() binds to the constructing thread's Looper, so the taker must be created on a
    // thread that has one.
    handler = new Handler();
  }

  @Override
  public void onDone(Context context) {
    this.context = context;
    FensaBexApp.getInstance().stopFloatMainWindow();
    new ScreenshotHelper(this.context).takeScreenshot(4, handler, null);
  }
}
