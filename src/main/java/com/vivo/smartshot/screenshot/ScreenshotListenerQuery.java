/*
 * Notifies the window manager's screenshot listeners and returns the display labels of their
 * activities, or an empty list for source 3.
 */
package com.vivo.smartshot.screenshot;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.IWindowManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

 public final class ScreenshotListenerQuery {
   private final IWindowManager windowManager;

   private final PackageManager packageManager;

   public ScreenshotListenerQuery(IWindowManager windowManager, PackageManager packageManager) {
     this.windowManager = windowManager;
     this.packageManager = packageManager;
   }

   public final List getListenerLabels(ScreenshotData data) {
     try {
       if (data.getSource() == 3) {
         return CollectionsKt.emptyList();
       }
       // The returned component names are resolved one by one through the package manager, so the
       // list keeps their order and holds duplicates if a name repeats.
       Iterable iterable = this.windowManager.notifyScreenshotListeners(0);
       // Sized to the iterable's size when it is a collection, otherwise to 10.
       ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
       for (ComponentName name : (Iterable<ComponentName>) iterable) {
         list.add(this.packageManager.getActivityInfo(name, PackageManager.ComponentInfoFlags.of(512L))
           .loadLabel(this.packageManager));
       }
       return list;
     } catch (Throwable thrown) {
       // Remote and package lookups can throw checked exceptions; they leave unchanged through
       // rethrow() instead of being wrapped.
       throw rethrow(thrown);
     }
   }

   // Rethrows checked exceptions without declaring them.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
     throw (T) thrown;
   }
 }
