/*
 * Opens an InputStream for an image load, from a content URI when kind is 0 and from a raw app
 * resource for any other kind, and wraps it in a PipeStreamSource bound to the context's network
 * client. The ErrorCallback future and then the loader receive the same outcome: the source on
 * success, or the exception on failure.
 */
package app.layout.state;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.net.Uri;

import java.io.InputStream;

import app.net.frame.NetworkClient;
import app.util3.RequestData;

import com.pelsavio.mpa.feedback.PipeStreamSource;

import image.loader.ContextAwareLoader;
import image.loader.LoadResult;
import image.loader.LoaderContext;

import com.koushikdutta.async.future.SimpleFuture;

public final class StreamOpenTask implements Runnable {
   /**
    * 0 selects the content resolver path, and every other value reads a raw resource.
    */
   public final int kind;
   public final LoaderContext context;
   public final RequestData request;
   public final ErrorCallback callback;
   public final ContextAwareLoader result;

   public StreamOpenTask(LoaderContext context, RequestData request, ErrorCallback callback, ContextAwareLoader result, int kind) {
      this.kind = kind;
      this.context = context;
      this.request = request;
      this.callback = callback;
      this.result = result;
   }

   @Override
   public final void run() {
      switch(kind) {
         case 0: {
            ContextAwareLoader loader = result;
            SimpleFuture task = callback;
            LoaderContext ctx = context;

            try {
               ContentResolver contentResolver = ctx.context.getContentResolver();
               Uri uri = Uri.parse(request.uri.toString());
               // ContentResolver can return null here, and that is turned into the same failure as
               // a thrown exception.
               InputStream stream = contentResolver.openInputStream(uri);
               if (stream == null) {
                  throw new Exception("Unable to load content stream");
               }

               // available() is only an estimate, and it is reported as the result length rather
               // than the true stream size.
               int available = stream.available();
               PipeStreamSource source = new PipeStreamSource((NetworkClient)ctx.client.server, stream);
               task.setComplete(null, source);
               loader.onCompleted(null, new LoadResult(source, available, 2, null, null));
            } catch (Exception e) {
               task.setComplete(e, null);
               loader.onCompleted(e, null);
            }

            return;
         }
         default: {
            ContextAwareLoader loader = result;
            SimpleFuture task = callback;
            LoaderContext ctx = context;

            try {
               // ChildRowListener resolves the URI string into a Resources object and a resource
               // id. An unknown id makes openRawResource throw, and the catch below reports that
               // like any other failure.
               ResourceRef pair = ChildRowListener.resolve(ctx.context, request.uri.toString());
               InputStream stream = ((Resources)pair.resources).openRawResource(pair.resourceId);
               if (stream == null) {
                  throw new Exception("Unable to load content stream");
               }

               int available = stream.available();
               PipeStreamSource source = new PipeStreamSource((NetworkClient)ctx.client.server, stream);
               task.setComplete(null, source);
               loader.onCompleted(null, new LoadResult(source, available, 2, null, null));
            } catch (Exception e) {
               task.setComplete(e, null);
               loader.onCompleted(e, null);
            }
         }
      }
   }
}
