package rennebex;

import android.content.Context;
import android.content.Intent;

import app.callback.ContextCallback;

import com.vivo.smartshot.rennebex.view.RennebexService;

/**
 * Starts a long (scrolling) screenshot: the scroll-shot service goes foreground, closes the menu
 * and opens the long-shot display after its delay.
 */
public class ScrollShotter implements ContextCallback {

    @Override
    public void onDone(Context ctx) {
        ctx.startForegroundService(new Intent(ctx, RennebexService.class));
    }
}
