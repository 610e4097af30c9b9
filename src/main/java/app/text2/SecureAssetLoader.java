/*
 * Opens asset files and reports outcomes through a LoaderCallback on a given executor. The
 * constructor picks a key by SDK level. A compressed asset is reported through onCompressed
 * instead of an exception.
 */
package app.text2;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

public final class SecureAssetLoader {
   public final String fileName;
   public final File opaqueFile;
   public final byte[] versionKey;
   public final Executor executor;
   public final LoaderCallback callback;
   public byte[] buffer;
   public boolean processed;
   public ChildRowListener[] listeners;

   /**
    * The assets argument is not kept.
    */
   public SecureAssetLoader(AssetManager assets, Executor executor, LoaderCallback callback, String fileName, File opaqueFile) {
      this.processed = false;
      this.executor = executor;
      this.callback = callback;
      this.fileName = fileName;
      this.opaqueFile = opaqueFile;
      int sdk = Build.VERSION.SDK_INT;
      byte[] key;
      // SDK levels 24 to 34 map onto five keys (24–25, 26, 27, 28–30, 31–34); older or newer
      // levels leave versionKey null.
      if (24 <= sdk && sdk < 35) {
         switch(sdk) {
         case 24:
         case 25:
            key = PsiMode.keyApi24;
            break;
         case 26:
            key = PsiMode.keyApi26;
            break;
         case 27:
            key = PsiMode.keyApi27;
            break;
         case 28:
         case 29:
         case 30:
            key = PsiMode.keyApi28;
            break;
         case 31:
         case 32:
         case 33:
         case 34:
            key = PsiMode.keyApi31;
            break;
         default:
            key = null;
         }
      } else {
         key = null;
      }

      this.versionKey = key;
   }

   public final FileInputStream openAsset(AssetManager assets, String name) throws IOException {
      try {
         // openFd works only for assets stored uncompressed, so a compressed asset ends in
         // FileNotFoundException.
         return assets.openFd(name).createInputStream();
      } catch (FileNotFoundException e) {
         String message = e.getMessage();
         if (message != null && message.contains("compressed")) {
            this.callback.onCompressed();
         }
         // Any missing asset returns null; other IOExceptions still propagate.
         return null;
      }
   }

   public final void postResult(int status, Serializable data) {
      // The callback runs on the executor's thread, not the caller's.
      this.executor.execute(() -> this.callback.onResult(status, data));
   }
}
