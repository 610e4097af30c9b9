/*
 * Records the bytes received by each launchable app, keyed by package name, and persists these
 * maps to files with Java serialization. appInit runs LoadApplications in mode 0, which builds a
 * fresh baseline map, writes it to initAppData and then writes the working map to onGoingAppData.
 * updateAppData runs mode 1, which refreshes entries already in the working map and rewrites
 * onGoingAppData. Both modes end by calling the registered callback's dataReady on the main
 * thread, so registerCallback should come before appInit. The context, app list and both maps are
 * static and shared by all users, and getInstance must set the context before any loading.
 */
package com.pelsavio.vpn.dryamato.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.util.Log;

import com.pelsavio.vpn.dryamato.data.AppTrafficInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//1. InitApp -> getRxData and write to initAppData
//register callback (reg first and call appInit())
//appInit AsyncRequest ->  CallBack -> invoke assigner  - > assign value and write to onGoingData
public class AppTrafficManager {

    public AppTrafficDataInfoCallback dataCb = null;
    static Context context;
    /**
     * appTrafficDataMap is the working per-package map. launchYamatoDataMap is the baseline filled
     * in mode 0.
     */
    static HashMap appTrafficDataMap  = new HashMap();
    static HashMap launchYamatoDataMap  = new HashMap();

    private static AppTrafficManager appTrafficMgmt = null;
    static List appList = new ArrayList();
    public static String initAppData = "initAppData";
    public static String onGoingAppData = "onGoingAppData";


    /**
     * Keeps only apps that have a launch intent. An exception for one app is logged, and only that
     * app is skipped. Needs the static context set by getInstance.
     */
    public static List checkForLaunchIntent(List list) {
        ArrayList objects = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo info : (List<ApplicationInfo>) list) {
            try {
                if (null != context.getPackageManager().getLaunchIntentForPackage(
                        info.packageName)) {
                    objects.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return objects;

    }


    /**
     * Bytes received by this uid since boot, per TrafficStats. On devices without per-uid stats
     * this is TrafficStats.UNSUPPORTED (-1).
     */
    final long getAppTraffic(int uid){
       return  TrafficStats.getUidRxBytes(uid);
    }

    /**
     * Returns null when the file is missing or unreadable, or when its class cannot be resolved.
     * Each failure is only logged.
     */
    public static  HashMap getAppTrafficData(String fileName) {
        HashMap map = null;
        try {
            FileInputStream fis = new FileInputStream(fileName);
            ObjectInputStream ois = new ObjectInputStream(fis);
            map =  (HashMap) ois.readObject();
            fis.close();
            ois.close();
        } // end try
        catch (OptionalDataException e) {
           e.printStackTrace();
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }


    /**
     * Lazily creates the single instance. The static context is replaced on every call, even when
     * the instance already exists.
     */
    public static AppTrafficManager getInstance(Context context) {
        if (appTrafficMgmt == null) appTrafficMgmt = new AppTrafficManager();
        AppTrafficManager.context  = context;
        return appTrafficMgmt;

    }

    /**
     * Replaces the file's contents. An I/O failure is only logged, so callers cannot tell that the
     * write failed.
     */
    public static void   writeAppTrafficData(HashMap map,String file) {
       try {
            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(map);
            // close the object stream first so its buffered bytes reach the file
            oos.close();
            fos.close();
        } // end try
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public void appInit(){
        new LoadApplications(this,0).execute();
    }


    public ArrayList getAppList() {
        return (ArrayList) appList;
    }

    public void registerCallback(AppTrafficDataInfoCallback callback)
    {
        dataCb = callback;
    }


    /**
     * Returns the live static map rather than a copy, so changes made by a caller are seen
     * everywhere.
     */
    public HashMap getAppTrafficDataMap() {
        if (appTrafficDataMap == null)
        {
            appTrafficDataMap = getAppTrafficData(onGoingAppData);

        }
      return appTrafficDataMap;
    }

    class LoadApplications extends AsyncTask<Void,Void,List> {
        final AppTrafficManager manager;
        int type = 0;
        public LoadApplications(AppTrafficManager manager , int type) {
            this.manager = manager;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List doInBackground(Void... params) {
            // Runs off the main thread and stores the filtered list in the shared static appList,
            // which getAppList returns.
            AppTrafficManager.this.appList = AppTrafficManager.checkForLaunchIntent(context.getPackageManager()
                    .getInstalledApplications(PackageManager.GET_META_DATA));
            return AppTrafficManager.this.appList;
        }

        @Override
        protected void onPostExecute(List list) {
            super.onPostExecute(list);
            if (type ==0) {
                for (Object o : list) {
                    ApplicationInfo info  = (ApplicationInfo)o;
                    AppTrafficInfo appTrafficInfo = new AppTrafficInfo();
                    appTrafficInfo.uid = info.uid;
                    appTrafficInfo.dataUsage = getAppTraffic(info.uid);
                    appTrafficInfo.appName = info.loadLabel(context.getPackageManager()).toString();
                    appTrafficInfo.appInfo = info;
                    launchYamatoDataMap.put(info.packageName,appTrafficInfo);
                    // HashMap.clone is shallow, so both maps hold the same AppTrafficInfo objects.
                    // A later mode-1 update mutates those objects and thereby changes the
                    // in-memory baseline too, though the initAppData file keeps what was written
                    // here.
                    appTrafficDataMap = (HashMap) launchYamatoDataMap.clone();
                }

                Log.e("APP", "execute size :" + appTrafficDataMap.size());

                //init statistic
                writeAppTrafficData(launchYamatoDataMap,initAppData);
            } else {
                // Mode 1 refreshes nothing when the working map is empty, which is the case before
                // any mode-0 run. Packages that are no longer installed stay in the map.
                if ((appTrafficDataMap != null) && (appTrafficDataMap.size() >0)  ) {
                    for (Object o : list) {
                        ApplicationInfo info = (ApplicationInfo) o;
                        AppTrafficInfo appTrafficInfo = null;
                        // An existing entry keeps its stored uid. A newly seen app gets a fresh
                        // entry with its current uid.
                        if (appTrafficDataMap.containsKey(info.packageName)) {
                            appTrafficInfo = (AppTrafficInfo) appTrafficDataMap.get(info.packageName);
                        } else {
                            appTrafficInfo = new AppTrafficInfo();
                            appTrafficInfo.uid = info.uid;
                        }
                        appTrafficInfo.appInfo = info;
                        appTrafficInfo.appName = info.loadLabel(context.getPackageManager()).toString();
                        appTrafficInfo.dataUsage = getAppTraffic(info.uid);
                        appTrafficDataMap.put(info.packageName, appTrafficInfo);
                    }
                }
            }

            // Runs in both modes, so onGoingAppData always reflects the map after this pass.
            writeAppTrafficData(appTrafficDataMap,onGoingAppData);

            // Delivered on the main thread after the file write above. Without a registered
            // callback, no one is notified.
            if (dataCb != null) {
                dataCb.dataReady();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    public interface AppTrafficDataInfoCallback {
        void dataReady();
    }
    //will trigger loadapplications to get the data
    public void updateAppData() {
        // Refreshes only packages already in the working map, so appInit must have completed for
        // this to update anything.
        new LoadApplications(this,1).execute();
    }
}
