/*
 * Reacts to changes on a watched content URI by queuing a SimCheckTask with argument 7 on a
 * private single-thread executor, but only while the service locator's instance reports enabled.
 * The constructor writes static fields for the application context, URI and browser package, so
 * each new instance overwrites what static readers see.
 */
package app.browserhistory;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import app.locator.ServiceLocator;
import app.log.Logger2;
import app.sim.SimCheckTask;
import strings.StringUtils2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BrowserHistoryObserver extends ContentObserver {
  public static Context appContext;
  public static Uri historyUri;
  public static String browserPackage = "com.android.browser";

  public final ExecutorService executor;
  public static final String[] projection = new String[]{"_id", "url", "visits", "date", "bookmark", "title", "favicon", "thumbnail", "touch_icon", "user_entered"};
  public static final String dateWhereClause = StringUtils2.concat(new StringBuilder(), BrowserHistoryObserver.projection[3], "<= ?");
  public static final String dateOrderClause = StringUtils2.concat(new StringBuilder(), BrowserHistoryObserver.projection[3], " desc");

  public BrowserHistoryObserver(Context context, Uri uri) {
    // The no-argument Handler binds to the calling thread's Looper, so construction must happen on
    // a thread that has one.
    super(new Handler());
    appContext = context.getApplicationContext();
    if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
      browserPackage = "com.sec.android.app.sbrowser";
    }
    historyUri = uri;
    executor = Executors.newSingleThreadExecutor();
    Logger2.log("HistoryObserver", "new HistoryObserver");
  }

  @Override
  public final void onChange(boolean selfChange) {
    super.onChange(selfChange);
    // Changes arriving while disabled are dropped, not queued for later.
    if (!(ServiceLocator.Companion.getInstance().isEnabled())) {
      return;
    }
    Logger2.log("HistoryObserver", "onChange() called " + selfChange);
    executor.execute(new SimCheckTask(7));
  }

}
