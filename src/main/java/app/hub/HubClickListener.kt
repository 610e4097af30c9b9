/*
 * Handles taps on the hub page's pad icons, choosing the action by the type code fixed at
 * construction and acting through the hub screen f. Every branch except close first checks a
 * visibility flag on f and does nothing when that flag is false. Types 2 and 3 both pick between
 * the same two companion apps, and the flag showInstallPrompt swaps which app each type targets.
 * For the chosen app, the branch records telemetry and then launches the app when it is installed
 * or opens its store page when it is not.
 */
package app.hub


import com.pelsavio.tmmspersonal.R
import android.content.Intent
import android.view.View
import app.guard.SecurityHelper
import com.pelsavio.tmmssuite.CommonWebView
import com.pelsavio.tmmssuite.consumer.hub.ui.HubMainEntry
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import hub.config.HubPackages

/**
 * Click listener for pad icons
 *
 * type:
 * 0: close
 * 1: share
 * 2: pwm
 * 3: pwp
 * other: premium service
 */
public class HubClickListener(val f: HubMainEntry, val type: Int) : View.OnClickListener {
    /**
     * Each branch records its telemetry event before starting any activity, so the event is logged
     * even when no launch intent is found.
     */
    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                // Type 0 closes the hub screen without checking any flag.
                f.finish()
            }
            1 -> {
                if (f.showPad) {
                    TelemetryCollectionManager.hubShareLink()
                    val sharingIntent = Intent()
                    sharingIntent.setAction(Intent.ACTION_SEND)
                    val shareBody: String = f.getString(R.string.hub_other_device_share_desc)
                    val sub: String = f.getString(R.string.share_link_subject)
                    val shortUrl = "https://share.example/app"
                    // The share text is a format string from resources, and its placeholder is
                    // filled with a fixed short URL.
                    sharingIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        java.lang.String.format(shareBody, shortUrl)
                    )
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, sub)
                    sharingIntent.setType("text/plain")
                    // A null chooser title leaves the title to the system default.
                    f.startActivity(Intent.createChooser(sharingIntent, null))
                }
            }
            2 -> {
                if (f.showPwm) {
                    // With showInstallPrompt set, type 2 targets the wifi protection app instead
                    // of the pwm app, the mirror image of type 3.
                    if (f.showInstallPrompt) {
                        if (f.isUsWifiProtectionInstalled) {
                            TelemetryCollectionManager.hubPwpOpen()
                            var launchIntent: Intent? = null
                            if (f.packageManager != null) {
                                launchIntent = f.getPackageManager()
                                    .getLaunchIntentForPackage("com.pelsavio.wifiprotection.us")
                            }
                            // When the package manager returns no launch intent, for example for
                            // an app with no launcher activity, the tap does nothing beyond the
                            // telemetry already sent.
                            if (launchIntent != null) {
                                f.startActivity(launchIntent)
                            }
                        } else {
                            TelemetryCollectionManager.hubPwpInstall()
                            HubMainEntry.openPlayStore(f, "com.pelsavio.wifiprotection.us")
                        }
                    } else {
                        if (f.isPwmInstalled) {
                            TelemetryCollectionManager.hubPwmOpen()
                            var launchIntent: Intent? = null
                            if (f.packageManager != null) {
                                launchIntent = f.getPackageManager()
                                    .getLaunchIntentForPackage(HubPackages.pwmPackage)
                            }
                            if (launchIntent != null) {
                                f.startActivity(launchIntent)
                            }
                        } else {
                            TelemetryCollectionManager.hubPwmInstall()
                            HubMainEntry.openPlayStore(f, HubPackages.pwmPackage)
                        }
                    }
                }
            }
            3 -> {
                if (f.showPwp) {
                    // Here the flag makes type 3 target the pwm app; without the flag, type 3
                    // targets the wifi protection app.
                    if (f.showInstallPrompt) {
                        if (f.isPwmInstalled) {
                            TelemetryCollectionManager.hubPwmOpen()
                            var launchIntent: Intent? = null
                            if (f.packageManager != null) {
                                launchIntent = f.getPackageManager()
                                    .getLaunchIntentForPackage(HubPackages.pwmPackage)
                            }
                            if (launchIntent != null) {
                                f.startActivity(launchIntent)
                            }
                        } else {
                            TelemetryCollectionManager.hubPwmInstall()
                            HubMainEntry.openPlayStore(f, HubPackages.pwmPackage)
                        }
                    } else {
                        if (f.isUsWifiProtectionInstalled) {
                            TelemetryCollectionManager.hubPwpOpen()
                            var launchIntent: Intent? = null
                            if (f.packageManager != null) {
                                launchIntent = f.getPackageManager()
                                    .getLaunchIntentForPackage("com.pelsavio.wifiprotection.us")
                            }
                            if (launchIntent != null) {
                                f.startActivity(launchIntent)
                            }
                        } else {
                            TelemetryCollectionManager.hubPwpInstall()
                            HubMainEntry.openPlayStore(f, "com.pelsavio.wifiprotection.us")
                        }
                    }
                }
            }
            else -> {
                // Any other type opens a web view on a detail URL built for the HubPage and
                // PremiumService pair.
                if (f.showPremiumService) {
                    TelemetryCollectionManager.hubPremiumServiceContact()
                    val intent = CommonWebView.createIntent(
                        f,
                        SecurityHelper.buildMoreDetailUrl(
                            f,
                            "HubPage", "PremiumService"
                        )
                    )
                    f.startActivity(intent)
                }
            }
        }
    }
}
