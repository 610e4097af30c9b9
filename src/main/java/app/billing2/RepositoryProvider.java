package app.billing2;

import android.content.Context;

import app.log.Logger2;
import app.net.ApprovedAppDao;
import app.net.ApprovedAppQueries;
import app.evrivo.core.HistoryDao;
import app.evrivo.core.HistoryRepository;
import app.task4.TaskExecutors;

import com.pelsavio.billingsecurity.database.EvriVoDataBase;

/**
 * Loading this class also initializes TaskExecutors.
 */
public abstract class RepositoryProvider {
   static {
      TaskExecutors.getInstance();
   }

   /**
    * The first call creates the repository with its dao. Later calls return that instance whatever
    * context is passed, though the database is still fetched every time.
    */
   public static HistoryRepository getHistoryRepository(Context context) {
      EvriVoDataBase dataBase = EvriVoDataBase.getInstance(context.getApplicationContext());
      context.getApplicationContext();
      HistoryDao historyDao = dataBase.getEvriVoDao();
      HistoryRepository repository;
      // The check and the creation both run under the class lock, so two callers cannot each
      // create one.
      synchronized (HistoryRepository.class) {
         Logger2.log("c", "Getting the repository");
         if (HistoryRepository.sInstance == null) {
            synchronized (HistoryRepository.LOCK) {
               HistoryRepository.sInstance = new HistoryRepository(historyDao);
               Logger2.log("c", "Made new repository");
            }
         }
         repository = HistoryRepository.sInstance;
      }
      return repository;
   }

   /**
    * Follows the same single-instance rule as getHistoryRepository, under ApprovedAppDao's class
    * lock.
    */
   public static ApprovedAppDao getApprovedAppRepository(Context context) {
      EvriVoDataBase dataBase = EvriVoDataBase.getInstance(context.getApplicationContext());
      context.getApplicationContext();
      ApprovedAppQueries queries = dataBase.getApprovedAppQueries();
      String unusedTag = ApprovedAppDao.TAG;
      ApprovedAppDao repository;
      synchronized (ApprovedAppDao.class) {
         String tag = ApprovedAppDao.TAG;
         Logger2.log(tag, "Getting the repository");
         if (ApprovedAppDao.sInstance == null) {
            synchronized (ApprovedAppDao.LOCK) {
               ApprovedAppDao.sInstance = new ApprovedAppDao(queries);
               Logger2.log(tag, "Made new repository");
            }
         }
         repository = ApprovedAppDao.sInstance;
      }
      return repository;
   }
}
