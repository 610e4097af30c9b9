/*
 * Runs one of several deferred jobs chosen by kind, and each job reads the four untyped slots
 * first, second, third and fourth as different types. The jobs are: opening a local file as a
 * network request, storing a work item's progress in the database, closing a parent menu before
 * acting on a submenu item, removing a media browser subscription, starting a non-blocking socket
 * connect, reporting an HTTP timeout, or finishing an image load. The general constructor fits any
 * branch, while the typed constructors fix kind at 6, 5 or 0 and place their arguments in the
 * slots the matching branch casts. A slot of the wrong type shows up only as a ClassCastException
 * when run executes.
 */
package app.layout.state;

import work.WorkProgressUpdater;

import work.ActionConfig;

import futures.ResultFuture;

import android.os.IBinder;
import android.util.Log;

import androidx.appcompat.view.menu.n_2;
import androidx.media.MediaBrowserServiceCompat;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;
import androidx.work.r_2;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import app.background2.DeferredTask;
import app.net.frame.DataSocket;
import app.net.frame.NetworkClient;
import app.net.frame.NetworkRequest;
import app.net.frame.RequestQueue;
import app.net.frame.SocketConnector;
import app.util3.HttpRequest;
import app.util3.PendingRequest;
import app.util3.RequestData;

import async.CancelHandle;

import callbacks.ConnectListener;

import app.extrascan.AllFeaturesListBinding;
import app.extrascan.AuthorizationService;

import app.usage.db.DataFetcher;

import app.dispatch4.MultiRoleHandler;

import image.loader.ContextAwareLoader;
import image.loader.LoadResult;
import image.loader.LoaderContext;
import image.loader.ThreadHolder;

import ioutil.Closeables;

import media.ClientCallbacks;
import media.ClientConnection;

import model.ProgressRecord;
import model.WorkSpecRecord;

import util.ValuePair;

public final class BackgroundTask implements Runnable {
   /**
    * Selects the branch in run. Values 0 to 5 have their own case, and every other value falls to
    * the default branch, including the 6 set by the ThreadHolder constructor.
    */
   public final int kind;
   /**
    * These four slots have no fixed type, because each branch of run casts them to what it
    * expects, so the argument order must match the branch being built.
    */
   public final Object fourth;
   public final Object third;
   public final Object first;
   public final Object second;

   public BackgroundTask(Object second, Object third, Object first, Object fourth, int kind) {
      this.kind = kind;
      this.second = second;
      this.third = third;
      this.first = first;
      this.fourth = fourth;
   }

   /**
    * Builds a kind-6 task for the default branch, which checks holder for a live context and then
    * hands error or value to loader.
    */
   public BackgroundTask(ThreadHolder holder, ContextAwareLoader loader, Exception error, Object value) {
      this.kind = 6;
      this.fourth = holder;
      this.second = loader;
      this.third = error;
      this.first = value;
   }

   /**
    * Builds a kind-5 task that, when run, cancels the pending request and reports a
    * TimeoutException for httpRequest to handler.
    */
   public BackgroundTask(AllFeaturesListBinding client, PendingRequest request, HttpRequest httpRequest, RequestData data, MultiRoleHandler handler) {
      this.kind = 5;
      this.first = request;
      this.fourth = httpRequest;
      this.third = data;
      this.second = handler;
   }

   /**
    * Builds a kind-0 task that opens the file named by data's URI and reports it through callback
    * and loader.
    */
   public BackgroundTask(RequestData data, LoaderContext context, ResultCallback callback, ContextAwareLoader loader) {
      this.kind = 0;
      this.third = data;
      this.first = context;
      this.fourth = callback;
      this.second = loader;
   }

   @Override
   public final void run() {
      Object firstValue = this.first;
      Object secondValue = this.second;
      Object thirdValue = this.third;
      Object fourthValue = this.fourth;
      switch(this.kind) {
         case 0: {
            // File(URI) accepts only an absolute, hierarchical file: URI, so any other form throws
            // IllegalArgumentException here, before either callback is told anything.
            URI uri = URI.create(((RequestData)thirdValue).uri.toString());
            File file = new File(uri);
            NetworkClient client = (NetworkClient)((LoaderContext)firstValue).client.server;
            NetworkRequest fileLoadRequest = new NetworkRequest();
            fileLoadRequest.queue = new RequestQueue();
            // The DeferredTask is built with kind 6 around the new request, and it is posted to
            // the client only in the branch below.
            DeferredTask bTask = new DeferredTask(fileLoadRequest, 6);
            fileLoadRequest.client = client;
            fileLoadRequest.file = file;
            boolean threadIsCorrect;
            // On the client's affinity thread the request starts unpaused and the deferred task is
            // posted; on any other thread the request is marked paused and nothing is posted.
            if (client.affinityThread == Thread.currentThread()) {
               threadIsCorrect = true;
            } else {
               threadIsCorrect = false;
            }

            fileLoadRequest.paused = !threadIsCorrect;
            if (threadIsCorrect) {
               client.post(bTask);
            }

            ResultCallback listener = (ResultCallback)fourthValue;
            // The callback is completed with the request itself before the loader hears of the
            // result.
            listener.complete(null, fileLoadRequest, null);
            long length = (int)file.length();
            RequestData rData2 = (RequestData)thirdValue;
            // The loader receives the request, the file length and the original request data, with
            // no error.
            LoadResult loadResult = new LoadResult(fileLoadRequest, length, 2, null, rData2);
            ((ContextAwareLoader)secondValue).onCompleted(null, loadResult);
            break;
         }
         case 1: {
            ResultFuture future = (ResultFuture)fourthValue;
            UUID workId = (UUID)thirdValue;
            String uuidString = workId.toString();
            r_2 progress = r_2.d();
            String tag = WorkProgressUpdater.TAG;
            String s = String.valueOf(workId);
            androidx.work.j_2 data = (androidx.work.j_2)firstValue;
            progress.b(tag, "Updating progress for " + s + " (" + data + ")");
            WorkProgressUpdater outter = (WorkProgressUpdater)secondValue;
            WorkDatabase db = outter.database;
            // All database work below runs in one outer transaction on the updater's WorkDatabase.
            outter.database.beginTransaction();

            try {
               WorkSpecRecord workSpec = db.h().getWorkSpec(uuidString);
               // A missing work spec throws, and the catch below turns that into a failed future,
               // so the outer transaction ends without being marked successful.
               if (workSpec == null) {
                  throw new IllegalStateException("Calls to setProgressAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
               }

               // Progress is stored only while the spec's state is 2. Any other state is reported
               // and skipped, but the future still completes with null.
               if (workSpec.state == 2) {
                  ProgressRecord progressX = new ProgressRecord(uuidString, data);
                  AuthorizationService dao = db.g();
                  androidx.room.p_2 roomDb = (WorkDatabase_Impl)dao.database;
                  // The progress insert gets its own nested transaction on the DAO's Room
                  // database. It is ended in finally, so a failed insert still closes it before
                  // the exception reaches the outer catch.
                  roomDb.assertNotSuspendingTransaction();
                  roomDb.beginTransaction();

                  try {
                     ((DataFetcher)dao.insertAdapter).insert(progressX);
                     roomDb.setTransactionSuccessful();
                  } finally {
                     roomDb.endTransaction();
                  }
               } else {
                  r_2.d().j(tag, "Ignoring setProgressAsync(...). WorkSpec (" + uuidString + ") is not in a RUNNING state.");
               }

               // The outer transaction is marked successful only after the future is set, so an
               // error anywhere above leaves it unmarked and the endTransaction below rolls it
               // back.
               future.set(null);
               db.setTransactionSuccessful();
            } catch (Throwable error) {
               try {
                  r_2.d().c(WorkProgressUpdater.TAG, "Error updating Worker progress", error);
                  future.setException(error);
               } catch (Throwable inner) {
                  db.endTransaction();
                  throw inner;
               }
            }

            // Reached after success or after a handled error, so on every path that does not
            // rethrow exactly one endTransaction matches the beginTransaction above.
            db.endTransaction();
            break;
         }
         case 2: {
            androidx.appcompat.view.menu.g_2 parentMenu = (androidx.appcompat.view.menu.g_2)thirdValue;
            // The parent menu is closed only when one was given, and the helper's D field is true
            // only for the duration of that close call.
            if (parentMenu != null) {
               ActionConfig pmpvMore = (ActionConfig)secondValue;
               ((androidx.appcompat.view.menu.h_2)pmpvMore.menuHelper).D = true;
               parentMenu.b.close(false);
               ((androidx.appcompat.view.menu.h_2)pmpvMore.menuHelper).D = false;
            }

            androidx.appcompat.view.menu.p_2 menuItem = (androidx.appcompat.view.menu.p_2)firstValue;
            // The item action, with flag 4, is performed only for an enabled item that has a
            // submenu; any other item gets nothing beyond the optional close.
            if (menuItem.isEnabled() && menuItem.hasSubMenu()) {
               ((n_2)fourthValue).performItemAction(menuItem, 4);
            }
            break;
         }
         case 3: {
            IBinder binder = ((ClientCallbacks)thirdValue).callbacks.getBinder();
            // The connection is looked up by the client's callback binder, and an unregistered
            // binder only logs a warning.
            ClientConnection connection = (ClientConnection)((MediaBrowserServiceCompat)((MultiRoleHandler)secondValue).target).d.getOrDefault(binder, null);
            String id = (String)firstValue;
            if (connection == null) {
               Log.w("MBServiceCompat", "removeSubscription for callback that isn't registered id=" + id);
            } else {
               HashMap map = connection.subscriptions;
               IBinder binderx = (IBinder)fourthValue;
               boolean removed = false;
               // A null binder removes every callback for id at once. Otherwise only pairs whose
               // first element is that same binder, compared by identity, are removed, and the id
               // is dropped once its list is empty. For example, with pairs for binders A and B
               // under id and binderx B, only B's pair goes and the list keeps A.
               if (binderx == null) {
                  if (map.remove(id) != null) {
                     removed = true;
                  }
               } else {
                  List callbacks = (List)map.get(id);
                  if (callbacks != null) {
                     Iterator iterator = callbacks.iterator();

                     while(iterator.hasNext()) {
                        if (binderx == ((ValuePair)iterator.next()).first) {
                           iterator.remove();
                           removed = true;
                        }
                     }

                     if (callbacks.size() == 0) {
                        map.remove(id);
                     }
                  }
               }

               // A missing id and a binder with no matching pair both end here with a warning and
               // no other change.
               if (!removed) {
                  Log.w("MBServiceCompat", "removeSubscription called for " + id + " which is not subscribed");
               }
            }
            break;
         }
         case 4: {
            SocketConnector connector = (SocketConnector)thirdValue;
            // A connector that is already cancelled is left untouched: no channel is opened and
            // the listener is not stored.
            if (!connector.isCancelled()) {
               connector.connectListener = (ConnectListener)firstValue;
               SocketChannel channel = null;
               SelectionKey key = null;

               try {
                  channel = SocketChannel.open();
                  connector.channel = channel;
                  channel.configureBlocking(false);
                  // Interest set 8 is SelectionKey.OP_CONNECT, and the attached connector lets the
                  // selector loop find it when the connect finishes. Because the channel is
                  // non-blocking, connect usually returns before the connection is established.
                  key = channel.register(((NetworkClient)secondValue).selectorHolder.selector, 8);
                  key.attach(connector);
                  channel.connect((InetSocketAddress)fourthValue);
               } catch (Throwable t) {
                  if (key != null) {
                     key.cancel();
                  }

                  Closeables.closeQuietly(channel);
                  connector.complete(new RuntimeException(t), null, null);
               }
            }
            break;
         }
         case 5: {
            PendingRequest requestTask = (PendingRequest)firstValue;
            CancelHandle cancelHandle = requestTask.cancelHandle;
            // The socket is closed only when a cancel handle exists. A request without a handle
            // keeps its socket and is simply reported as timed out.
            if (cancelHandle != null) {
               cancelHandle.cancel();
               DataSocket socket = requestTask.socket;
               if (socket != null) {
                  socket.close();
               }
            }

            TimeoutException timeout = new TimeoutException();
            HttpRequest httpRequest = (HttpRequest)fourthValue;
            MultiRoleHandler RBuffer = (MultiRoleHandler)secondValue;
            // The timeout is always reported, whether or not anything was cancelled.
            AllFeaturesListBinding.reportError(httpRequest, timeout, null, (RequestData)thirdValue, RBuffer);
            break;
         }
         default: {
            // A non-null result from isAlive cancels the load with true instead of delivering
            // anything to the loader.
            String alive = ((ThreadHolder)fourthValue).contextReference.isAlive();
            ContextAwareLoader loader = (ContextAwareLoader)secondValue;
            if (alive != null) {
               RequestData request = loader.request;
               "context has died: ".concat(alive);
               request.getClass();
               loader.cancelLoad(true);
            } else {
               // An error takes precedence, so the value in first is delivered only when no error
               // was passed.
               Exception error = (Exception)thirdValue;
               if (error != null) {
                  loader.complete(error, null, null);
               } else {
                  loader.complete(null, firstValue, null);
               }
            }
         }
      }

   }
}
