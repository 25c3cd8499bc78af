package com.vivo.smartshot.screenshot;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.UserHandle;
import android.os.UserManager;

import com.vivo.smartshot.R;

/**
 * The work-profile message of a screenshot: a shot of a work-profile app is saved in the work
 * profile, and the thumbnail says so until the user dismisses that message once.
 */
public class ScreenshotHelper {
    private static final String SHARED_PREFERENCES_NAME = "screenshot";
    private static final String PREFERENCE_KEY = "work_profile_first_run";

    private final Context context;
    private final UserManager userManager;
    private final PackageManager packageManager;

    public ScreenshotHelper(Context context, UserManager userManager, PackageManager packageManager) {
        this.context = context;
        this.userManager = userManager;
        this.packageManager = packageManager;
    }

    /**
     * The text to show for a screenshot owned by the given user: the work-profile message while it
     * has not been dismissed, otherwise null.
     */
    public CharSequence getWorkProfileMessage(UserHandle owner) {
        if (owner == null || !userManager.isManagedProfile(owner.getIdentifier()) || isMessageDismissed()) {
            return null;
        }
        // The app that opens the saved image, named when there is one.
        ResolveInfo viewer = packageManager.resolveActivity(
                new Intent(Intent.ACTION_VIEW).setType("image/*"), PackageManager.MATCH_DEFAULT_ONLY);
        if (viewer == null) {
            return context.getString(R.string.screenshot_work_profile_message_no_app);
        }
        return context.getString(R.string.screenshot_work_profile_message, viewer.loadLabel(packageManager));
    }

    /**
     * Called when the user closes the message; it is not shown again.
     */
    public void onMessageDismissed() {
        getPreferences().edit().putBoolean(PREFERENCE_KEY, true).apply();
    }

    private boolean isMessageDismissed() {
        return getPreferences().getBoolean(PREFERENCE_KEY, false);
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
