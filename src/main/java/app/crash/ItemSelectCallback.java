/*
 * Kotlin one-argument callback for AppApkFragment that handles package events by kind: 0 expects a
 * PackageAddedEvent, 1 a PackageRemovedEvent and any other value a PackageChangedEvent. In every
 * case it passes the event's packageName to removePackage and returns Unit. An event of the wrong
 * class for the kind fails the cast.
 */
package app.crash;

import com.pelsavio.appmanager.util.PackageAddedEvent;
import com.pelsavio.appmanager.util.PackageChangedEvent;
import com.pelsavio.appmanager.util.PackageRemovedEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ItemSelectCallback implements Function1 {
   public final int kind;
   public final AppApkFragment fragment;

   public ItemSelectCallback(AppApkFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public Object invoke(Object o) {
      switch(kind) {
         case 0:
            PackageAddedEvent event = (PackageAddedEvent) o;
            AppApkFragment fragment1 = fragment;
            fragment1.removePackage(event.packageName);
            return Unit.INSTANCE;
         case 1:
            PackageRemovedEvent event2 = (PackageRemovedEvent) o;
            AppApkFragment fragment2 = fragment;
            fragment2.removePackage(event2.packageName);
            return Unit.INSTANCE;
         default:
            PackageChangedEvent event3 = (PackageChangedEvent) o;
            AppApkFragment fragment3 = fragment;
            fragment3.removePackage(event3.packageName);
            return Unit.INSTANCE;
      }
   }
}
