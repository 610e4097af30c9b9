/*
 * Process-wide holder for preloaded scan history and approved apps, filled by jobs that run one at
 * a time on a private single-thread executor. startPreload queues the history load once.
 * PreloadTask then fills historyEntries or the approved-app collections while holding historyLock
 * or approvedLock, and calls the matching observer. The history flag is true while a load is
 * pending and cleared when it ends; the notify jobs use this to decide whether to deliver at once
 * or wait.
 */
package app.billing2;

import app.log.Logger2;
import app.overlay.OverlayDetector;
import app.evrivo.core.HistoryEntity;
import app.scan5.ScanResult2;
import app.settings2.ResultHolder;
import app.task.DispatchTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EvriVoDataLayer {
   public static volatile EvriVoDataLayer sInstance;
   public final HashMap approvedAppsByPackage;
   public Object approvedAppObserver;
   public final ArrayList approvedApps;
   /**
    * While false, the notify jobs hand over approvedApps at once; PreloadTask clears it when the
    * approved load ends.
    */
   public volatile boolean approvedLoaded;
   public final Object approvedLock;
   public final ExecutorService executor;
   public final ArrayList historyEntries;
   public volatile boolean historyLoaded;
   public final Object historyLock;
   public ResultHolder historyObserver;
   public final HashSet packageNames;
   public boolean trustPreloadStarted;
   public OverlayDetector trustAppObserver;

   public boolean historyStarted;

   public EvriVoDataLayer() {
      this.historyLock = new Object();
      this.approvedLock = new Object();
      this.historyStarted = false;
      this.trustPreloadStarted = false;
      this.historyLoaded = false;
      this.approvedLoaded = false;
      this.historyEntries = new ArrayList();
      this.approvedAppsByPackage = new HashMap();
      this.packageNames = new HashSet();
      this.approvedApps = new ArrayList();
      this.executor = Executors.newSingleThreadExecutor();
   }

   public static ScanResult2 toHistoryEntry(HistoryEntity entity) {
      ScanResult2 result = new ScanResult2();
      result.filePath = entity.appName;
      result.threatCount = entity.wifiStatus;
      result.safeCount = entity.deviceStatus;
      result.skippedCount = entity.appStatus;
      result.errorCount = entity.overlayType;
      result.scanTimeMillis = entity.checkDate;
      return result;
   }

   public static EvriVoDataLayer getInstance() {
      if (sInstance == null) {
         synchronized(EvriVoDataLayer.class) {
            if (sInstance == null) {
               sInstance = new EvriVoDataLayer();
            }
         }
      }

      return sInstance;
   }

   /**
    * Jobs run in submission order and are dropped without error once the executor is shut down.
    */
   public final void submit(Runnable runnable) {
      if (this.executor != null && !this.executor.isShutdown()) {
         this.executor.submit(runnable);
      }

   }


   public final void enqueue(ScanResult2 result) {
      this.submit(new DispatchTask(this, result, 12));
   }

   /**
    * Only the first call queues the load; historyLoaded is set under historyLock before queueing,
    * so a notify job sees the load as pending until it ends.
    */
   public final void startPreload() {
      synchronized(this.historyLock) {
         if (this.historyStarted) {
            return;
         }

         this.historyLoaded = true;
         this.historyStarted = true;
         Logger2.log("EvriVoDataLayer", "preloadHistory start");
      }

      this.submit(new PreloadTask(this, 0));
   }

}
