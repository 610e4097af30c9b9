/*
 * Application base that, on process start, fills a shared DataMap with the application context,
 * the subclass's AppComponent and the resources, then runs that component's ACTION_APP_INIT
 * actions through ContextProvider. Subclasses supply createAppComponent and may override
 * createDataMap or populateDataMap.
 */
package com.pelsavio.tmmssuite.core.app;

import android.app.Application;

import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ContextProvider;
import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseApplication extends Application {
	
	protected abstract AppComponent createAppComponent();
	
	protected void populateDataMap(DataMap dataMap) {
		// ContextProvider is handed the map before any entry is set in it.
		ContextProvider.init(dataMap);
		dataMap.set(AppContext.CONTEXT, this.getApplicationContext());
		dataMap.set(AppContext.COMPONENT, createAppComponent());
		dataMap.set(AppContext.RESOURCES, this.getApplicationContext().getResources());
	}
	
	protected Map<String,Object> createDataMap() {
		return new HashMap<String, Object>();
	}

	@Override
	public void onCreate() {
		Logger.info("====== Begin with TmmsSuiteApplication ======");
		super.onCreate();
		Map<String, Object> dataMap = createDataMap();
		populateDataMap( new DataMap(dataMap) );
		String [] actions = createAppComponent().getActions("ACTION_APP_INIT");
		// A failing init action is only printed, so onCreate still reaches its end.
		try {
			ContextProvider.execute(actions);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.info("onCreated done");
	}
}
