/*
 * One dialog click handler shared by many screens: type picks a branch and data holds the object
 * that branch works on, cast to the class it expects. Branches delete a photo or APK, save a
 * setting from the chosen item, record a Wi-Fi network, cancel a JavaScript prompt or finish a
 * screen. The which argument is used only by types 4 and 5, where it is the chosen list item
 * index. Passing data of the wrong class for the type throws ClassCastException.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.JsPromptResult;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.teltebex.ui.AppListFragment;
import app.teltebex.ui.ModeChooserClickListener;
import app.crash.AppApkFragment;
import app.crash.PromptClickListener;
import app.info.AppInfo;
import app.evrivo.ui.WifiStatusFragment;
import category.CategorySelection;
import app.wifi.PathUtils;

import com.pelsavio.billingsecurity.ui.EvriVoResultActivity;
import com.pelsavio.optimizer.ui.AdvancedJAFActivity;
import com.pelsavio.tmmssuite.consumer.antitheft.snoop.ui.PhotoActivity;
import com.pelsavio.tmmssuite.consumer.antitheft.snoop.ui.PhotoDetailActivity;
import com.pelsavio.tmmssuite.consumer.login.ui.SignInPopupActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.AppStoreWebView;
import com.pelsavio.tmmssuite.consumer.main.ui.ExtendProtection;
import com.pelsavio.tmmssuite.consumer.main.ui.LicenseExtend;
import com.pelsavio.tmmssuite.consumer.wtp.common.WtpBWListActivity;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WifiScanResultActivity;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class DialogClickListener implements DialogInterface.OnClickListener
{

  /**
   * Any value without its own case, negatives included, goes to the WifiStatusFragment branch.
   */
  public final int type;
  public final Object data;

  public DialogClickListener(Object _data, int _type)
  {
    this.type = _type;
    this.data = _data;
  }


  /**
   * Held through a WeakReference so the listener does not keep target reachable; case 8 skips the
   * call once the referent has been cleared.
   */
  public DialogClickListener(final androidx.biometric.t_2 target)
  {
    this.data = new WeakReference<>(target);
    this.type = 8;
  }

  @Override
  public final void onClick(final DialogInterface dialoginterface, final int which)
  {
    switch (this.type) {
      case 0: {
        final PhotoDetailActivity detailActivity = (PhotoDetailActivity) data;

        final File file = new File(detailActivity.filePath);
        Intent intent;
        // The result carrying the deleted path is set only on success; dismiss and finish run
        // either way, so a failed delete still closes the detail screen after its toast.
        if (file.delete()) {
          intent = new Intent(detailActivity, PhotoActivity.class);
          intent.putExtra("delete_path", detailActivity.filePath);
          detailActivity.setResult(-1, intent);
        } else {
          Toast.makeText(detailActivity, "Delete File Error!", 0).show();
        }
        dialoginterface.dismiss();
        detailActivity.finish();
        break;
      }
      case 1:
        dialoginterface.cancel();
        dialoginterface.dismiss();
        ((WtpBWListActivity) data).selectedItem = null;
        break;
      case 2: {

        final PromptClickListener listener = ((PromptClickListener) data);
        // The list item is removed and a toast shown only when tryDeleteApk returns true; on false
        // nothing else happens.
        if (AppApkFragment.tryDeleteApk((app.crash.AppApkFragment) listener.target, ((AppInfo) listener.payload).filePath)) {
          ((app.crash.AppApkFragment) listener.target).adapter.removeItem(((AppInfo) listener.payload).filePath);
          Toast.makeText((((app.crash.AppApkFragment) listener.target).getActivity()), 0x7f1202b5, 1).show();
        }
        break;
      }
      case 3: {
        final FragmentActivity lifecycleactivity = (((AppListFragment) data).getActivity());
        final String packageName = "com.android.chrome";
        CategorySelection.instance.putBoolean(packageName, true);
        ((AppListFragment) data).showFeatureDemo(lifecycleactivity);
        dialoginterface.dismiss();
        break;
      }
      case 4:

        // which is the chosen item index stored as is, so item 2 saves wrslevel 2; the row at the
        // listener's layout position is then redrawn to show it.
        CategorySelection.instance.putInt("wrslevel", which);
        dialoginterface.dismiss();
        ((ModeChooserClickListener) data).fragment.adapter.notifyItemChanged(((ModeChooserClickListener) data).dialog.getLayoutPosition());
        break;
      case 5:

        // Each of the six item indices maps to a threshold, e.g. index 2 gives 30; any other which
        // leaves threshold unchanged, though the label is still refreshed from formatThreshold.
        switch (which) {
          case 0:
            ((AdvancedJAFActivity) data).threshold = 50;
            break;
          case 1:
            ((AdvancedJAFActivity) data).threshold = 40;
            break;
          case 2:
            ((AdvancedJAFActivity) data).threshold = 30;
            break;
          case 3:
            ((AdvancedJAFActivity) data).threshold = 20;
            break;
          case 4:
            ((AdvancedJAFActivity) data).threshold = 10;
            break;
          case 5:
            ((AdvancedJAFActivity) data).threshold = 5;
            break;
        }
        ((AdvancedJAFActivity) data).thresholdText.setText(((AdvancedJAFActivity) data).formatThreshold());
        dialoginterface.dismiss();
        break;
      case 6:
        dialoginterface.dismiss();
        ((SignInPopupActivity) data).finish();
        break;
      case 7: {

        WifiScanResultActivity activity = ((WifiScanResultActivity) data);
        // Unlike the default branch, this one only saves the BSSID and shows a toast, with no
        // refresh or navigation.
        PathUtils.saveEntry(activity.bssid);
        Toast.makeText(activity, String.format(activity.getResources().getString(0x7f120a88), activity.ssid), Toast.LENGTH_SHORT).show();
        break;
      }
      case 8: {

        // get returns null once the referent has been collected, in which case h is not called.
        Reference reference = (Reference) this.data;
        if (reference.get() != null) {
          ((androidx.biometric.t_2) reference.get()).h(true);
        }
        break;
      }
      case 9: {
        final androidx.biometric.z_2 dialogListener = (androidx.biometric.z_2) data;
        dialogListener.c.h(true);
        break;
      }
      // Types 10 and 12 finish without dismissing the dialog, while type 11 dismisses first.
      case 10:
        ((AppStoreWebView) data).finish();
        break;
      case 11:
        dialoginterface.dismiss();
        ((ExtendProtection) data).finish();
        break;
      case 12:
        ((LicenseExtend) data).finish();
        break;
      case 13:
        ((JsPromptResult) data).cancel();
        break;
      default: {

        final WifiStatusFragment fragment = (WifiStatusFragment) data;
        PathUtils.saveEntry(fragment.bssid);
        fragment.refreshWifiStatus();
        // The toast text fills the SSID into a format resource, as in type 7.
        final String message = String.format(fragment.getResources().getString(0x7f120a88), fragment.ssid);
        Toast.makeText(fragment.activity, (CharSequence) message, 0).show();
        fragment.startActivity(new Intent(fragment.activity, EvriVoResultActivity.class).addFlags(536870912));
      }
    }

  }
}
