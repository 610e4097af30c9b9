/*
 * Runs one of five dispatched jobs selected by kind, casting owner and four untyped slots
 * differently in each branch. The jobs are: opening an app asset as a stream for an image load,
 * moving a work item to the foreground, adding a media browser subscription, answering a custom
 * media action, or building and registering broadcast receivers for a service. Each branch reads
 * only its own slots and returns, and the last branch also stores its receiver list on the owner's
 * service. Slot types are checked only by the casts in run, so the constructor arguments must be
 * laid out for the chosen kind.
 */
package app.layout.state;

import work.WorkForegroundUpdater;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.os.ResultReceiver;
import android.util.Log;

import androidx.fragment.app.v0_2;
import androidx.media.MediaBrowserServiceCompat;

import app.net.frame.NetworkClient;
import app.util3.RequestData;

import bridge.Bridge;

import com.pelsavio.android.base.util.PackageListReceiver;
import com.pelsavio.mpa.feedback.PipeStreamSource;
import com.pelsavio.tmmssuite.consumer.MainService;

import app.hub2.DeviceUtils;

import foreground.ForegroundIntents;

import futures.CancelledMarker;
import futures.ResultFuture;

import app.dispatch4.MultiRoleHandler;

import image.loader.ContextAwareLoader;
import image.loader.LoadResult;
import image.loader.LoaderContext;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import app.log.Logger2;

import media.ClientCallbacks;
import media.ClientConnection;

import receivers.PsiMode;
import receivers.ReceiverInfo;
import app.util3.TypefaceCompatUtil;

import service.ServiceHolder;

import app.compat2.CheckerAdapter;

import strings.StringUtils2;

import util.ValuePair;

import com.koushikdutta.async.future.SimpleFuture;

public final class DispatchTask implements Runnable {
   /**
    * Values 0 to 3 select their own case, and every other value runs the receiver-registration
    * branch.
    */
   public final int kind;
   /**
    * run reads owner and the four slots through casts whose target types depend on kind.
    */
   public final Object owner;
   public final Object first;
   public final Object second;
   public final Object third;
   public final Object fourth;

   public DispatchTask(Object owner, Object first, Object second, Object third, Object fourth, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.first = first;
      this.second = second;
      this.third = third;
      this.fourth = fourth;
   }

   @Override
   public final void run() {
      switch(this.kind) {
         case 0: {
            ContextAwareLoader callback = (ContextAwareLoader)this.fourth;
            SimpleFuture task = (ErrorCallback)this.third;
            LoaderContext ctx = (LoaderContext)this.first;

            try {
               ChildRowListener resolver = (ChildRowListener)this.owner;
               Context context = ctx.context;
               String path = ((RequestData)this.second).uri.toString();
               resolver.getClass();
               InputStream stream = context.getAssets().open(Uri.parse(path).getPath().replaceFirst("^/android_asset/", ""));
               if (stream == null) {
                  throw new Exception("Unable to load content stream");
               }

               // available() is only an estimate of the readable bytes, and it is what the
               // LoadResult reports as the length.
               int available = stream.available();
               PipeStreamSource source = new PipeStreamSource((NetworkClient)ctx.client.server, stream);
               // The future is completed before the loader, on both the success and the error
               // path, and both receive the same outcome.
               task.setComplete(null, source);
               callback.onCompleted(null, new LoadResult(source, available, 2, null, null));
            } catch (Exception e) {
               task.setComplete(e, null);
               callback.onCompleted(e, null);
            }

            return;
         }
         case 1:
            try {
               // A future that is already cancelled skips straight to set(null), so no state is
               // read and no service is started.
               if (!(((ResultFuture)this.first).value instanceof CancelledMarker)) {
                  String s = ((UUID)this.second).toString();
                  int state = ((WorkForegroundUpdater)this.owner).workSpecDao.getState(s);
                  // State 0, or any state for which v0_2.d returns true, is rejected with an
                  // IllegalStateException that the catch below puts on the future.
                  if (state == 0 || v0_2.d(state)) {
                     throw new IllegalStateException("Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
                  }

                  ((WorkForegroundUpdater)this.owner).foregroundProcessor.startForeground(s, (androidx.work.k_2)this.third);
                  // After the processor call, a notify intent built for the same id and value is
                  // sent to a service through the given context.
                  Intent intent = ForegroundIntents.createNotifyIntent((Context)this.fourth, s, (androidx.work.k_2)this.third);
                  ((Context)this.fourth).startService(intent);
               }

               ((ResultFuture)this.first).set(null);
            } catch (Throwable t) {
               ((ResultFuture)this.first).setException(t);
            }

            return;
         case 2: {
            IBinder binder = ((ClientCallbacks)this.first).callbacks.getBinder();
            MultiRoleHandler handler = (MultiRoleHandler)this.owner;
            // Subscriptions are tracked per connection and keyed by id, and an unregistered
            // callback binder only gets a warning.
            ClientConnection connection = (ClientConnection)((MediaBrowserServiceCompat)handler.target).d.getOrDefault(binder, null);
            String id = (String)this.second;
            if (connection == null) {
               Log.w("MBServiceCompat", "addSubscription for callback that isn't registered id=" + id);
            } else {
               MediaBrowserServiceCompat service = (MediaBrowserServiceCompat)handler.target;
               HashMap map = connection.subscriptions;
               List list = (List)map.get(id);
               // A new list is created when id has none, but it is stored in the map only when a
               // new pair is appended below.
               if (list == null) {
                  list = new ArrayList();
               }

               Iterator iterator = list.iterator();

               IBinder binder1;
               Bundle options;
               ValuePair item;
               // Scans the id's pairs for one with the same binder, compared by identity, and with
               // options that DeviceUtils.isSamePage treats as the same. A match ends the loop, so
               // the subscription is not added twice, and the new pair is appended and the list
               // stored under id only when the scan runs out.
               do {
                  boolean hasNext = iterator.hasNext();
                  binder1 = (IBinder)this.third;
                  options = (Bundle)this.fourth;
                  if (!hasNext) {
                     list.add(new ValuePair(binder1, options));
                     map.put(id, list);
                     if (options == null) {
                        service.b();
                     } else {
                        service.b();
                     }

                     throw new IllegalStateException(StringUtils2.join(new StringBuilder("onLoadChildren must call detach() or sendResult() before returning for package="), connection.packageName, " id=", id));
                  }

                  item = (ValuePair)iterator.next();
               } while(binder1 != item.first || !DeviceUtils.isSamePage(options, (Bundle)item.second));
            }

            return;
         }
         case 3: {
            IBinder binderx = ((ClientCallbacks)this.first).callbacks.getBinder();
            // A registered callback gets result code -1 with no bundle, while an unregistered one
            // only logs the action and extras.
            if ((ClientConnection)((MediaBrowserServiceCompat)((MultiRoleHandler)this.owner).target).d.getOrDefault(binderx, null) == null) {
               Log.w("MBServiceCompat", "sendCustomAction for callback that isn't registered action=" + (String)this.second + ", extras=" + (Bundle)this.third);
            } else {
               ((ResultReceiver)this.fourth).send(-1, null);
            }

            return;
         }
         default: {
            // Each receiver description in first becomes one merged IntentFilter and one instance
            // created by class name, which is registered when allowed. Registered instances are
            // appended to the list in fourth.
            Iterator it = ((ArrayList)this.first).iterator();
            ArrayList registeredReceivers = (ArrayList)this.fourth;
            CheckerAdapter setup = (CheckerAdapter)this.owner;

            while(it.hasNext()) {
               ReceiverInfo ri = (ReceiverInfo)it.next();
               IntentFilter newIntentFilter = new IntentFilter();

               // Every filter of the receiver is folded into one IntentFilter. Actions the PsiMode
               // excludes are dropped, and categories, schemes, authorities, paths and
               // scheme-specific parts are all copied. setPriority runs once per filter, so the
               // last filter's priority is the one kept.
               for (IntentFilter filter : (List<IntentFilter>)ri.filters) {
                  int j;
                  for(j = 0; j < filter.countActions(); ++j) {
                     if (!((PsiMode)this.second).isExcludedAction(filter.getAction(j))) {
                        newIntentFilter.addAction(filter.getAction(j));
                     }
                  }

                  for(j = 0; j < filter.countCategories(); ++j) {
                     newIntentFilter.addCategory(filter.getCategory(j));
                  }

                  for(j = 0; j < filter.countDataSchemes(); ++j) {
                     newIntentFilter.addDataScheme(filter.getDataScheme(j));
                  }

                  for(j = 0; j < filter.countDataAuthorities(); ++j) {
                     // The port is passed as a string because addDataAuthority takes it that way.
                     newIntentFilter.addDataAuthority(filter.getDataAuthority(j).getHost(), "" + filter.getDataAuthority(j).getPort());
                  }

                  for(j = 0; j < filter.countDataPaths(); ++j) {
                     newIntentFilter.addDataPath(filter.getDataPath(j).getPath(), filter.getDataPath(j).getType());
                  }

                  for(j = 0; j < filter.countDataSchemeSpecificParts(); ++j) {
                     newIntentFilter.addDataSchemeSpecificPart(filter.getDataSchemeSpecificPart(j).getPath(), filter.getDataSchemeSpecificPart(j).getType());
                  }

                  newIntentFilter.setPriority(filter.getPriority());
               }

               BroadcastReceiver receiver = null;

               Class receiverClazz = null;
               // A class that cannot be found, or cannot be instantiated through an accessible
               // no-argument constructor, is skipped silently and leaves receiver null.
               try {
                  receiverClazz = Class.forName(ri.info.name);
               } catch (ClassNotFoundException ignored) {
               }

               if (receiverClazz != null) {
                  try {
                     receiver = (BroadcastReceiver)receiverClazz.newInstance();
                  } catch (ReflectiveOperationException ignored) {
                  }
               }

               if (receiver != null) {
                  Class receiverClass = receiver.getClass();
                  // PackageListReceiver instances are never registered by this loop.
                  if (PackageListReceiver.class != receiverClass) {
                     ActivityInfo info = ri.info;
                     Bridge bridge = (Bridge)this.third;
                     Context context = (Application)setup.application;
                     bridge.getClass();
                     boolean psiModeAndFilterChecked = TypefaceCompatUtil.getInstance().isEnabled(info);
                     boolean isListed = false;
                     // Registration needs both a true isEnabled result for the receiver's info and
                     // at least one surviving action, so a receiver whose actions were all
                     // excluded stays unregistered. From API 33, registration goes through a
                     // different call than registerReceiver.
                     if (psiModeAndFilterChecked && newIntentFilter.countActions() != 0) {
                        if (Build.VERSION.SDK_INT >= 33) {
                           com.google.android.exoplayer2.a_2.t(context, receiver, newIntentFilter);
                        } else {
                           context.registerReceiver(receiver, newIntentFilter);
                        }

                        isListed = true;
                     }

                     if (isListed) {
                        registeredReceivers.add(receiver);
                     }
                  }
               }
            }

            ((MainService)((ServiceHolder)setup.serviceHolder).service).registeredReceivers = registeredReceivers;
            // The service now holds this same list, and the logged count is the list's whole size,
            // including any entries it already held.
            Logger2.log("MainService", "register receivers success: count = " + registeredReceivers.size());
            return;
         }
      }
   }
}
