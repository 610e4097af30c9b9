/*
 * Creates the load operation for a request. In mode 0 it handles URIs whose scheme starts with
 * http by starting an HttpRequest on the context's client, and in every other mode it defers to
 * the base transformer.
 */
package app.layout.state;

import app.util3.HttpRequest;
import app.util3.RequestData;

import async.LoadOperation;

import app.extrascan.AllFeaturesListBinding;

import app.dispatch4.MultiRoleHandler;

import image.loader.ContextAwareLoader;
import image.loader.LoaderContext;

public final class HttpLoaderFactory extends BaseTransformer {
   public final int mode;

   public HttpLoaderFactory(int mode) {
      super();
      this.mode = mode;
   }

   @Override
   public LoadOperation transform(LoaderContext context, RequestData data, ContextAwareLoader operation) {
      switch(this.mode) {
         case 0:
            HttpRequest httpRequest = null;
            // A missing scheme, or one that does not start with http such as content or file,
            // makes mode 0 return null without contacting the client; https passes this check.
            if (data.uri.getScheme() == null || !data.uri.getScheme().startsWith("http")) {
               return httpRequest;
            }

            AllFeaturesListBinding client = context.client;
            // The operation is wrapped in a handler built with 1, which becomes the listener
            // passed to execute, and the new request is returned right after execute.
            MultiRoleHandler listener1 = new MultiRoleHandler(operation, 1);
            client.getClass();
            httpRequest = new HttpRequest();
            client.execute(data, 0, httpRequest, listener1);
            return httpRequest;
         default:
            return super.transform(context, data, operation);
      }
   }
}
