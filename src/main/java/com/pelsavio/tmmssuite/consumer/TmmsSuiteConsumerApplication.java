/*
 * On a version upgrade, resets crash-tracking preferences and carries login state forward. On
 * creation in the main process, it starts background work and advertises the device on the local
 * network as a DNS-SD service whose attributes describe the device and product. The main service
 * is started only after that registration call. Other processes do none of this.
 */
package com.pelsavio.tmmssuite.consumer;

import app.browserhistory.MpaNetworkUtils;
import app.log.Logger2;

import debug.DebugLog;

import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.provider.Settings;

import com.google.common.util.concurrent.e_2;
import com.pelsavio.optimizer.service.OptimizerService;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.trendvpn.core.SwitchRunnable;

import app.prefs.PrefsHolder;

import strings.StringConcat;

import nsd.NsdRegistrar;
import nsd.NsdRegistrationListener;

public class TmmsSuiteConsumerApplication extends TmmsBaseApplication
{

    public static final int DEFAULT_FLAG = 0;

    public TmmsSuiteConsumerApplication()
    {
    }

    @Override
    public final void onVersionUpgraded()
    {
        // Resets the stored crash count and its tick to zero and sets mpa_normal to true after
        // every upgrade.
        PrefsHolder.preferences.putInt("mpa_crash_times", 0);
        PrefsHolder.preferences.putLong("mpa_crash_tick", 0L);
        PrefsHolder.preferences.putBoolean("mpa_normal", true);
        NetworkJobManager networkjobmanager = NetworkJobManager.getInstance(getApplicationContext());
        if (networkjobmanager.isLogin4Eariler())
        {
            networkjobmanager.setFinishRegister(true);
        }
        // A logged-in user gets the need-sync-key flag set, so a key sync is requested after the
        // upgrade.
        if (networkjobmanager.isLogin())
        {
            PreferenceHelper.getInstance(getApplicationContext()).setNeedSyncKey(true);
        }
    }

    @Override
    public final void onCreate()
    {
        Logger2.trace("onCreate");
        super.onCreate();
        // Everything below runs only in the main process; other processes return right after the
        // base class setup.
        if (Logger2.isMainProcess(this))
        {
            // If an earlier crash was recorded, a SwitchRunnable with argument 12 runs on a new
            // background thread.
            if (PrefsHolder.preferences.getBoolean("tmms_crashed", false))
            {
                (new Thread(new SwitchRunnable(this, 12))).start();
            }
            try
            {
                // OptimizerService starts only once the EULA has been accepted; an
                // IllegalStateException from startService is logged instead of crashing startup.
                if (PreferenceHelper.getInstance(getApplicationContext()).getEulaAccepted())
                {
                    getApplicationContext().startService(new Intent(TmmsBaseApplication.application, OptimizerService.class));
                }
            }
            catch (IllegalStateException illegalstateexception)
            {
                Logger2.error("Not allowed to start service Intent");
            }
            NsdRegistrar registrar = new NsdRegistrar();
            NsdRegistrationListener listener = registrar.registrationListener;
            // If the registrar still holds a listener, that registration is removed and the field
            // cleared before a new listener replaces it.
            if (listener != null)
            {
                registrar.nsdManager.unregisterService(listener);
                registrar.registrationListener = null;
            }
            registrar.registrationListener = new NsdRegistrationListener();
            registrar.nsdManager = (NsdManager)getSystemService("servicediscovery");
            android.net.nsd.NsdServiceInfo nsdserviceinfo = new android.net.nsd.NsdServiceInfo();
            nsdserviceinfo.setServiceName("NSDTMMS");
            nsdserviceinfo.setPort(55555);
            nsdserviceinfo.setServiceType("_titanium._udp");
            nsdserviceinfo.setAttribute("device_id", e_2.getHashedDeviceId(this));
            nsdserviceinfo.setAttribute("product_name", "TMMS");
            nsdserviceinfo.setAttribute("product_version", MpaNetworkUtils.getVersionName());
            String s = android.provider.Settings.Global.getString(getContentResolver(), "device_name");
            String message = StringConcat.concat("registerService original deviceName: ", s);
            String tag = NsdRegistrar.TAG;
            Logger2.info(tag, message);
            // Device names over 70 characters are cut to their first 70; e.g. an 85-character name
            // keeps characters 0 to 69, while a null name stays null and is set as the hostname
            // unchanged.
            if (s != null && s.length() > 70)
            {
                s = s.substring(0, 70);
            }
            DebugLog.logWithPrefix("registerService deviceName: ", s, tag);
            nsdserviceinfo.setAttribute("hostname", s);
            nsdserviceinfo.setAttribute("model", Build.MODEL);
            nsdserviceinfo.setAttribute("os", "Android");
            nsdserviceinfo.setAttribute("os_version", android.os.Build.VERSION.RELEASE);
            // Protocol 1 is DNS-SD, and the registration outcome is reported to the new
            // NsdRegistrationListener.
            registrar.nsdManager.registerService(nsdserviceinfo, 1, registrar.registrationListener);
            MainService.startMainService(this);
            return;
        } else
        {
            return;
        }
    }

}
