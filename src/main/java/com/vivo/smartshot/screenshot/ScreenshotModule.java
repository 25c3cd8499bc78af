/*
 * Supplies a new smart actions provider for dependency injection.
 */
package com.vivo.smartshot.screenshot;

 public interface ScreenshotModule {
   static ScreenshotNotificationSmartActionsProvider createSmartActionsProvider() {
     return new ScreenshotNotificationSmartActionsProvider();
   }

}
