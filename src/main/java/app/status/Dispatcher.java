package app.status;

import app.workers.ApiResponse2;
import app.workers.EnumSetCreator;

import bridge.Bridge;

import app.receiver.DispatchWrapper;

import text.DirectionAlgorithm;
import text.DirectionHeuristics;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

import app.content.ContentInfoWrapper;

import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transport;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzhe;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.e_2;
import com.tencent.mmkv.MMKV;

import uninstall.DialogClickListener;

import stream.ResultObserver;

import io.reactivex.exceptions.CompositeException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;

import resource.RecyclableResource;
import resource.RecycleCallback;

import sequence.Element;
import sequence.ElementIndexCallback;

import app.util.SimUtils;

import retrofit2.adapter.rxjava2.HttpException;

import app.callback2.FailureCallback;
import app.report.ReportStateStore;
import app.browserhistory.MpaNetworkUtils;
import common.CommonUtils;
import app.reflect.TypeToken;
import notice.NoticeInfo;
import disposable.Collection2;
import app.cache.BoundedCache;
import factory.HashedContainerFactory;
import creator.OrderedContainerFactory;
import mapping.TypeBoundFactory;
import unsafe.UnsafeObjectFactory;

// Multi-purpose holder: "kind" selects which role "target" and "inProgress" play.
public final class Dispatcher implements ResultObserver, FailureCallback, MenuPresenter.Callback, ElementIndexCallback {
  /**
   * Created lazily by getInstance with kind 0, so it takes the HashMap branch of the int
   * constructor.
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
   * 5 leaves target null. 6 makes target a main-looper Handler for runOrPost. Every other value
   * builds the status map used by saveStatus.
   */
  public Dispatcher(int i) {
    kind = i;

    switch (i) {
      default:
        HashMap<String, Object> hashmap = new HashMap<String, Object>();
        this.target = (Object)hashmap;
        // filled but not kept
        Object hashmap2 = new HashMap<String, Object>();
        // getClass() on the result throws NullPointerException if getInstance returns null.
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
        // This flag is the switch for saveStatus. A missing key gives false, and then nothing is
        // saved.
        this.inProgress = reportStore.getBoolean("trigger_fun" + "_value", false);
        break;
      case 5:
        break;
      case 6:
        this.target = new Handler(Looper.getMainLooper(), new RecycleCallback());
        return;
    }
  }

 
 /**
  * Synchronized so that concurrent first calls create only one instance.
  */
 public static synchronized Dispatcher getInstance(){
        if(instance==null){
            instance=new Dispatcher(0);
        }
        return instance;
    }


  // Recycles right away unless already recycling or forced to the next frame; then posts it to the handler.
  public synchronized void runOrPost(RecyclableResource resource, boolean flag) {
    if (!this.inProgress && !flag) {
      // The flag is held during recycle, so a recycle that calls back in here is posted instead of
      // recursing. The else branch needs a Handler target (kind 6).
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
   * Kind 3, for createConstructor: the map holds registered types, and the flag allows the Unsafe
   * fallback.
   */
  public Dispatcher(Map map, boolean flag){
        super();
        this.kind = 3;
        this.target = (Object)map;
        this.inProgress = flag;
        return;
    }

  /**
   * Kind 2, for isLtr: the flag becomes the answer when no strong character is found.
   */
  public Dispatcher(DirectionAlgorithm algorithm, boolean b) {
        this(algorithm, 2);
        this.inProgress = b;
  }

  /**
   * Starts with the flag true so onElement writes no separator before the first index.
   */
  public Dispatcher(StringBuilder builder) {
        this.kind = 8;
        this.target = builder;
        this.inProgress = true;
  }

      /**
       * Writes nothing unless the flag read from "trigger_fun_value" was true. target must be the
       * HashMap from the int constructor.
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
            // Not reached for a non-null status. A null status is put in the map first, and then
            // the switch throws NullPointerException.
            default: {
                reportStore.putInt(key, 0);
            }

        }
       }
    
      
   return;
  }

  public void logEvent(zzhe entry) {
    // Here the flag marks a failed initialization, so events are dropped rather than sent.
    if (inProgress) {
      zzb.zzk("BillingLogger", "Skipping logging since initialization failed.");
      return;
    }
    try {
      ((Transport)target).send(Event.ofData(entry));
      return;
    } catch (Throwable throwable) {
      zzb.zzk("BillingLogger", "logging failed.");
    }
  }

   @Override
   public void onCloseMenu(MenuBuilder menu, boolean flag){
        // The guard stops a close that is triggered while popups are dismissed from running this
        // block again.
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
    // Suppressed once onNext has already reported an HTTP error.
    if(!this.inProgress) {
      ((ResultObserver)this.target).onComplete();
    }
  }

  @Override
  public void onError(final Throwable t) {
    // An error after a terminal event cannot go downstream. It is passed on as an AssertionError
    // that keeps t as its cause.
    if (!inProgress) {
      ((ResultObserver)target).onError(t);
      return;
    }
    Throwable assertionError = new AssertionError(
        "This should never happen! Report as a bug with the full stacktrace.");
    assertionError.initCause(t);
    MpaNetworkUtils.handleUndeliverableError(assertionError);
  }

  @Override
  public void onNext(Object t) {
    ApiResponse2 response = (ApiResponse2) t;
    if (response.raw.isSuccessful()) {
      ((ResultObserver)target).onNext(response.body);
      return;
    }
    // The flag is set before delivering the error, so a later upstream onComplete or onError is
    // not passed on as a second terminal event.
    inProgress = true;
    Throwable t2 = new HttpException(response);
    try {
      ((ResultObserver)target).onError(t2);
    } catch (Throwable inner) {
      // Fatal throwables are rethrown first; any other is combined with the HTTP error.
      CommonUtils.rethrowFatal(inner);
      MpaNetworkUtils.handleUndeliverableError(new CompositeException(t2, inner));
    }
  }

  @Override
  public void onSubscribe(Collection2 d) {
    ((ResultObserver)target).onSubscribe(d);
  }

  @Override
  public void onFailure2(final Exception exception) {
    // Only the first failure is forwarded; later ones are ignored.
    if (inProgress) {
      return;
    }
    inProgress = true;
    ((DispatchWrapper)target).onFailure2(exception);
  }

  // Appends the index to the builder, comma-separated after the first one.
  @Override
  public void onElement(Element element, int index) {
    // Indices 3, 5 and 9 produce "3, 5, 9".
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
   * Order: a registered full or raw type throws; then the no-argument constructor; then the
   * container defaults; then Unsafe or an error constructor.
   */
  public ObjectConstructor createConstructor(TypeToken typeToken) {
    Map map = (Map)target;
    Type type = typeToken.type;
    if(map.get((Object)type) != null) {
            throw new ClassCastException();
        }
        Class rawType = typeToken.rawType;
        if(map.get((Object)rawType) != null) {
            throw new ClassCastException();
        }
        // Abstract classes cannot be instantiated, so the constructor lookup is skipped.
        boolean flag = Modifier.isAbstract(rawType.getModifiers());
        ObjectConstructor defaultConstructor = null;
     if(!flag) {
            Constructor constructor;
            try {
                constructor = rawType.getDeclaredConstructor();
            }
            catch(NoSuchMethodException noSuchMethodException) {
                constructor = null;
            }
	if(constructor != null) {
                String s = null;
                try {
                    // A failure here is kept as a message inside the returned constructor rather
                    // than thrown now.
                    constructor.setAccessible(true);
                }
                catch(Exception exception) {
                    StringBuilder messageBuilder = new StringBuilder("Failed making constructor '");
                    StringBuilder stringBuilder = new StringBuilder(constructor.getDeclaringClass().getName());
                    stringBuilder.append('#');
                    stringBuilder.append(constructor.getDeclaringClass().getSimpleName());
                    stringBuilder.append('(');
                    Class[] parameterTypes = constructor.getParameterTypes();
                    for(int i = 0; i < parameterTypes.length; i++) {
                        if(i > 0) {
                            stringBuilder.append(", ");
                        }
                        stringBuilder.append(parameterTypes[i].getSimpleName());
                    }
                    stringBuilder.append(')');
                    s = messageBuilder.append(stringBuilder.toString())
                        .append("' accessible; either change its visibility or write a custom InstanceCreator or TypeAdapter for its declaring type: ")
                        .append(exception.getMessage()).toString();
                }
                if(s != null) {
                    defaultConstructor = new e_2(s);
                }
                else {
                    defaultConstructor = new ContentInfoWrapper(constructor, 6);
                }
            }
        }
	if(defaultConstructor != null) {
        return defaultConstructor;
    }
        ObjectConstructor containerConstructor = null;
        // Narrower interfaces are tested first (SortedSet and EnumSet before Set,
        // ConcurrentNavigableMap before ConcurrentMap), because the broader check would also match
        // them.
        if(Collection.class.isAssignableFrom(rawType)) {
            if(SortedSet.class.isAssignableFrom(rawType)) {
                containerConstructor = new BoundedCache(14);
            }
            else if(EnumSet.class.isAssignableFrom(rawType)) {
                containerConstructor = new EnumSetCreator(type);
            }
            else if(Set.class.isAssignableFrom(rawType)) {
                containerConstructor = new HashedContainerFactory(14);
            }
            else if(Queue.class.isAssignableFrom(rawType)) {
                containerConstructor = new OrderedContainerFactory(14);
            }
            else {
                containerConstructor = new SimUtils(14);
            }
        }
        else if(Map.class.isAssignableFrom(rawType)) {
            // Identity test, so subclasses of EnumMap fall through to the checks below.
            if(rawType == EnumMap.class) {
                containerConstructor = new TypeBoundFactory(type, 6);
            }
            else if(ConcurrentNavigableMap.class.isAssignableFrom(rawType)) {
                containerConstructor = new BoundedCache(13);
            }
            else if(ConcurrentMap.class.isAssignableFrom(rawType)) {
                containerConstructor = new HashedContainerFactory(13);
            }
            else if(SortedMap.class.isAssignableFrom(rawType)) {
                containerConstructor = new OrderedContainerFactory(13);
            }
            else {
                // maps with non-String keys get a different map type
                if(type instanceof ParameterizedType) {
                    Type keyType = ((ParameterizedType)type).getActualTypeArguments()[0];
                    keyType.getClass();
                    Type canonicalKeyType = $Gson$Types.canonicalize(keyType);
                    Class keyRawType = $Gson$Types.getRawType(canonicalKeyType);
                    canonicalKeyType.hashCode();
                    if(!String.class.isAssignableFrom(keyRawType)) {
                        containerConstructor = new SimUtils(13);
                    }else {
                        containerConstructor = new Bridge();
                    }
                }
                else {
                    containerConstructor = new Bridge();
                }
            }
        }
        if(containerConstructor != null) {
            return containerConstructor;
        }
        ObjectConstructor fallbackConstructor;
        // The flag decides whether Unsafe may be used. Without it, the returned constructor only
        // carries this message.
        if(!this.inProgress) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("Unable to create instance of ");
            stringBuilder2.append(rawType);
            stringBuilder2.append("; usage of JDK Unsafe is disabled. Registering an InstanceCreator or a TypeAdapter for this type, adding a no-args constructor, or enabling usage of JDK Unsafe may fix this problem.");
            fallbackConstructor = new NoticeInfo(stringBuilder2.toString(), 1);
        }
        else {
            fallbackConstructor = new UnsafeObjectFactory(rawType);
        }
        return fallbackConstructor;
    }

  // Scans the first "index" characters for the first strong direction; falls back to isBusy() when none is found.
  public boolean isLtr(int index, CharSequence charSequence) {
        // index may equal the length. A negative index, or one past the end, throws.
        if (charSequence == null || index < 0 || charSequence.length() - index < 0) {
            throw new IllegalArgumentException();
        }
        if (((DirectionAlgorithm) target) == null) {
            return isBusy();
        }
        int firstIteration = 2;
        // Stops at the first strong character: directionality 0, 14 and 15 set 1; 1, 2, 16 and 17
        // set 0. Weak and neutral characters keep scanning.
        for (int i = 0; i < index && firstIteration == 2; i++) {
            byte directionality = Character.getDirectionality(charSequence.charAt(i));
            Dispatcher heuristic = DirectionHeuristics.heuristic;
    switch (directionality) {                    case 0: 
               firstIteration = 1;
               break;
             case 1: 
            case 2:
                    firstIteration = 0;
                    break;
            case 14: 
            case 15: 
                    firstIteration = 1;
                    break;
            case 16:
            case 17:
                 firstIteration = 0;
                    break;

            default:
                    firstIteration = 2;
        }
            }
        // Returns true for right-to-left and false for left-to-right. For "12 abc" with index 6,
        // the digits and space are skipped and 'a' gives false.
        if (firstIteration != 0) {
            return (firstIteration != 1) ? isBusy() : false;
        }
        return true;
        
    }

   
    public boolean isBusy() {
        return this.inProgress;
    }
  @Override
  public String toString(){
        // Only kind 3 prints its map; every other kind uses Object.toString.
        switch (kind) {
            case 8:
                {
        return super.toString();
                } case 3:{
            Map map = (Map)((Map)this.target);
            return map.toString();
                }default:
                return super.toString();
            }
        }

}
