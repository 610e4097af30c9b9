/*
 * Accessibility service that routes events to four browser handlers and runs their work on a
 * background pool. onServiceConnected passes one shared AccessibilityServiceInfo to each handler's
 * constructor, applies it afterwards with setServiceInfo, and creates a three-thread pool.
 * onAccessibilityEvent copies the event for every handler that accepts it and runs handleEvent on
 * that pool, and onDestroy releases the handlers and shuts the pool down. The static
 * isAccessibilityEnabled and isSupported checks tell callers whether the user has switched this
 * service on and whether the OS is Jelly Bean or newer.
 */
package com.pelsavio.tmmssuite.wtp.browseroper;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.pelsavio.tmmssuite.core.app.AppContext;
import com.pelsavio.tmmssuite.core.sys.ContextProvider;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.wtp.browseroper.registry.BrowserRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class WTPService extends AccessibilityService {
    private static boolean running = false;

    /**
     * Null until onServiceConnected runs on a supported OS, and null again after onDestroy.
     */
    private List<BrowserEventHandler> browserHandlers;

    private ExecutorService executor;

    private void dispatchEvent(final BrowserEventHandler browserEventHandler,
            final AccessibilityEvent event) {
        // Copy the event, since the original is recycled once this callback returns
        final AccessibilityEvent ev = AccessibilityEvent.obtain(event); 
        // Each accepting handler gets its own copy, so handlers never share one event object; the
        // copy is recycled only after handleEvent returns normally, and exceptions are printed
        // instead of reaching the pool thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    browserEventHandler.handleEvent(ev);
                    ev.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * True only when ACCESSIBILITY_ENABLED is 1 and the colon-separated
     * ENABLED_ACCESSIBILITY_SERVICES list holds "package/canonical class name" of this service,
     * compared ignoring case. For example "x/x.Other:p/p.WTPService" splits into two tokens and
     * matches on the second when the package is "p". A missing ENABLED flag leaves the value at 0,
     * which gives false.
     */
    public static boolean isAccessibilityEnabled() {
        Context context = ContextProvider.getContext(AppContext.CONTEXT);

        int accessibilityEnabled = 0;
        final String service = context.getPackageName() + "/" + 
                WTPService.class.getCanonicalName(); 
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Logger.warning("WTPService", "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Logger.error("WTPService",
                    "Error finding setting, default accessibility to not found: " 
                            + e.getMessage());
        } 
        TextUtils.SimpleStringSplitter mStringColonSplitter = 
                new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Logger.warning("WTPService", "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
               mStringColonSplitter.setString(settingValue); 
               while (mStringColonSplitter.hasNext()) {
                   String accessibilityService = mStringColonSplitter.next();

                   Logger.warning("WTPService",
                           "-------------- > accessibilityService :: " 
                           + accessibilityService + " " + service);
                   if (accessibilityService.equalsIgnoreCase(service)) {
                       Logger.warning("WTPService", 
                               "We've found the correct setting - accessibility is switched on!");
                       return true;
                   }
               }
            }
        } else {
            Logger.warning("WTPService", "***ACCESSIBILITY IS DISABLED***");
        }
        return false;
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onServiceConnected() {
        super.onServiceConnected();
        // On older OS levels the handlers and executor stay null; onAccessibilityEvent repeats
        // this check, so it never iterates the null list.
        if (!isSupported()) {
            Logger.debug("WTPService", "onServiceConnected, not supported");
            return;
        }
        Logger.verbose("WTPService", "onServiceConnected");

        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        
        // All four handlers are built with the same info object before setServiceInfo applies it.
        browserHandlers = new ArrayList<BrowserEventHandler>();
        browserHandlers.add(new FirstBrowserHandler(this, info));
        browserHandlers.add(new SecondBrowserHandler(this, info));
        browserHandlers.add(new ThirdBrowserHandler(this, info));
        browserHandlers.add(new FourthBrowserHandler(this, info));
        setServiceInfo(info);

        // A fixed pool of three runs at most three handler calls at once, and further events wait
        // in its queue.
        executor = Executors.newFixedThreadPool(3);
        running = true;
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (!isSupported()) {
            return;
        }
        // Events are dropped while BrowserRegistry has no instance.
        if (event == null || BrowserRegistry.getInstance() == null) {
            return;
        }
        // One event may go to several handlers, each getting its own dispatch and copy.
        for (BrowserEventHandler browserHandler : browserHandlers) {
            if (browserHandler.accepts(event)) {
                this.dispatchEvent(browserHandler, event);
            }
        }
    }

    @Override
    public void onDestroy() {
        Logger.verbose("WTPService", "onDestroy");
        running = false;
        // Both fields are still null when the service is destroyed without a supported connect.
        if (browserHandlers != null) {
            for (BrowserEventHandler browserHandler : browserHandlers) {
                browserHandler.release();
            }
            browserHandlers.clear();
            browserHandlers = null;
        }
        if (executor != null) {
            try {
                // shutdownNow interrupts running handler work and discards events still queued.
                executor.shutdownNow();
            } catch (Exception e) {
                e.printStackTrace();
            }
            executor = null;
        }
    }
    
    @Override
    public void onInterrupt() {
    }
}
