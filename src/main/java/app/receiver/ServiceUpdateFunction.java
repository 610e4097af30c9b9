/*
 * Kotlin Function1 callback bound to the lock screen service that ignores its argument. Id 0
 * removes the lock view from the window manager and clears the SIM lock when SecurityHelper
 * reports one. Any other id raises the service's retryCount by one, and both paths return
 * Unit.INSTANCE.
 */
package app.receiver;

import app.guard.SecurityHelper;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenUIService;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ServiceUpdateFunction implements Function1<Object, Object> {
	public final int $$classId;
	public final LockScreenUIService $$owner;
	public ServiceUpdateFunction(LockScreenUIService owner, int classId) {
		this.$$classId = classId;
		this.$$owner = owner;
	}

	@Override
	public final Object invoke(Object p1) {
		switch ($$classId) {
		case 0: {
			LockScreenUIService service = $$owner;
			service.removeLockView(service.windowManager, service.rootView);
			if (SecurityHelper.isSimLocked()) {
				SecurityHelper.clearSimLock(true);
			}
			return Unit.INSTANCE;
		}
		default:
			$$owner.retryCount++;
			return Unit.INSTANCE;
		}
	}
}
