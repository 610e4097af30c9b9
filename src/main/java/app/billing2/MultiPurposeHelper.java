/*
 * General holder whose two untyped fields, primary and secondary, mean something different in each
 * role, with each method casting them to the types its role needs. Roles cover a cross-process
 * file lock, a key hasher with a lookup store, a registry of class pairs grouped under names,
 * permission item lists, a pair of layout sets, listeners for window insets, a switch or a request
 * failure, and a development-platform probe. A method called on an instance built for another role
 * fails with a ClassCastException, or a NullPointerException when the field is null.
 */
package app.billing2;

import E1.q_2;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.teltebex.ui.AppListFragment;
import app.teltebex.ui.ListItem;
import app.callback2.FailureCallback;
import app.callbacks2.VpnUtil;
import app.sss.FeatureFlags;
import app.connectivity.VpnItem;
import app.content.ContentInfoWrapper;
import app.dialog2.AdapterViewHolder;
import app.dialog2.DialogBuilder;
import app.log.AppGlobals;
import app.log.PackageUtils;
import app.net.frame.RequestState;
import app.permission.GuideDialogFactory;
import app.permission.PermissionCheckFunction;
import app.permission.PermissionRequestFunction;
import app.permission.PermissionRequirement;
import app.permission.PermissionStatus;
import app.permission.PermissionsItem;
import app.prefs.Preferences;
import app.provider.ProviderUtils;
import app.receiver.DialogDismissListener;
import app.settings2.ResultHolder;
import ui.callbacks.OnSwitcherChangedListener;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.Rect;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;


public final class MultiPurposeHelper implements OnApplyWindowInsetsListener, OnSwitcherChangedListener, FailureCallback {
   /**
    * Set once by getInstance; volatile so the double-checked creation publishes a fully built
    * helper.
    */
   public static volatile MultiPurposeHelper INSTANCE = null;
   public Object primary;
   public Object secondary;

   /**
    * acquireCrossProcessLock passes the channel first and the lock second, matching the casts in
    * releaseLock.
    */
   public MultiPurposeHelper(Object primary, Object secondary) {
      this.primary = primary;
      this.secondary = secondary;
   }

   public MultiPurposeHelper() {
   }

   /**
    * Blocks until this process holds an exclusive lock on generatefid.lock in the app's files
    * directory, then returns a helper that releaseLock frees. On an IOException, Error or
    * OverlappingFileLockException (raised when this JVM already holds an overlapping lock), it
    * logs the error, releases and closes whatever was opened, and returns null, so callers must
    * cope with having no lock.
    */
   public static MultiPurposeHelper acquireCrossProcessLock(Context context) {
      FileChannel channel = null;
      FileLock fileLock = null;

      try {
         File lockFile = new File(context.getFilesDir(), "generatefid.lock");
         // Mode "rw" creates the file if absent and gives the writable channel that an exclusive
         // lock requires.
         channel = (new RandomAccessFile(lockFile, "rw")).getChannel();
         fileLock = channel.lock();
         return new MultiPurposeHelper(channel, fileLock);
      } catch (Error | IOException | OverlappingFileLockException e) {
         Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e);
         // The lock is released before its channel is closed, and cleanup failures are swallowed
         // so the method still returns null.
         if (fileLock != null) {
            try {
               fileLock.release();
            } catch (IOException ignored) {
            }
         }
         if (channel != null) {
            try {
               channel.close();
            } catch (IOException ignored) {
            }
         }
         return null;
      }
   }

   /**
    * Decodes through the platform ImageDecoder, passing width, height and options to the r1.b_2
    * header listener. It wraps the result only when it is an AnimatedImageDrawable; any other
    * drawable raises IOException naming it.
    */
   public static s1.y_2 decodeAnimatedDrawable(final ImageDecoder.Source src, int width, int height, final j1.i_2 options) throws IOException {
      s1.y_2 resource = null;
      Drawable drawable = ImageDecoder.decodeDrawable(src, new r1.b_2(width, height, options));
      if (drawable instanceof AnimatedImageDrawable) {
         resource = new s1.y_2((AnimatedImageDrawable) drawable, 2);
      } else {
         throw new IOException("Received unexpected drawable type for animated image, failing: " + drawable);
      }

      return resource;
   }

   /**
    * Double-checked lazy singleton whose two fields are empty HashSets, the sets that moveLayout
    * moves layouts between.
    */
   public static MultiPurposeHelper getInstance() {
      if (INSTANCE == null) {
         synchronized (MultiPurposeHelper.class) {
            if (INSTANCE == null) {
               MultiPurposeHelper helper = new MultiPurposeHelper();
               helper.primary = new HashSet();
               helper.secondary = new HashSet();
               INSTANCE = helper;
            }
         }
      }

      return INSTANCE;
   }

   /**
    * Forwards the exception to the ContentInfoWrapper in primary, then resets the RequestState in
    * secondary. active is cleared before refresh runs, and retryCount is zeroed only afterwards,
    * so refresh still sees the old count; each part is skipped if its field is null.
    */
   @Override
   public void onFailure2(Exception exception) {
      ContentInfoWrapper wrapper = ((ContentInfoWrapper) primary);
      if (wrapper != null) {
         wrapper.onError(exception);
      }

      RequestState state = ((RequestState) secondary);
      if (state != null) {
         state.active = false;
         state.refresh();
         state.retryCount = 0;
      }

   }

   /**
    * An object from secondary's acquire has key.b write into its field a. Each byte of a's digest
    * becomes two characters of q_2.a, chosen by its high and low four bits. For byte 0xAB, (0xAB &
    * 0xff) >>> 4 is 10 and 0xAB & 0xf is 11, so positions 2i and 2i+1 get q_2.a[10] and q_2.a[11].
    * The object goes back through secondary's a in the finally block, even when hashing throws.
    */
   public String hashKey(j1.f key) {
      n1.f container = (n1.f) ((E6.a_2) this.secondary).acquire();
      String hex;
      try {
         key.b(container.a);
         byte[] digest = container.a.digest();
         char[] hexChars = q_2.b;
         // q_2.b is one shared buffer, so filling it and copying it into the String both happen
         // under its monitor. The String always has the buffer's full length, and the buffer must
         // hold two characters per digest byte.
         synchronized (hexChars) {
            for (int i = 0; i < digest.length; i++) {
               byte value = digest[i];
               int index = i * 2;
               char[] alphabet = q_2.a;
               hexChars[index] = alphabet[(value & 0xff) >>> 4];
               hexChars[index + 1] = alphabet[value & 0xf];
            }
            hex = new String(hexChars);
         }
      } finally {
         ((E6.a_2) this.secondary).a(container);
      }
      return hex;
   }

   /**
    * Registers name in primary's ordered list on first use and returns its list from the secondary
    * map, creating an empty list if none exists. The stored list itself is returned, so entries
    * the caller adds are seen by later findTargetClasses calls.
    */
   public synchronized List getOrCreateBucket(String name) {
      if (!((ArrayList) primary).contains(name)) {
         ((ArrayList) primary).add(name);
      }
      List list = (List) ((HashMap) secondary).get(name);
      if (list == null) {
         list = new ArrayList<>();
         ((HashMap) secondary).put(name, list);
      }
      return list;
   }

   /**
    * Builds one PermissionsItem per recognised key, in the order of the key array: secondary's
    * seven keys, or primary's ten when FeatureFlags.isEnabled(). With full false, only the
    * alert-window, usage-access and run-in-background keys produce items, in that order for both
    * arrays. Unknown keys are skipped. Each item has one requirement and status NONE, and its
    * title and description are null if the app context is null.
    */
   public ArrayList buildPermissionItems(boolean full) {
      ArrayList list = new ArrayList<>();
      Context context = AppGlobals.appContext;
      PermissionRequestFunction alertRequest = PermissionRequestFunction.overlayPermissionSettings;
      PermissionCheckFunction alertCheck = PermissionCheckFunction.overlayCheck;
      PermissionRequestFunction usageRequest = PermissionRequestFunction.usageAccessSettings;
      PermissionCheckFunction usageCheck = PermissionCheckFunction.usageAccessCheck;
      PermissionRequestFunction backgroundRequest = PermissionRequestFunction.batteryOptimizationSettings;
      PermissionCheckFunction backgroundCheck = PermissionCheckFunction.ignoreBatteryCheck;
      String[] keys = (String[]) this.secondary;
      String[] primaryKeys = (String[]) this.primary;
      PermissionStatus status = PermissionStatus.NONE;
      if (full) {
         // psi_fraud_buster_dcn exists only in secondary, so that item is never built when the
         // flag selects primary.
         if (FeatureFlags.isEnabled()) {
            keys = primaryKeys;
         }
         for (String key : keys) {
            switch (key) {
               case "psi_fraud_buster_dcn":
                  list.add(new PermissionsItem("psi_fraud_buster_dcn", context != null ? context.getString(2131887411) : null,
                        context != null ? context.getString(2131887403) : null,
                        Collections.singletonList(new PermissionRequirement("p_fraud_buster_dcn", PermissionCheckFunction.symeNixDcnCheck,
                              PermissionRequestFunction.comboPermissionsFragment, null, null, null, 120)),
                        status));
                  break;
               case "psi_alert_window":
                  list.add(new PermissionsItem("psi_alert_window", context != null ? context.getString(2131887773) : null,
                        context != null ? context.getString(2131887402) : null,
                        Collections.singletonList(new PermissionRequirement("p_alert_window", alertCheck, alertRequest, null, null, null, 120)), status));
                  break;
               case "psi_default_caller_id":
                  list.add(new PermissionsItem("psi_default_caller_id", context != null ? context.getString(2131886565) : null,
                        context != null ? context.getString(2131886564) : null,
                        Collections.singletonList(new PermissionRequirement("p_default_caller_id", PermissionCheckFunction.callerIdCheck,
                              PermissionRequestFunction.callerIdRequest, null, null, null, 120)),
                        status));
                  break;
               case "psi_phone":
                  list.add(new PermissionsItem("psi_phone", context != null ? context.getString(2131886607) : null,
                        context != null ? context.getString(2131886606) : null,
                        Collections.singletonList(new PermissionRequirement("p_phone", PermissionCheckFunction.callPhoneCheck,
                              PermissionRequestFunction.phonePermissionsRequest, null, null, null, 120)), status));
                  break;
               case "psi_sms":
                  list.add(new PermissionsItem("psi_sms", context != null ? context.getString(2131888359) : null,
                        context != null ? context.getString(2131887408) : null,
                        Collections.singletonList(new PermissionRequirement("p_sms", PermissionCheckFunction.smsCheck,
                              PermissionRequestFunction.smsPermissionsRequest, null, null, null, 120)), status));
                  break;
               case "psi_usage_access":
                  list.add(new PermissionsItem("psi_usage_access", context != null ? context.getString(2131887413) : null,
                        context != null ? context.getString(2131887409) : null,
                        Collections.singletonList(new PermissionRequirement("p_usage_access", usageCheck, usageRequest, null, null, null, 120)), status));
                  break;
               // The description resource for this item also switches on FeatureFlags.isEnabled().
               case "psi_notification_access":
                  list.add(new PermissionsItem("psi_notification_access", context != null ? context.getString(2131887774) : null,
                        context != null ? context.getString(!FeatureFlags.isEnabled() ? 2131887405 : 2131886617) : null,
                        Collections.singletonList(new PermissionRequirement("p_notification_access", PermissionCheckFunction.phoneStateCheck,
                              PermissionRequestFunction.notificationListenerSettings, null, null, null, 120)),
                        status));
                  break;
               // The only requirement here that carries GuideDialogFactory.guideDialog and 56,
               // where the others pass null and 120.
               case "psi_accessibility":
                  list.add(new PermissionsItem("psi_accessibility", context != null ? context.getString(2131886097) : null,
                        context != null ? context.getString(2131887401) : null,
                        Collections.singletonList(new PermissionRequirement("p_accessibility_exp", PermissionCheckFunction.accessibilityPrompt,
                              PermissionRequestFunction.accessibilitySettingsAlt, null, null, GuideDialogFactory.guideDialog,
                              56)), status));
                  break;
               case "psi_call_logs":
                  list.add(new PermissionsItem("psi_call_logs", context != null ? context.getString(2131886563) : null,
                        context != null ? context.getString(2131886562) : null,
                        Collections.singletonList(new PermissionRequirement("p_call_log", PermissionCheckFunction.callLogCheck,
                              PermissionRequestFunction.callLogPermissionRequest, null, null, null, 120)), status));
                  break;
               case "psi_contacts":
                  list.add(new PermissionsItem("psi_contacts", context != null ? context.getString(2131886573) : null,
                        context != null ? context.getString(2131886572) : null,
                        Collections.singletonList(new PermissionRequirement("p_contacts", PermissionCheckFunction.contactsCheck,
                              PermissionRequestFunction.contactsPermissionRequest, null, null, null, 120)), status));
                  break;
               case "psi_run_in_background":
                  list.add(new PermissionsItem("psi_run_in_background",
                        context != null ? context.getString(2131888505) : null,
                        context != null ? context.getString(2131887406) : null,
                        Collections.singletonList(new PermissionRequirement("p_run_in_background", backgroundCheck, backgroundRequest, null, null, null, 120)), status));
                  break;
               default:
                  break;
            }
         }
      } else {
         if (FeatureFlags.isEnabled()) {
            keys = primaryKeys;
         }
         for (String key : keys) {
            switch (key) {
               case "psi_run_in_background":
                  list.add(new PermissionsItem("psi_run_in_background", context != null ? context.getString(2131888505) : null,
                        context != null ? context.getString(2131887406) : null,
                        Collections.singletonList(new PermissionRequirement("p_run_in_background", backgroundCheck, backgroundRequest, null, null, null, 120)), status));
                  break;
               case "psi_usage_access":
                  list.add(new PermissionsItem("psi_usage_access", context != null ? context.getString(2131887413) : null,
                        context != null ? context.getString(2131887409) : null,
                        Collections.singletonList(new PermissionRequirement("p_usage_access", usageCheck, usageRequest, null, null, null, 120)), status));
                  break;
               case "psi_alert_window":
                  list.add(new PermissionsItem("psi_alert_window", context != null ? context.getString(2131887773) : null,
                        context != null ? context.getString(2131887402) : null,
                        Collections.singletonList(new PermissionRequirement("p_alert_window", alertCheck, alertRequest, null, null, null, 120)), status));
                  break;
               default:
                  break;
            }
         }
      }
      return list;
   }

   /**
    * Walks names in registration order and each bucket's entries in insertion order. It collects
    * entry.b when entry.a is sourceClass or one of its supertypes and entry.b is targetClass or
    * one of its subtypes, keeping each class once at its first match. For example, an entry
    * (Object, Integer) matches sourceClass String and targetClass Number.
    */
   public synchronized ArrayList findTargetClasses(Class sourceClass, Class targetClass) {
      ArrayList result = new ArrayList<>();
      for (String name : (ArrayList<String>) primary) {
         List entries = (List) ((HashMap) secondary).get(name);
         if (entries == null) {
            continue;
         }
         for (z1.c_2 entry : (List<z1.c_2>) entries) {
            if (entry.a.isAssignableFrom(sourceClass) && targetClass.isAssignableFrom(entry.b) && !result.contains(entry.b)) {
               result.add(entry.b);
            }
         }
      }
      return result;
   }

   /**
    * Reads primary's b for the key under primary's monitor and falls back to hashKey on null, then
    * passes key and hash to primary's e under the monitor again. Hashing runs outside the lock, so
    * two threads that both miss may each compute the hash.
    */
   public String getCachedHashKey(j1.f key) {
      String hash;
      synchronized ((E1.m_2) primary) {
         hash = (String) ((E1.m_2) primary).b(key);
      }
      if (hash == null) {
         hash = hashKey(key);
      }
      synchronized ((E1.m_2) primary) {
         ((E1.m_2) primary).e(key, hash);
         return hash;
      }
   }

   /**
    * Releases the file lock before closing its channel. An IOException is logged rather than
    * thrown, and if release fails the channel is left open by this call.
    */
   public void releaseLock() {
      try {
         ((FileLock) secondary).release();
         ((FileChannel) primary).close();
      } catch (IOException e) {
         Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e);
      }
   }

   /**
    * Null is ignored; the layout is added to secondary even if primary did not contain it.
    */
   public synchronized void moveLayout(LinearLayout layout) {
      if (layout == null) {
         return;
      }
      ((HashSet) primary).remove(layout);
      ((HashSet) secondary).add(layout);
   }

   /**
    * Finds the row's VpnItem by the holder's layout position. Switching on is refused with a
    * dialog while the protection content provider reports active. Otherwise it requests any
    * missing permissions and leaves the switch on, or, with none missing, launches setup and turns
    * the switch off. Switching off disconnects the VPN client. The final value is written to the
    * switch, the item and the "vpn_status" preference alike; a row without a VpnItem is left
    * untouched.
    */
   @Override
   public void onSwitcherChanged(Switcher switcher, boolean checked, boolean fromUser) {
      AppListFragment fragment = (AppListFragment) this.secondary;
      VpnItem item = ((ListItem) fragment.items.get(((AdapterViewHolder) primary).getLayoutPosition())).vpnItem;
      if (item != null) {
         if (checked) {
            if (ProviderUtils.isProtectionActive(fragment.getActivity(), "content://com.pelsavio.otg.provider.Protection/protection")) {
               String appLabel = PackageUtils.getAppLabel("com.pelsavio.androidmdm");
               DialogBuilder builder = new DialogBuilder(fragment.getActivity());
               builder.title = fragment.getString(2131887599, appLabel);
               builder.message = fragment.getString(2131887598, appLabel);
               builder.setPositiveButton(2131887572, new DialogDismissListener(4));
               builder.cancelable = true;
               builder.create().show();
               checked = false;
            } else {
               ArrayList missingPermissions = fragment.getMissingPermissions();
               if (missingPermissions.size() > 0) {
                  VpnUtil.requestPermissions(fragment.getActivity(), missingPermissions, false);
               } else {
                  AppListFragment.launchSetup(fragment, item.key);
                  checked = false;
               }
            }
         } else {
            VpnUtil.disconnect(fragment.vpnClient);
         }
         switcher.setChecked(checked);
         item.enabled = checked;
         Preferences.INSTANCE.putBoolean("vpn_status", checked);
      }
   }

   /**
    * Applies the insets to this view first and returns them unchanged if consumed. Otherwise the
    * Rect starts from the view's system insets and, while the same insets are dispatched to every
    * pager child, keeps per side the smallest value any child returns; those minima replace the
    * returned system insets. For a top of 48, with one child returning 0 and another 48, rect.top
    * ends at 0.
    */
   @Override
   public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
      WindowInsetsCompat applied = ViewCompat.onApplyWindowInsets(view, insets);
      if (applied.isConsumed()) {
         return applied;
      }
      int left = applied.getSystemWindowInsetLeft();
      // The Rect in primary is reused across calls and fully overwritten here.
      Rect rect = (Rect) this.primary;
      rect.left = left;
      rect.top = applied.getSystemWindowInsetTop();
      rect.right = applied.getSystemWindowInsetRight();
      rect.bottom = applied.getSystemWindowInsetBottom();
      ViewGroup pager = (ViewPager) this.secondary;
      int childCount = pager.getChildCount();
      for (int i = 0; i < childCount; i++) {
         WindowInsetsCompat childInsets = ViewCompat.dispatchApplyWindowInsets(pager.getChildAt(i), applied);
         rect.left = Math.min(childInsets.getSystemWindowInsetLeft(), rect.left);
         rect.top = Math.min(childInsets.getSystemWindowInsetTop(), rect.top);
         rect.right = Math.min(childInsets.getSystemWindowInsetRight(), rect.right);
         rect.bottom = Math.min(childInsets.getSystemWindowInsetBottom(), rect.bottom);
      }
      return applied.replaceSystemWindowInsets(rect.left, rect.top, rect.right, rect.bottom);
   }

   /**
    * Sets the same fields as the two-argument constructor but takes them in the opposite order;
    * the boolean is never read.
    */
   public MultiPurposeHelper(Object secondary, Object primary, boolean swapped) {
      this.secondary = secondary;
      this.primary = primary;
   }

   /**
    * Kind 10 builds the role for hashKey and getCachedHashKey, and kind 13 the name registry for
    * getOrCreateBucket and findTargetClasses. Any other kind builds the two key arrays read by
    * buildPermissionItems.
    */
   public MultiPurposeHelper(int kind) {
      // kind selects which role the helper is built for
      switch (kind) {
         case 10:
            primary = new E1.m_2(1000L);
            secondary = F1.d_2.a(10, new n9.b_2(21));
            return;
         case 13:
            primary = new ArrayList<>();
            secondary = new HashMap<>();
            return;
         default:
            primary = new String[]{"psi_default_caller_id", "psi_contacts", "psi_phone", "psi_call_logs", "psi_sms",
                  "psi_notification_access", "psi_accessibility", "psi_alert_window", "psi_usage_access",
                  "psi_run_in_background"};
            secondary = new String[]{"psi_accessibility", "psi_alert_window", "psi_usage_access", "psi_notification_access",
                  "psi_run_in_background", "psi_sms", "psi_fraud_buster_dcn"};
            return;
      }
   }

   /**
    * holder.value must be a Context. A non-zero id for the string resource
    * com.google.firebase.crashlytics.unity_version sets primary to a platform name and secondary
    * to that resource's text. Otherwise, if the asset flutter_assets/NOTICES.Z opens, primary gets
    * another platform name and secondary null; if neither check matches, both are null.
    */
   public MultiPurposeHelper(ResultHolder holder) {
      int resourceId = n2.f.e((Context) holder.value, "com.google.firebase.crashlytics.unity_version", "string");
      Context context = (Context) holder.value;
      if (resourceId != 0) {
         this.primary = "Unity";
         String version = context.getResources().getString(resourceId);
         secondary = version;
         String message = m0.c_2.k("Unity Editor version is: ", version);
         // Level 2 is Log.VERBOSE, so the message is written only when verbose logging is enabled
         // for this tag.
         if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", message, null);
         }
      } else {
         if (context.getAssets() != null) {
            boolean hasFlutterAssets = true;
            try {
               // Only whether the asset opens matters: the stream is closed at once, and any
               // IOException, including a missing asset, fails the check.
               InputStream stream = context.getAssets().open("flutter_assets/NOTICES.Z");
               if (stream != null) {
                  stream.close();
               }
            } catch (IOException e) {
               hasFlutterAssets = false;
            }
            if (hasFlutterAssets) {
               this.primary = "Flutter";
               secondary = null;
               if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                  Log.v("FirebaseCrashlytics", "Development platform is: Flutter", null);
               }
               return;
            }
         }
         this.primary = null;
         secondary = null;
      }
   }
}
