/*
 * Keeps one lazily built, shared set of ARGB_8888 bitmaps: each is one column of a width split
 * into 7, 14 or 30 equal parts. There are two bitmap lists for each split, each paired with a list
 * of Canvas objects drawing into them, plus a NinePatch decoded from a drawable. Every
 * synchronized getter calls initBuffers when its own list is null. initBuffers builds the whole
 * set only when all fields are null. release recycles the bitmaps and nulls the fields, so the
 * next getter call rebuilds the set. Getters return the live lists, so bitmaps taken before a
 * release are recycled by it.
 */
package report2;

import app.log.AppGlobals;
import app.log.Logger2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;

import java.util.ArrayList;

import app.util.AppUtils;

public final class BitmapCacheManager {
  /**
   * Created once under the class lock in getInstance.
   */
  public static BitmapCacheManager instance;

  /**
   * Fields typed Object hold an ArrayList of Bitmap (bitmap prefix) or of Canvas (canvas prefix)
   * once initBuffers runs. The number in the name is both the list length and the column count.
   */
  public Object bitmap7B;

  public Object bitmap7A;

  public Object canvas14B;

  public Object canvas14A;

  public Object bitmap14B;

  public Object bitmap14A;

  public Object canvas30A;

  public Object canvas30B;

  public Object bitmap30A;

  public Object bitmap30B;

  /**
   * Decoded source bitmap behind ninePatch; release recycles it.
   */
  public Object ninePatchSource;

  /**
   * Built from the chunk of ninePatchSource with no padding rectangle.
   */
  public Object ninePatch;

  /**
   * Context captured in getInstance and used by initBuffers for width and resources.
   */
  public Object context;

  public Object canvas7B;

  public Object canvas7A;

  public static BitmapCacheManager getInstance() {
    if (BitmapCacheManager.instance == null) {
      synchronized (BitmapCacheManager.class) {
        if (BitmapCacheManager.instance == null) {
          BitmapCacheManager manager = new BitmapCacheManager();
          // Read from AppGlobals only once; later changes to appContext do not reach this
          // instance.
          manager.context = AppGlobals.appContext;

          BitmapCacheManager.instance = manager;
        }
      }
    }

    return BitmapCacheManager.instance;
  }

  /**
   * Undoes initBuffers: recycles each live bitmap, empties every list, then nulls all fourteen
   * fields. Any exception is printed, logged and swallowed rather than thrown to the caller.
   */
  public synchronized void release() {
    try {
      // The NinePatch is dropped before the bitmap it wraps is recycled.
      this.ninePatch = null;
      Bitmap source = (Bitmap) this.ninePatchSource;
      if (source != null && !source.isRecycled()) {
        ((Bitmap) this.ninePatchSource).recycle();
      }

      this.ninePatchSource = null;

      ArrayList bitmaps7A = (ArrayList) this.bitmap7A;
      if (bitmaps7A != null) {
        // Null entries and already recycled bitmaps are skipped, and lists already nulled are
        // skipped too, so a second release does nothing.
        for (Bitmap bitmap : (ArrayList<Bitmap>) bitmaps7A) {
          if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
          }
        }
        ((ArrayList) this.bitmap7A).clear();
      }

      ArrayList bitmaps7B = (ArrayList) this.bitmap7B;
      if (bitmaps7B != null) {
        for (Bitmap bitmap : (ArrayList<Bitmap>) bitmaps7B) {
          if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
          }
        }
        ((ArrayList) this.bitmap7B).clear();
      }

      ArrayList bitmaps14A = (ArrayList) this.bitmap14A;
      if (bitmaps14A != null) {
        for (Bitmap bitmap : (ArrayList<Bitmap>) bitmaps14A) {
          if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
          }
        }
        ((ArrayList) this.bitmap14A).clear();
      }

      ArrayList bitmaps14B = (ArrayList) this.bitmap14B;
      if (bitmaps14B != null) {
        for (Bitmap bitmap : (ArrayList<Bitmap>) bitmaps14B) {
          if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
          }
        }
        ((ArrayList) this.bitmap14B).clear();
      }

      ArrayList bitmaps30B = (ArrayList) this.bitmap30B;
      if (bitmaps30B != null) {
        for (Bitmap bitmap : (ArrayList<Bitmap>) bitmaps30B) {
          if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
          }
        }
        ((ArrayList) this.bitmap30B).clear();
      }

      ArrayList bitmaps30A = (ArrayList) this.bitmap30A;
      if (bitmaps30A != null) {
        for (Bitmap bitmap : (ArrayList<Bitmap>) bitmaps30A) {
          if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
          }
        }
        ((ArrayList) this.bitmap30A).clear();
      }

      // Canvas lists are only emptied; the bitmaps they drew into were recycled above.
      ArrayList canvases7A = (ArrayList) this.canvas7A;
      if (canvases7A != null) {
        canvases7A.clear();
      }

      ArrayList canvases14A = (ArrayList) this.canvas14A;
      if (canvases14A != null) {
        canvases14A.clear();
      }

      ArrayList canvases30B = (ArrayList) this.canvas30B;
      if (canvases30B != null) {
        canvases30B.clear();
      }

      ArrayList canvases7B = (ArrayList) this.canvas7B;
      if (canvases7B != null) {
        canvases7B.clear();
      }

      ArrayList canvases14B = (ArrayList) this.canvas14B;
      if (canvases14B != null) {
        canvases14B.clear();
      }

      ArrayList canvases30A = (ArrayList) this.canvas30A;
      if (canvases30A != null) {
        canvases30A.clear();
      }

      // Nulling every field restores the all-null state that initBuffers requires before it builds
      // again.
      this.canvas7B = null;
      this.canvas7A = null;
      this.bitmap7B = null;
      this.bitmap7A = null;
      this.canvas14B = null;
      this.canvas14A = null;
      this.bitmap14B = null;
      this.bitmap14A = null;
      this.canvas30A = null;
      this.canvas30B = null;
      this.bitmap30A = null;
      this.bitmap30B = null;
    } catch (Exception e) {
      e.printStackTrace();
      Logger2.log("BitmapCacheManager", "destroy cache failed");
    }
  }

  /**
   * When its list is null, each getter has initBuffers build the whole set rather than just that
   * list. It then returns the cached list itself, so changes made by the caller alter the cache.
   */
  public synchronized ArrayList getBitmap14B() {
    if ((ArrayList) this.bitmap14B == null) {
      this.initBuffers();
    }

    return (ArrayList) this.bitmap14B;
  }

  public synchronized ArrayList getBitmap30A() {
    if ((ArrayList) this.bitmap30A == null) {
      this.initBuffers();
    }

    return (ArrayList) this.bitmap30A;
  }

  public synchronized ArrayList getBitmap7B() {
    if ((ArrayList) this.bitmap7B == null) {
      this.initBuffers();
    }

    return (ArrayList) this.bitmap7B;
  }

  /**
   * Canvas getters return canvases bound by index to the bitmaps of the bitmap list with the same
   * suffix.
   */
  public synchronized ArrayList getCanvas14B() {
    if ((ArrayList) this.canvas14B == null) {
      this.initBuffers();
    }

    return (ArrayList) this.canvas14B;
  }

  public synchronized ArrayList getCanvas7B() {
    if ((ArrayList) this.canvas7B == null) {
      this.initBuffers();
    }

    return (ArrayList) this.canvas7B;
  }

  public synchronized ArrayList getBitmap14A() {
    if ((ArrayList) this.bitmap14A == null) {
      this.initBuffers();
    }

    return (ArrayList) this.bitmap14A;
  }

  public synchronized ArrayList getBitmap30B() {
    if ((ArrayList) this.bitmap30B == null) {
      this.initBuffers();
    }

    return (ArrayList) this.bitmap30B;
  }

  public synchronized ArrayList getBitmap7A() {
    if ((ArrayList) this.bitmap7A == null) {
      this.initBuffers();
    }

    return (ArrayList) this.bitmap7A;
  }

  public synchronized ArrayList getCanvas14A() {
    if ((ArrayList) this.canvas14A == null) {
      this.initBuffers();
    }

    return (ArrayList) this.canvas14A;
  }

  public synchronized ArrayList getCanvas30B() {
    if ((ArrayList) this.canvas30B == null) {
      this.initBuffers();
    }

    return (ArrayList) this.canvas30B;
  }

  public synchronized ArrayList getCanvas7A() {
    if ((ArrayList) this.canvas7A == null) {
      this.initBuffers();
    }

    return (ArrayList) this.canvas7A;
  }

  // Builds bitmap strips split into 7, 14 and 30 columns, each with a canvas drawing into it.
  public synchronized void initBuffers() {
    // All fourteen fields must be null. If any one is set, nothing is built, so an existing set is
    // never partly replaced.
    if ((ArrayList) this.canvas7B == null
        && (ArrayList) this.canvas7A == null
        && (ArrayList) this.bitmap7B == null
        && (ArrayList) this.bitmap7A == null
        && (ArrayList) this.canvas14B == null
        && (ArrayList) this.canvas14A == null
        && (ArrayList) this.bitmap14B == null
        && (ArrayList) this.bitmap14A == null
        && (ArrayList) this.canvas30A == null
        && (ArrayList) this.canvas30B == null
        && (ArrayList) this.bitmap30A == null
        && (ArrayList) this.bitmap30B == null
        && (Bitmap) this.ninePatchSource == null
        && (NinePatch) this.ninePatch == null) {
      // Column width is this width divided by the column count and truncated to an int. For
      // example, 1080 gives 154 for 7 columns (1080 / 7 = 154.28), 77 for 14 and 36 for 30. Height
      // is a dimension resource in pixels shared by every column.
      float width = AppUtils.getScreenWidth((Context) this.context);
      float height = ((Context) this.context).getResources().getDimensionPixelOffset(2131165281);
      int index = 0;
      // The decoded bitmap's nine-patch chunk feeds the NinePatch below, so this drawable is
      // expected to be a nine-patch image.
      this.ninePatchSource =
          BitmapFactory.decodeResource(((Context) this.context).getResources(), 2131231549);
      this.ninePatch =
          new NinePatch(
              (Bitmap) this.ninePatchSource,
              ((Bitmap) this.ninePatchSource).getNinePatchChunk(),
              null);
      this.canvas7B = new ArrayList();
      this.canvas7A = new ArrayList();
      this.bitmap7B = new ArrayList();
      this.bitmap7A = new ArrayList();
      this.canvas14B = new ArrayList();
      this.canvas14A = new ArrayList();
      this.bitmap14B = new ArrayList();
      this.bitmap14A = new ArrayList();
      this.canvas30A = new ArrayList();
      this.canvas30B = new ArrayList();
      this.bitmap30A = new ArrayList();
      this.bitmap30B = new ArrayList();

      // The A and B lists of one split are separate bitmaps of equal size, so drawing into one
      // does not touch the other.
      for (int i = 0; i < 7; ++i) {
        ((ArrayList) this.bitmap7A)
            .add(Bitmap.createBitmap((int) (width / 7.0F), (int) height, Bitmap.Config.ARGB_8888));
      }

      for (int i = 0; i < 7; ++i) {
        ((ArrayList) this.bitmap7B)
            .add(Bitmap.createBitmap((int) (width / 7.0F), (int) height, Bitmap.Config.ARGB_8888));
      }

      // Canvas i wraps bitmap i of the matching list, so the bitmap lists must be filled before
      // their canvas lists.
      for (int i = 0; i < 7; ++i) {
        ((ArrayList) this.canvas7B).add(new Canvas((Bitmap) ((ArrayList) this.bitmap7B).get(i)));
      }

      for (int i = 0; i < 7; ++i) {
        ((ArrayList) this.canvas7A).add(new Canvas((Bitmap) ((ArrayList) this.bitmap7A).get(i)));
      }

      for (int i = 0; i < 14; ++i) {
        ((ArrayList) this.bitmap14A)
            .add(Bitmap.createBitmap((int) (width / 14.0F), (int) height, Bitmap.Config.ARGB_8888));
      }

      for (int i = 0; i < 14; ++i) {
        ((ArrayList) this.bitmap14B)
            .add(Bitmap.createBitmap((int) (width / 14.0F), (int) height, Bitmap.Config.ARGB_8888));
      }

      for (int i = 0; i < 14; ++i) {
        ((ArrayList) this.canvas14B)
            .add(new Canvas((Bitmap) ((ArrayList) this.bitmap14B).get(i)));
      }

      for (int i = 0; i < 14; ++i) {
        ((ArrayList) this.canvas14A)
            .add(new Canvas((Bitmap) ((ArrayList) this.bitmap14A).get(i)));
      }

      // With fewer than 30 pixels of width the truncated column width is 0, and
      // Bitmap.createBitmap rejects a zero size.
      for (int i = 0; i < 30; ++i) {
        ((ArrayList) this.bitmap30B)
            .add(Bitmap.createBitmap((int) (width / 30.0F), (int) height, Bitmap.Config.ARGB_8888));
      }

      for (int i = 0; i < 30; ++i) {
        ((ArrayList) this.bitmap30A)
            .add(Bitmap.createBitmap((int) (width / 30.0F), (int) height, Bitmap.Config.ARGB_8888));
      }

      for (int i = 0; i < 30; ++i) {
        ((ArrayList) this.canvas30A)
            .add(new Canvas((Bitmap) ((ArrayList) this.bitmap30A).get(i)));
      }

      // Uses the index declared at the top; like the other loops it runs from 0 to 29.
      while (index < 30) {
        ((ArrayList) this.canvas30B)
            .add(new Canvas((Bitmap) ((ArrayList) this.bitmap30B).get(index)));
        ++index;
      }
    }
  }
}
