/*
 * Returns the process-wide history and approved-app repositories, each built on the first request
 * from a DAO of the shared database singleton and reused after that. Loading the class first calls
 * TaskExecutors.getInstance().
 */
package app.billing2;

import android.content.Context;

import app.log.Logger2;
import app.net.ApprovedAppDao;
import app.net.NetworkCacheHandler;
import app.evrivo.core.PayloadHolder;
import app.evrivo.core.HistoryRepository;
import app.task4.TaskExecutors;

import com.pelsavio.billingsecurity.database.EvriVoDataBase;

public abstract class RepositoryProvider {
   static {
      TaskExecutors.getInstance();
   }

   /**
    * The database and DAO are fetched on every call, but once the instance exists they go unused
    * and the repository built from the first caller's DAO is returned.
    */
   public static HistoryRepository getHistoryRepository(Context context) {
      EvriVoDataBase dataBase = EvriVoDataBase.getInstance(context.getApplicationContext());
      context.getApplicationContext();
      PayloadHolder historyDao = dataBase.getEvriVoDao();
      HistoryRepository repository;
      synchronized (HistoryRepository.class) {
         Logger2.log("c", "Getting the repository");
         if (HistoryRepository.instance == null) {
            synchronized (HistoryRepository.lock) {
               HistoryRepository.instance = new HistoryRepository(historyDao);
               Logger2.log("c", "Made new repository");
            }
         }
         repository = HistoryRepository.instance;
      }
      return repository;
   }

   /**
    * Same pattern as getHistoryRepository, using the database's alert DAO and the ApprovedAppDao
    * class lock.
    */
   public static ApprovedAppDao getApprovedAppRepository(Context context) {
      EvriVoDataBase dataBase = EvriVoDataBase.getInstance(context.getApplicationContext());
      context.getApplicationContext();
      NetworkCacheHandler queries = dataBase.getAlertDao();
      String unusedTag = ApprovedAppDao.TAG;
      ApprovedAppDao repository;
      synchronized (ApprovedAppDao.class) {
         String tag = ApprovedAppDao.TAG;
         Logger2.log(tag, "Getting the repository");
         if (ApprovedAppDao.instance == null) {
            synchronized (ApprovedAppDao.LOCK) {
               ApprovedAppDao.instance = new ApprovedAppDao(queries);
               Logger2.log(tag, "Made new repository");
            }
         }
         repository = ApprovedAppDao.instance;
      }
      return repository;
   }
}
