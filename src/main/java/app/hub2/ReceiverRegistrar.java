/*
 * Static helpers that register broadcast receivers through the three-argument registerReceiver
 * overload with a flags value of 2. Each helper uses the context it is given (the application,
 * MainService or KarmaDetectService), so the receiver must later be unregistered on that same
 * context. The helpers differ only in their parameter types.
 */
package app.hub2;

import app.receiver.BroadcastHandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.pelsavio.notificationcenter.receiver.NotificationDismissReceiver;
import com.pelsavio.tmmssuite.consumer.MainService;
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.ScreenStateReceiver;
import com.pelsavio.tmmssuite.consumer.wtp.symenix.receiver.SmsReceiver;
import com.pelsavio.tmmssuite.scan.internal.receiver.ScanPackagesReceiver;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.rougeaccess.KarmaDetectService;

public abstract class ReceiverRegistrar {
	public static void register(Context context, BroadcastReceiver receiver, IntentFilter intentFilter) {
		// Flag 2 is Context.RECEIVER_EXPORTED, so the receiver can also get broadcasts sent by
		// other apps that match the filter.
		context.registerReceiver(receiver, intentFilter, 2);
	}

	public static void registerScanReceiver(Context context, ScanPackagesReceiver scanPackagesReceiver,
			IntentFilter intentFilter) {
		// Registers the package-scan receiver on whichever context is passed in, using the same
		// exported flag.
		context.registerReceiver(scanPackagesReceiver, intentFilter, 2);
	}

	public static void registerMainServiceReceiver(MainService mainService, ScreenReceiver screenReceiver,
			IntentFilter intentFilter) {
		// Registration is tied to MainService, so it ends when the service is destroyed or
		// unregisters it.
		mainService.registerReceiver(screenReceiver, intentFilter, 2);
	}

	public static void registerAppReceiver(TmmsBaseApplication tmmsBaseApplication,
			BroadcastHandler broadcastHandler, IntentFilter intentFilter) {
		// Application-level registration lasts for the whole process rather than one component.
		tmmsBaseApplication.registerReceiver(broadcastHandler, intentFilter, 2);
	}

	public static void registerNotificationDismissReceiver(TmmsBaseApplication tmmsBaseApplication,
			NotificationDismissReceiver notificationDismissReceiver, IntentFilter intentFilter) {
		// Uses the application context, so dismiss broadcasts are received regardless of which
		// screen is showing.
		tmmsBaseApplication.registerReceiver(notificationDismissReceiver, intentFilter, 2);
	}

	public static void registerSmsReceiver(TmmsBaseApplication tmmsBaseApplication, SmsReceiver smsReceiver,
			IntentFilter intentFilter) {
		// SMS broadcasts are received through the application context with the exported flag.
		tmmsBaseApplication.registerReceiver(smsReceiver, intentFilter, 2);
	}

	public static void registerKarmaDetectReceiver(KarmaDetectService karmaDetectService,
			ScreenStateReceiver screenStateReceiver, IntentFilter intentFilter) {
		// Screen-state updates are bound to KarmaDetectService's lifetime.
		karmaDetectService.registerReceiver(screenStateReceiver, intentFilter, 2);
	}
}
