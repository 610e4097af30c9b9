/*
 * Supplies the rows of the PhotoActivity list from a list of file paths. getView builds or
 * recycles a row through PhotoViewHolder, wires its overlay to ShowPhotoDialogListener, and asks
 * the activity's ImageLoader for the thumbnail, either posting a cached bitmap or queueing a load
 * task and waking the worker handler. It then reads the text stored with the photo to fill in a
 * source label and a date.
 */
package app.dialog;

import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import android.util.LruCache;
import app.callback.MultiTaskRunnable;
import debug.DebugLog;
import app.guard.SecurityHelper;
import app.guide.listener.DebouncedClickListener;
import app.util.AppUtils;
import app.messages.ImageHandler;
import app.messages.ImageLoader;
import app.messages.ImageRequest;

import com.pelsavio.tmmssuite.consumer.antitheft.snoop.ui.PhotoActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class PhotoListAdapter extends BaseAdapter
{

  public final ArrayList photoPaths;
  public final PhotoActivity activity;

  public PhotoListAdapter(final PhotoActivity _activity, final ArrayList _photoPaths)
  {
    this.activity = _activity;
    this.photoPaths = _photoPaths;
  }

  @Override
  public final int getCount()
  {
    // A null list counts as empty, though getItem and getView still index into it.
    return (this.photoPaths != null) ? this.photoPaths.size() : 0;
  }

  @Override
  public final Object getItem(final int n)
  {
    return this.photoPaths.get(n);
  }

  @Override
  public final long getItemId(final int n)
  {
    // The position doubles as the id, so ids shift when earlier paths are removed.
    return n;
  }

  @Override
  public final View getView(final int n, View inflate, final ViewGroup viewGroup)
  {
    final String path = (String) this.photoPaths.get(n);
    DebugLog.log("path:", path, "PhotoActivity");
    PhotoViewHolder photoViewHolder;
    String datePattern;
    String formattedDate;
    // A new row is inflated and its views looked up once; recycled rows get them back from the
    // tag, which is why the holder is stored there.
    if (inflate == null) {
      inflate = this.activity.getLayoutInflater().inflate(0x7f0d01db, (ViewGroup) null);
      photoViewHolder = new PhotoViewHolder();
      photoViewHolder.thumbnail = inflate.findViewById(0x7f0a03e6);
      photoViewHolder.overlay = inflate.findViewById(0x7f0a03e7);
      photoViewHolder.nameText = inflate.findViewById(0x7f0a0998);
      photoViewHolder.dateText = inflate.findViewById(0x7f0a0997);
      inflate.setTag(photoViewHolder);
    } else {
      photoViewHolder = (PhotoViewHolder) inflate.getTag();
    }
    // The listener is replaced on every call because a recycled row may now show a different path.
    photoViewHolder.overlay.setOnClickListener(new DebouncedClickListener(new ShowPhotoDialogListener(this, path)));
    // Resets the thumbnail first so a recycled row does not keep its previous image until the
    // request completes.
    photoViewHolder.thumbnail.setImageResource(0x7f0803ec);

    // a cached bitmap is posted to the UI handler, otherwise a load task is queued for the worker handler
    final ImageLoader imageLoader = this.activity.imageLoader;
    final ImageView thumbnail = photoViewHolder.thumbnail;
    thumbnail.setTag(path);
    // The UI handler is created on first use and kept on the loader for later rows.
    if (imageLoader.handler == null) {
      imageLoader.handler = new ImageHandler(0);
    }
    Bitmap bitmap = null;
    final LruCache memoryCache = imageLoader.memoryCache;
    if (memoryCache != null) {
      bitmap = (Bitmap) memoryCache.get(path);
    }
    if (bitmap != null) {
      final Message message = Message.obtain();
      final ImageRequest request = new ImageRequest();
      request.key = path;
      request.view = thumbnail;
      request.bitmap = bitmap;
      message.obj = request;
      imageLoader.handler.sendMessage(message);
    } else {
      // A load task is queued, then the worker handler is woken.
      imageLoader.pendingQueue.add(new MultiTaskRunnable(5, imageLoader, thumbnail, path));
      try {
        // If the worker handler diskCache does not exist yet, the UI thread blocks on loadPermits
        // until a permit is free; an interrupt is only printed and the message is still sent.
        if (imageLoader.diskCache == null) {
          imageLoader.loadPermits.acquire();
        }
      } catch (InterruptedException interruptedexception) {
        interruptedexception.printStackTrace();
      }
      imageLoader.diskCache.sendEmptyMessage(0);
    }

    try {
      // On an IOException the trace is printed and the row is returned without setting name or
      // date.
      final String photoInfo = PhotoActivity.readHiddenText(this.activity, path);

      if (!TextUtils.isEmpty(photoInfo)) {
        if (photoInfo.length() > 1) {
          // The last character is dropped before splitting on @: for abc@12345; split[0] is abc
          // and split[1] is 12345. Text of one character is skipped.
          final String[] split = photoInfo.substring(0, photoInfo.length() - 1).split("@");
          // Three fixed tags get their own labels; any other first field is passed to
          // AppUtils.getAppName and shown after a prefix string.
          if (!TextUtils.isEmpty(split[0]) && split[0].equals("LDP")) {
            photoViewHolder.nameText.setText(0x7f1200bf);
          } else if (!TextUtils.isEmpty(split[0])
              && split[0].equals("UniProtection")) {
            photoViewHolder.nameText.setText(0x7f1209fa);
          } else if (!TextUtils.isEmpty(split[0])
              && split[0].equals("SystemLock")) {
            photoViewHolder.nameText.setText(0x7f1208f8);
          } else {
            String strlabel = AppUtils.getAppName(split[0]);
            String label = this.activity.getResources().getString(0x7f1209fe) + " " + strlabel;

            photoViewHolder.nameText.setText(label);
          }
          datePattern = "yyyy/MM/dd HH:mm";
          if (!SecurityHelper.isCesspEnabled()) {
            // The second field is read as milliseconds since the epoch; when isCesspEnabled is
            // false the default locale pattern is used, otherwise the fixed pattern.
            formattedDate = new SimpleDateFormat().format(new Date(Long.parseLong(split[1])));
            photoViewHolder.dateText.setText(formattedDate);
          } else {
            formattedDate = new SimpleDateFormat(datePattern).format(new Date(Long.parseLong(split[1])));
            photoViewHolder.dateText.setText(formattedDate);
          }
          return inflate;
        }
      }
    } catch (IOException ioexception) {
      ioexception.printStackTrace();
    }
    return inflate;
  }
}
