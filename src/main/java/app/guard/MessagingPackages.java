/*
 * Keeps the package lists that decide which apps are watched and which are blocked, and maps
 * watched packages to their realtime alert classes. refreshMonitoredPackages rebuilds
 * pkgToAlertClass, monitoredPackages and blockedPackages. It starts from a fixed set of messaging
 * apps and adds the device's default SMS app and googleMessagesPackage. getMonitoredPackages later
 * merges monitoredPackages with the installed browsers and one recently seen package. All of this
 * state is static and shared. Until a refresh runs, the two arrays keep their small initial
 * defaults.
 */
package app.guard;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;

import app.log.DeviceUtil2;
import app.log.PackageUtils;
import app.util.AppUtils;

import com.pelsavio.tmmssuite.consumer.wtp.common.RealtimeAlert4FaceBook;
import com.pelsavio.tmmssuite.consumer.wtp.common.RealtimeAlert4FaceBookLite;
import com.pelsavio.tmmssuite.consumer.wtp.common.RealtimeAlert4Gmail;
import com.pelsavio.tmmssuite.consumer.wtp.common.RealtimeAlert4GoogleSearch;
import com.pelsavio.tmmssuite.consumer.wtp.common.RealtimeAlert4Hangouts;
import com.pelsavio.tmmssuite.consumer.wtp.common.RealtimeAlert4Instagram;
import com.pelsavio.tmmssuite.consumer.wtp.common.RealtimeAlert4Line;
import com.pelsavio.tmmssuite.consumer.wtp.common.RealtimeAlert4Messenger;
import com.pelsavio.tmmssuite.consumer.wtp.common.RealtimeAlert4MyMail;
import com.pelsavio.tmmssuite.consumer.wtp.common.RealtimeAlert4RuMail;
import com.pelsavio.tmmssuite.consumer.wtp.common.RealtimeAlert4SMS;
import com.pelsavio.tmmssuite.consumer.wtp.common.RealtimeAlert4Snapchat;
import com.pelsavio.tmmssuite.consumer.wtp.common.RealtimeAlert4Telegram;
import com.pelsavio.tmmssuite.consumer.wtp.common.RealtimeAlert4Twitter;
import com.pelsavio.tmmssuite.consumer.wtp.common.RealtimeAlert4WhatsApp;
import com.pelsavio.tmmssuite.wtp.accessibility.IMBlockAccessibility;
import com.pelsavio.tmmssuite.wtp.accessibility.SpecialIMManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public abstract class MessagingPackages {

    // java.util.HashMap<java.lang.String, java.lang.Class>
    public static final HashMap pkgToAlertClass = new HashMap<String, Class>();

    public static final String googleMessagesPackage = "com.google.android.apps.messaging";
    public static final String kddiMailPackage = "com.kddi.android.cmail";
    public static final String softbankSmsPackage = "jp.softbank.mb.plusmessage";
    public static final String docomoSmsPackage = "com.nttdocomo.android.msg";

    /**
     * Defaults that are used until refreshMonitoredPackages replaces both arrays.
     */
    public static String[] blockedPackages = {IMBlockAccessibility.PKG_NAME_WHATSAPP, IMBlockAccessibility.PKG_NAME_LINE};
    public static String[] monitoredPackages = {IMBlockAccessibility.PKG_NAME_WHATSAPP};

    public static final String[] browserPackages = {"com.android.chrome", "com.chrome.beta", "com.sec.android.app.sbrowser"};
    /**
     * Set only while it is empty, so the first qualifying package is reused on later calls;
     * nothing in this class clears it.
     */
    public static String lastDetectedPackage = null;

    public static final String[] mailPackages = {IMBlockAccessibility.PKG_NAME_GMAIL, IMBlockAccessibility.PKG_NAME_MYMAIL, IMBlockAccessibility.PKG_NAME_RUMAIL};

    public static ArrayList<String> getMonitoredPackages(Context context) {
        ArrayList<String> monitoredPkgs;
        // Works on a copy of monitoredPackages, so the static array is left unchanged.
        ArrayList<String> arrayList = new ArrayList<String>(Arrays.asList(monitoredPackages));
        for (String str : browserPackages) {
            if (AppUtils.isPackageInstalled(context, str)) {
                arrayList.add(str);
            }
        }
        // On devices that match either manufacturer string, the recent-package step is skipped,
        // and the result holds only the monitored and browser packages.
        if (!DeviceUtil2.matchesDevice("HUAWEI", null) && !DeviceUtil2.matchesDevice("Lenovo", null)) {
            if (TextUtils.isEmpty(lastDetectedPackage)) {
                // Takes the first recent package that is not already in the list. Example: if the
                // list holds A and B and the recent packages are B, C, D, then C is cached and D
                // is ignored.
                ArrayList<String> recentPackages = PackageUtils.getPackages(true);
                if (recentPackages.size() > 0) {
                    Iterator<String> it = recentPackages.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        String next = it.next();
                        if (!arrayList.contains(next)) {
                            lastDetectedPackage = next;
                            break;
                        }
                    }
                }
            }
            // The contains check keeps the cached package from being added twice when it is
            // already a browser or monitored entry.
            if (!TextUtils.isEmpty(lastDetectedPackage) && !arrayList.contains(lastDetectedPackage)) {
                arrayList.add(lastDetectedPackage);
            }
        }
        monitoredPkgs = arrayList;
        // On API levels 21 and 22 the com.android.chrome entry is dropped from the result, even
        // when it is installed.
        if (!monitoredPkgs.isEmpty() && ((Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) && monitoredPkgs.contains("com.android.chrome"))) {
            monitoredPkgs.remove("com.android.chrome");
        }
        return monitoredPkgs;
    }

    public static void refreshMonitoredPackages(Context context) {
        // keySet becomes the new monitored list and blockedPkgSet the new blocked list. Sets drop
        // duplicates before both are turned back into arrays.
        HashSet<String> keySet = new HashSet<String>();
        HashSet<String> blockedPkgSet = new HashSet<String>();
        registerAlert(RealtimeAlert4Line.class, IMBlockAccessibility.PKG_NAME_LINE);
        registerAlert(RealtimeAlert4WhatsApp.class, IMBlockAccessibility.PKG_NAME_WHATSAPP);
        registerAlert(RealtimeAlert4Messenger.class, IMBlockAccessibility.PKG_NAME_FBMESSENGER);
        registerAlert(RealtimeAlert4Instagram.class, IMBlockAccessibility.PKG_NAME_INSTAGRAM);
        registerAlert(RealtimeAlert4Twitter.class, IMBlockAccessibility.PKG_NAME_TWITTER);
        registerAlert(RealtimeAlert4Gmail.class, IMBlockAccessibility.PKG_NAME_GMAIL);
        registerAlert(RealtimeAlert4MyMail.class, IMBlockAccessibility.PKG_NAME_MYMAIL);
        registerAlert(RealtimeAlert4RuMail.class, IMBlockAccessibility.PKG_NAME_RUMAIL);
        registerAlert(RealtimeAlert4FaceBook.class, IMBlockAccessibility.PKG_NAME_FACEBOOK);
        registerAlert(RealtimeAlert4FaceBookLite.class, IMBlockAccessibility.PKG_NAME_FACEBOOK_LITE);
        registerAlert(RealtimeAlert4Snapchat.class, IMBlockAccessibility.PKG_NAME_SNAPCHAT);
        registerAlert(RealtimeAlert4GoogleSearch.class, IMBlockAccessibility.PKG_NAME_GOOGLE_SEARCH);
        registerAlert(RealtimeAlert4Telegram.class, IMBlockAccessibility.PKG_NAME_TELEGRAM);
        registerAlert(RealtimeAlert4Hangouts.class, IMBlockAccessibility.PKG_NAME_HANGOUTS);
        // Every registered package becomes monitored, including any from earlier calls. Only the
        // current blockedPackages and the SMS packages added below become blocked.
        keySet.addAll(pkgToAlertClass.keySet());
        // Seeded from the current array, so the blocked set grows across repeated refreshes
        // instead of starting over.
        blockedPkgSet.addAll(Arrays.asList(blockedPackages));

        String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(context);
        // The default SMS app is watched and blocked unless it is empty or equals the FB messenger
        // constant, kddiMailPackage, docomoSmsPackage or softbankSmsPackage. When added, it alerts
        // through RealtimeAlert4SMS.
        if (!TextUtils.isEmpty(defaultSmsPackage) && !TextUtils.equals(defaultSmsPackage, IMBlockAccessibility.PKG_NAME_FBMESSENGER)
                && !TextUtils.equals(defaultSmsPackage, kddiMailPackage) && !TextUtils.equals(defaultSmsPackage, docomoSmsPackage)
                && !TextUtils.equals(defaultSmsPackage, softbankSmsPackage)) {
            keySet.add(defaultSmsPackage);
            blockedPkgSet.add(defaultSmsPackage);
            registerAlert(RealtimeAlert4SMS.class, defaultSmsPackage);
        }
        if (AppUtils.isPackageInstalled(context, googleMessagesPackage)) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(googleMessagesPackage, 0);
                String charSequence = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                // googleMessagesPackage is added only if it has a non-empty label that differs
                // from its package name, and only if it is not already the default SMS app.
                if (!TextUtils.isEmpty(charSequence) && !TextUtils.equals(charSequence, googleMessagesPackage) && !TextUtils.equals(defaultSmsPackage, googleMessagesPackage)) {
                    keySet.add(googleMessagesPackage);
                    blockedPkgSet.add(googleMessagesPackage);
                    registerAlert(RealtimeAlert4SMS.class, googleMessagesPackage);
                }
            } catch (Exception e) {
                // package or its label not available: leave it out
            }
        }

        // SPECIAL_IM_SET entries are added to the monitored list but not to the blocked set.
        keySet.addAll(SpecialIMManager.SPECIAL_IM_SET);
        monitoredPackages = (String[]) keySet.toArray(new String[keySet.size()]);
        blockedPackages = (String[]) blockedPkgSet.toArray(new String[blockedPkgSet.size()]);
    }

    public static void registerAlert(Class cls, String str) {
        pkgToAlertClass.put(str, cls);
    }

    /**
     * Exact, case-sensitive match against mailPackages. An empty string returns false, and a null
     * argument throws NullPointerException.
     */
    public static boolean isMailPackage(String str) {
        if (!str.isEmpty()) {
            for (String str2 : mailPackages) {
                if (str2.equals(str)) {
                    return true;
                }
            }
        }
        return false;
    }

}
