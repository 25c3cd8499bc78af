package com.vivo.smartshot.screenshot;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.smartshot.R;
import com.vivo.smartshot.flags.FeatureFlags;
import com.vivo.smartshot.flags.FeatureKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * The message line under the screenshot thumbnail: the work-profile message and the names of the
 * apps that detected the screenshot. Asking for those names also tells the apps that listen for
 * screenshots of their windows.
 */
public class MessageContainerController {
    private final ScreenshotHelper workProfileMessage;
    private final ScreenshotListenerQuery listenerQuery;
    private final FeatureFlags featureFlags;
    private ViewGroup container;
    private TextView messageView;

    public MessageContainerController(ScreenshotHelper workProfileMessage, ScreenshotListenerQuery listenerQuery,
            FeatureFlags featureFlags) {
        this.workProfileMessage = workProfileMessage;
        this.listenerQuery = listenerQuery;
        this.featureFlags = featureFlags;
    }

    /**
     * The thumbnail's view group that receives the message line.
     */
    public void setContainer(ViewGroup container) {
        this.container = container;
        this.messageView = null;
    }

    /**
     * Called once a screenshot is saved: shows its messages, or hides the line when there are none.
     */
    public void addScreenshot(ScreenshotData data) {
        List<CharSequence> labels = featureFlags.isEnabled(FeatureKeys.SCREENSHOT_LISTENER)
                ? listenerQuery.getListenerLabels(data) : new ArrayList<CharSequence>();
        CharSequence workMessage = workProfileMessage.getWorkProfileMessage(data.getUserHandle());
        if (container == null) {
            return;
        }
        List<CharSequence> messages = new ArrayList<>();
        if (workMessage != null) {
            messages.add(workMessage);
        }
        if (labels.size() == 1) {
            messages.add(container.getContext().getString(R.string.screenshot_detected_template, labels.get(0)));
        } else if (labels.size() > 1) {
            messages.add(container.getContext().getString(R.string.screenshot_detected_multiple_template, labels.get(0)));
        }
        if (messages.isEmpty()) {
            if (messageView != null) {
                messageView.setVisibility(View.GONE);
            }
            return;
        }
        if (messageView == null) {
            messageView = new TextView(container.getContext());
            container.addView(messageView);
        }
        messageView.setText(TextUtils.join("\n", messages));
        messageView.setVisibility(View.VISIBLE);
        // Tapping the work-profile message dismisses it for good.
        messageView.setOnClickListener(workMessage == null ? null : v -> {
            workProfileMessage.onMessageDismissed();
            v.setVisibility(View.GONE);
        });
    }
}
