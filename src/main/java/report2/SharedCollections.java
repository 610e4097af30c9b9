/*
 * Static lists of AppEntry, raw HashSets and an initialized flag, shared by all code in the
 * process. ArrayList and HashSet are unsynchronized, so threads must coordinate access themselves.
 */
package report2;

import app.ui.model.AppEntry;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class SharedCollections {

  public static final HashSet loadedNames = new HashSet<>();

  public static final ArrayList<AppEntry> bitmapPool = new ArrayList<>();

  public static final ArrayList<AppEntry> drawQueue = new ArrayList<>();

  public static final ArrayList<AppEntry> recycleQueue = new ArrayList<>();

  public static final HashSet retiredNames = new HashSet<>();

  /**
   * A plain static boolean that starts false; nothing here sets or guards it.
   */
  public static boolean initialized;

  public static final ArrayList<AppEntry> smallBitmapPool = new ArrayList<>();

  public static final ArrayList<AppEntry> canvasPool = new ArrayList<>();

  public static final HashSet failedNames = new HashSet<>();

  public static final ArrayList<AppEntry> smallCanvasPool = new ArrayList<>();

  public static final HashSet pendingNames = new HashSet<>();
}
