package app.wifi.db;

import android.content.Context;

import app.log.Logger2;
import app.task4.TaskExecutors;
import wifi.WifiDao;

/**
 * The one repository of the Wi-Fi database: its DAO (also read as historyStore), the trusted
 * Wi-Fi table and the executors its writes run on.
 */
public final class TrackerRepository {
    public static final Object lock = new Object();
    public static volatile TrackerRepository instance;

    public final WifiDao dao;
    public final WifiDao historyStore;
    public final AlertViews alertViews;
    public final TaskExecutors executors;

    public TrackerRepository(WifiDao dao, TaskExecutors executors) {
        this.dao = dao;
        this.historyStore = dao;
        this.alertViews = new AlertViews(dao.database);
        this.executors = executors;
    }

    public static TrackerRepository getInstance(Context context, WifiDao dao, TaskExecutors executors) {
        TrackerRepository cached = instance;
        if (cached != null) {
            return cached;
        }
        synchronized (lock) {
            if (instance == null) {
                Logger2.log("c", "Made new repository");
                instance = new TrackerRepository(dao, executors);
            }
            return instance;
        }
    }
}
