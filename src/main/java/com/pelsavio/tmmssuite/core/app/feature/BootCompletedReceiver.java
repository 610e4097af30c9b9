/*
 * Handles the boot broadcast by taking the AppComponent that was stored in ContextProvider under
 * AppContext.COMPONENT and running its ACTION_BOOT_COMPLETED actions, if it lists any.
 */
package com.pelsavio.tmmssuite.core.app.feature;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.tmmssuite.core.app.AppComponent;
import com.pelsavio.tmmssuite.core.app.AppContext;
import com.pelsavio.tmmssuite.core.sys.ContextProvider;
import com.pelsavio.tmmssuite.core.sys.Logger;

public class BootCompletedReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.info("====== Handle Boot Completed Event Begin ======");
		AppComponent appComponent = ContextProvider.get(AppContext.COMPONENT);
		String [] actions = appComponent.getActions("ACTION_BOOT_COMPLETED");
		// A null action list means nothing runs for this event.
		if (actions != null) {
			ContextProvider.execute(actions);
		}
		Logger.info("======= Handle Boot Completed Event End =======");
	}
	
}
