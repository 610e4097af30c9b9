/*
 * Runs one data-layer job on the owner's executor, chosen by kind: load history, load approved
 * apps, purge old history, or hand loaded history, approved apps or trusted package names to an
 * observer. Loads and the purge hold the owner's matching lock for the whole job. The notify jobs
 * take the same lock, so each either sees a finished load and delivers at once, or sees the
 * pending flag and leaves delivery to the callback the load makes when it ends.
 */
package app.billing2;

import android.content.Context;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import app.log.AppGlobals;
import app.log.Logger2;
import app.net.ApprovedApp;
import app.evrivo.core.PayloadHolder;
import app.evrivo.core.HistoryEntity;
import app.scan5.ScanEntry;
import app.scan5.ScanResult2;

import java.util.Iterator;

public final class PreloadTask implements Runnable {
   public final int kind;
   public final EvriVoDataLayer owner;

   public PreloadTask(EvriVoDataLayer owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   /**
    * A false flag means the load has ended, so the list is handed over now; otherwise
    * preloadApprovedApps calls the observer when it finishes.
    */
   private void notifyApprovedIfLoaded() {
      synchronized (this.owner.approvedLock) {
         if (!this.owner.approvedLoaded) {
            Logger2.log("EvriVoDataLayer", "approved app preload already complete");
            ((PreloadCallback)this.owner.approvedAppObserver).onLoaded(this.owner.approvedApps);
         } else {
            Logger2.log("EvriVoDataLayer", "waiting for the approved app preload complete");
         }
      }
   }

   private void notifyHistoryIfLoaded() {
      synchronized (this.owner.historyLock) {
         if (!this.owner.historyLoaded) {
            Logger2.log("EvriVoDataLayer", "history preload already complete");
            this.owner.historyObserver.notifyListeners(this.owner.historyEntries);
         } else {
            Logger2.log("EvriVoDataLayer", "waiting for the history preload complete");
         }
      }
   }

   /**
    * The package name serves as both key and label. The first row for a package wins, and later
    * duplicates, or packages kept from an earlier run, are skipped, so the map, list and name set
    * stay in step.
    */
   private void preloadApprovedApps() {
      synchronized (this.owner.approvedLock) {
         Iterator iterator = RepositoryProvider.getApprovedAppRepository(AppGlobals.appContext).getAll().iterator();

         while (true) {
            if (!iterator.hasNext()) {
               // Cleared before the callbacks, so anything they start sees the load as finished.
               this.owner.approvedLoaded = false;
               if (this.owner.approvedAppObserver != null) {
                  Logger2.log("EvriVoDataLayer", "waiting ends now, notify the observer by callback");
                  ((PreloadCallback)this.owner.approvedAppObserver).onLoaded(this.owner.approvedApps);
               }

               if (this.owner.trustAppObserver != null) {
                  this.owner.trustAppObserver.setTrustedPackages(this.owner.packageNames);
               }

               Logger2.log("EvriVoDataLayer", "preload approved app end");
               break;
            }

            ApprovedApp approvedApp = (ApprovedApp)iterator.next();
            ScanEntry entry = new ScanEntry();
            entry.packageName = approvedApp.packageName;
            entry.label = approvedApp.packageName;
            entry.timestamp = approvedApp.approvedDate;
            if (!this.owner.approvedAppsByPackage.containsKey(entry.label)) {
               this.owner.approvedAppsByPackage.put(entry.label, entry);
               this.owner.approvedApps.add(entry);
               this.owner.packageNames.add(entry.label);
            }
         }
      }
   }

   /**
    * Appends every stored history row converted by toHistoryEntry, with no duplicate check, then
    * clears the pending flag and notifies the observer if one is set.
    */
   private void preloadHistory() {
      synchronized (this.owner.historyLock) {
         Iterator iterator = RepositoryProvider.getHistoryRepository(AppGlobals.appContext).loadHistory().iterator();

         while (true) {
            if (!iterator.hasNext()) {
               this.owner.historyLoaded = false;
               if (this.owner.historyObserver != null) {
                  Logger2.log("EvriVoDataLayer", "waiting ends now, notify the observer by callback");
                  this.owner.historyObserver.notifyListeners(this.owner.historyEntries);
               }

               Logger2.log("EvriVoDataLayer", "preloadHistory end");
               break;
            }

            HistoryEntity historyEntity = (HistoryEntity)iterator.next();
            this.owner.historyEntries.add(EvriVoDataLayer.toHistoryEntry(historyEntity));
         }
      }
   }

   private void purgeOldHistory() {
      synchronized (this.owner.historyLock) {
         Context context = AppGlobals.appContext;
         // Thirty days in milliseconds: 30 × 24 × 3600 × 1000 = 2,592,000,000. This exceeds the
         // int range, hence the long literals.
         long cutoff = System.currentTimeMillis() - 30L * 24L * 3600L * 1000L;
         PayloadHolder historyDao = RepositoryProvider.getHistoryRepository(context).historyDAO;
         RoomDatabase database = (RoomDatabase) historyDao.first;
         database.assertNotSuspendingTransaction();
         SharedSQLiteStatement deleteStatement = (SharedSQLiteStatement) historyDao.third;
         // The DAO's shared statement gets the cutoff as its first parameter and runs in a
         // transaction. endTransaction in the finally block commits only if
         // setTransactionSuccessful was reached, and the statement is released either way.
         androidx.sqlite.db.SupportSQLiteStatement statement = deleteStatement.acquire();
         statement.bindLong(1, cutoff);
         database.beginTransaction();
         try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
         } finally {
            database.endTransaction();
            deleteStatement.release(statement);
         }
         // The in-memory list is trimmed with the same cutoff; entries exactly at the cutoff stay,
         // and Iterator.remove avoids a ConcurrentModificationException.
         Iterator iterator = this.owner.historyEntries.iterator();

         while (true) {
            if (!iterator.hasNext()) {
               break;
            }

            if (((ScanResult2)iterator.next()).scanTimeMillis < cutoff) {
               iterator.remove();
            }
         }
      }
   }

   @Override
   public final void run() {
      // kind selects the job this task runs
      switch (this.kind) {
         case 0:
            this.preloadHistory();
            return;
         case 1:
            this.preloadApprovedApps();
            return;
         case 2:
            this.purgeOldHistory();
            return;
         case 3:
            this.notifyHistoryIfLoaded();
            return;
         case 4:
            this.notifyApprovedIfLoaded();
            return;
         // Any kind above 4 hands packageNames to trustAppObserver once the approved load has
         // ended.
         default:
            synchronized (this.owner.approvedLock) {
               if (!this.owner.approvedLoaded) {
                  Logger2.log("EvriVoDataLayer", "trust app preload already complete");
                  this.owner.trustAppObserver.setTrustedPackages(this.owner.packageNames);
               } else {
                  Logger2.log("EvriVoDataLayer", "waiting for the trust app preload complete");
               }

            }
      }
   }
}
