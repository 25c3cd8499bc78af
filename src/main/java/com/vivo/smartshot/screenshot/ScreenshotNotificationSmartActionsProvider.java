package com.vivo.smartshot.screenshot;

/**
 * Supplies smart actions (suggested apps, copy, share targets) for a saved screenshot. This build
 * has no smart-action service, so there is nothing to add; ScreenshotModule hands out a new one
 * per request.
 */
public class ScreenshotNotificationSmartActionsProvider {
}
