/*
 * Lets one class play several unrelated callback roles. kind picks the constructor path, and
 * target holds the object each role casts to: a report-state map, a main-thread Handler, a menu
 * DialogClickListener, a billing Transport, a downstream Observer, a DispatchWrapper or a
 * StringBuilder. Each role reuses the single inProgress flag in its own way: as a reentrancy
 * guard, a one-shot done marker, a first-element marker, a setup-failed marker or a write switch.
 * Methods cast target without checking kind, so callers must only use the methods that match how
 * target was set.
 */
package app.status;

import retrofit2.Response;


import app.receiver.DispatchWrapper;


import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;


import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transport;
import com.google.android.gms.internal.play_billing.zzhe;
import com.google.gson.internal.$Gson$Types;
import com.tencent.mmkv.MMKV;

import uninstall.DialogClickListener;

import io.reactivex.Observer;

import io.reactivex.exceptions.CompositeException;

import java.util.HashMap;

import resource.RecyclableResource;
import resource.RecycleCallback;



import retrofit2.adapter.rxjava2.HttpException;

import app.callback2.FailureCallback;
import app.report.ReportStateStore;
import app.browserhistory.MpaNetworkUtils;
import common.CommonUtils;
import io.reactivex.disposables.Disposable;

// Multi-purpose holder: "kind" selects which role "target" and "inProgress" play.
public final class Dispatcher implements Observer, FailureCallback, MenuPresenter.Callback {
  /**
   * Shared kind-0 instance, created on the first getInstance call.
   */
  public static Dispatcher instance;

  public boolean inProgress;
  public int kind;
  public Object target;

  public Dispatcher(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  /**
   * Kind 6 makes target a main-looper Handler, and kind 5 leaves target null. Any other kind,
   * including 0, builds the report-state map and reads the write switch.
   */
  public Dispatcher(int i) {
    kind = i;

    switch (i) {
      default:
        HashMap<String, Object> hashmap = new HashMap<String, Object>();
        this.target = (Object)hashmap;
        // filled but not kept
        Object hashmap2 = new HashMap<String, Object>();
        ReportStateStore.getInstance().getClass();
        hashmap.put("wifi", ReportStateStore.getState("wifi"));
        ReportStateStore.getInstance().getClass();
        hashmap.put("bluetooth", ReportStateStore.getState("bluetooth"));
        ReportStateStore.getInstance().getClass();
        hashmap.put("3g", ReportStateStore.getState("3g"));
        ReportStateStore.getInstance().getClass();
        hashmap.put("autosync", ReportStateStore.getState("autosync"));
        ReportStateStore.getInstance().getClass();
        hashmap.put("screen_brightness", ReportStateStore.getState("screen_brightness"));
        ReportStateStore.getInstance().getClass();
        hashmap.put("screen_timeout", ReportStateStore.getState("screen_timeout"));
        ReportStateStore.getInstance().getClass();
        MMKV reportStore = ReportStateStore.reportStore;
        ((HashMap<String, Object>)hashmap2).put("screen_brightness", reportStore.getInt("screen_brightness" + "_value", 0));
        ReportStateStore.getInstance().getClass();
        ((HashMap<String, Object>)hashmap2).put("screen_timeout", reportStore.getInt("screen_timeout" + "_value", 0));
        ReportStateStore.getInstance().getClass();
        // The stored trigger_fun flag decides whether saveStatus writes anything on this instance.
        this.inProgress = reportStore.getBoolean("trigger_fun" + "_value", false);
        break;
      case 5:
        break;
      case 6:
        this.target = new Handler(Looper.getMainLooper(), new RecycleCallback());
        return;
    }
  }

 
 public static synchronized Dispatcher getInstance(){
        if(instance==null){
            instance=new Dispatcher(0);
        }
        return instance;
    }


  // Recycles right away unless already recycling or forced to the next frame; then posts it to the handler.
  public synchronized void runOrPost(RecyclableResource resource, boolean flag) {
    // inProgress blocks reentry: if recycle() leads back into runOrPost, the nested resource is
    // posted as message 1 instead of being recycled recursively. For this path target must be the
    // kind-6 Handler.
    if (!this.inProgress && !flag) {
      this.inProgress = true;
      resource.recycle();
      this.inProgress = false;
    } else {
      ((Handler)this.target).obtainMessage(1, (Object)resource).sendToTarget();
    }
  }

  // 108: feature id of the support action bar
  @Override 
  public boolean onOpenSubMenu(MenuBuilder menu) {
    ((DialogClickListener)this.target).windowCallback.onMenuOpened(108, menu);
    return true;
  }

  /**
   * inProgress starts true so the first onElement call adds no separator; indices 0, 2 and 5 build
   * "0, 2, 5".
   */
  public Dispatcher(StringBuilder builder) {
        this.kind = 8;
        this.target = builder;
        this.inProgress = true;
  }

      /**
       * Does nothing unless inProgress is set. Otherwise it records the status in the target map
       * and stores its code in reportStore under the same key, so saveStatus("wifi", started)
       * stores 1.
       */
      public synchronized  void saveStatus(String key, AppStatus status) {
     if(this.inProgress)
     {
      ((HashMap<String, Object>)this.target).put(key, (Object)status);
      ReportStateStore.getInstance().getClass();
      MMKV reportStore = ReportStateStore.reportStore;
      switch (status) {

            case unavaiable: {
                reportStore.putInt(key, 0);
                break;
            }
            case started: {
                reportStore.putInt(key, 1);
                break;
            }

            case stopped: {
                reportStore.putInt(key, 2);
                break;
            }

            case executed: {
                reportStore.putInt(key, 3);
                break;
            }
	    case userupdated: {
                reportStore.putInt(key, 4);
                break;
            }
            default: {
                reportStore.putInt(key, 0);
            }

        }
       }
    
      
   return;
  }

  /** The same write as saveStatus, under the name LorvoViaManager calls. */
  public void updateStatus(String key, AppStatus status) {
    saveStatus(key, status);
  }

  /**
   * Here inProgress means setup failed, so nothing is sent. Send failures are caught and only
   * logged, never thrown to the caller.
   */
  public void logEvent(zzhe entry) {
    if (inProgress) {
      Log.w("BillingLogger", "Skipping logging since initialization failed.");
      return;
    }
    try {
      ((Transport)target).send(Event.ofData(entry));
      return;
    } catch (Throwable throwable) {
      Log.w("BillingLogger", "logging failed.");
    }
  }

   @Override
   public void onCloseMenu(MenuBuilder menu, boolean flag){
        // While this runs the flag is set, so any nested onCloseMenu call made during the dismiss
        // or the panel-closed notice returns at once.
        if(!this.inProgress) {
            this.inProgress = true;
            DialogClickListener listener = (DialogClickListener)(Object)this.target;
            listener.decorToolbar.toolbar.dismissPopupMenus();
            listener.windowCallback.onPanelClosed(108, menu);
            this.inProgress = false;
        }
        return;
    }

  @Override
  public void onComplete() {
    // After onNext has reported an HTTP error, inProgress is set and completion is no longer
    // forwarded.
    if(!this.inProgress) {
      ((Observer)this.target).onComplete();
    }
  }

  @Override
  public void onError(final Throwable t) {
    // Once an HTTP error has been delivered, any later error is wrapped, as its cause, in an
    // AssertionError and handed to handleUndeliverableError.
    if (!inProgress) {
      ((Observer)target).onError(t);
      return;
    }
    Throwable assertionError = new AssertionError(
        "This should never happen! Report as a bug with the full stacktrace.");
    assertionError.initCause(t);
    MpaNetworkUtils.handleUndeliverableError(assertionError);
  }

  @Override
  public void onNext(Object t) {
    // A successful response forwards only its body. Any other response becomes an HttpException
    // sent to onError, and the flag then blocks later onComplete and onError calls.
    Response response = (Response) t;
    if (response.isSuccessful()) {
      ((Observer)target).onNext(response.body());
      return;
    }
    inProgress = true;
    Throwable t2 = new HttpException(response);
    try {
      ((Observer)target).onError(t2);
    } catch (Throwable inner) {
      // If the downstream onError throws, rethrowFatal sees that throwable first, and then both
      // throwables go out together as a CompositeException.
      CommonUtils.rethrowFatal(inner);
      MpaNetworkUtils.handleUndeliverableError(new CompositeException(t2, inner));
    }
  }

  @Override
  public void onSubscribe(Disposable d) {
    ((Observer)target).onSubscribe(d);
  }

  @Override
  public void onFailure2(final Exception exception) {
    // Only the first failure reaches the DispatchWrapper; later ones return at once.
    if (inProgress) {
      return;
    }
    inProgress = true;
    ((DispatchWrapper)target).onFailure2(exception);
  }

  // Appends the index to the builder, comma-separated after the first one.
  public void onElement(Object element, int index) {
    boolean first = inProgress;
    StringBuilder builder = (StringBuilder)target;
    if (first) {
      inProgress = false;
    } else {
      builder.append(", ");
    }
    builder.append(index);
  }

   
    /**
     * Returns the raw flag, whose meaning depends on the role this instance plays.
     */
    public boolean isBusy() {
        return this.inProgress;
    }
  @Override
  public String toString(){
        switch (kind) {
            case 8:
                {
        return super.toString();
                } default:
                return super.toString();
            }
        }

}
