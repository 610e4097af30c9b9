/*
 * Keeps a list of app and domain policy items and pushes it to CharonVpnService. initialize
 * registers a package add/remove receiver, and updateList only works after it. updateList resolves
 * app items to UIDs and domain items to host addresses, replaces the stored list and sends it.
 * Package changes then patch a single item's UID and resend everything. The static initialized
 * flag, guarded by the class lock, lets initialize register a receiver only once across instances
 * while it stays set.
 */
package com.pelsavio.vpn.common;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import com.pelsavio.vpn.common.data.PolicyItem;
import com.pelsavio.vpn.common.data.PolicyItem.TYPE_E;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.strongswan.android.logic.CharonVpnService;

public class TmVpnPolicyManager {
   private static final String TAG = "PolicyManager";
   /**
    * Shared by all instances; initialize, uninitialize and updateList read or change it under the
    * class lock.
    */
   private static boolean initialized = false;
   static ArrayList adBlockAppList = new ArrayList();
   /**
    * Holds items as resolved by updateList; each app item carries a UID, or -1.
    */
   private final List mPolicyList = new ArrayList();
   private TmVpnPolicyManager$PackageChangeReceiver recv;
   private Context context;

   static {
      adBlockAppList.add("flipboard.app");
   }

   public TmVpnPolicyManager(Context context) {
      this.context = context;
      this.recv = new TmVpnPolicyManager$PackageChangeReceiver(this);
   }

   /**
    * Scans in order and returns the first item with a matching UID, logging it, or null after a
    * full scan.
    */
   private PolicyItem findItem(int uid) {
      Iterator iterator = this.mPolicyList.iterator();

      PolicyItem item;
      do {
         if(!iterator.hasNext()) {
            return null;
         }

         item = (PolicyItem)iterator.next();
      } while(uid != item.getUID());

      this.printItem(item);
      return item;
   }

   /**
    * Returns the first item whose item string equals pkgName, logging it, or null if none matches.
    */
   private PolicyItem findItem(String pkgName) {
      Iterator iterator = this.mPolicyList.iterator();

      PolicyItem item;
      do {
         if(!iterator.hasNext()) {
            return null;
         }

         item = (PolicyItem)iterator.next();
      } while(!pkgName.equals(item.getItem()));

      this.printItem(item);
      return item;
   }

   private void printItem(PolicyItem item) {
      Log.i("PolicyManager", "PolicyItem:" + item);
   }

   /**
    * Builds the list sent to the VPN: ALL keeps every app item with a UID other than -1 and every
    * domain item, while APP_POLICY or DOMAIN keeps only that kind. Items of any other type are
    * never sent. Example: {app UID 10050, app UID -1, one domain} with ALL sends two items.
    */
   private void updatePolicyToVpn(TmVpnPolicyManager$UpdateType type) {
      ArrayList updateList = new ArrayList();
      boolean updateApp = type == TmVpnPolicyManager$UpdateType.APP_POLICY || type == TmVpnPolicyManager$UpdateType.ALL;
      boolean updateDomain = type == TmVpnPolicyManager$UpdateType.DOMAIN || type == TmVpnPolicyManager$UpdateType.ALL;
      Iterator iterator = this.mPolicyList.iterator();

      while(iterator.hasNext()) {
         PolicyItem item = (PolicyItem)iterator.next();
         Log.d("PolicyManager", ">>> Group:" + item.getGroup() + "  Item:" + item.getItem() + " Policy:" + item.getPolicy() + " UID:" + item.getUID());
         if(updateApp && item.getType().equals(TYPE_E.AppPolicy.toString())) {
            // a UID of -1 marks an app that is not installed
            if(item.getUID() != -1) {
               updateList.add(item);
            }
         } else if(updateDomain && item.getType().equals(TYPE_E.Domain.toString())) {
            updateList.add(item);
         }
      }

      Log.i("PolicyManager", "UpdateList as following: ");
      Iterator updateIterator = updateList.iterator();

      while(updateIterator.hasNext()) {
         PolicyItem item1 = (PolicyItem)updateIterator.next();
         this.printItem(item1);
      }

      // The filtered list is sent even when it is empty.
      CharonVpnService.updatePolicy(updateList);
   }

   /**
    * Called for package broadcasts. An added package gets its new UID, looked up by package name;
    * a removed one is found by its old UID and set to -1. The full list is resent every time, even
    * when no item matched or the action is neither.
    */
   final void updateSingleItem(String pkgName, int uid, String action) {
      Log.i("PolicyManager", "updateSingleItem package name:" + pkgName + ", uid:" + uid);
      PolicyItem foundItem;
      if(action.equals("android.intent.action.PACKAGE_ADDED")) {
         foundItem = this.findItem(pkgName);
         if(foundItem != null) {
            foundItem.setUID(uid);
         }
      } else if(action.equals("android.intent.action.PACKAGE_REMOVED")) {
         foundItem = this.findItem(uid);
         if(foundItem != null) {
            foundItem.setUID(-1);
         }
      }

      this.updatePolicyToVpn(TmVpnPolicyManager$UpdateType.ALL);
   }

   /**
    * Passes the list straight to the VPN without touching mPolicyList.
    */
   public void appendNUpdateList(ArrayList addList) {
      CharonVpnService.appendNUpdatePolicy(addList);
   }

   /**
    * The class lock and static flag make repeated calls do nothing until uninitialize; the
    * receiver matches only package-scheme add and remove broadcasts.
    */
   public void initialize() {
      synchronized(TmVpnPolicyManager.class) {
         if(!initialized) {
            Log.i("PolicyManager", "initialize");
            IntentFilter itentFilter = new IntentFilter();
            itentFilter.addAction("android.intent.action.PACKAGE_ADDED");
            itentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
            itentFilter.addDataScheme("package");
            this.context.registerReceiver(this.recv, itentFilter);
            initialized = true;
         }
      }

   }

   public void uninitialize() {
      synchronized(TmVpnPolicyManager.class) {
         if(initialized) {
            Log.i("PolicyManager", "uninitialize");
            this.context.unregisterReceiver(this.recv);
            initialized = false;
         }
      }

   }

   public void updateList(ArrayList updateList) {
      Log.d("PolicyManager", "updateList");

      PolicyItem item;
      // This first loop only logs each incoming item.
      for(Iterator iterator = updateList.iterator(); iterator.hasNext(); Log.d("PolicyManager", "[updateList] item group:" + item.getGroup() + "Policy:" + item.getPolicy() + " TYPE:" + item.getType() + " UID:" + item.getUID())) {
         item = (PolicyItem)iterator.next();
      }

      synchronized(TmVpnPolicyManager.class) {
         Log.i("PolicyManager", "updateList initialized:" + initialized);
         // Before initialize, or after uninitialize, the call changes nothing and sends nothing.
         if(initialized) {
            PackageManager pm = this.context.getApplicationContext().getPackageManager();
            // The old list is dropped before resolving, so items absent from the new list
            // disappear.
            this.mPolicyList.clear();
            Iterator listIterator = updateList.iterator();

            // The nested loops run until the input is used up, then send everything with ALL and
            // return.
            while(true) {
               while(true) {
                  while(true) {
                     if(!listIterator.hasNext()) {
                        this.updatePolicyToVpn(TmVpnPolicyManager$UpdateType.ALL);
                        return;
                     }

                     PolicyItem list = (PolicyItem)listIterator.next();
                     if(list.getType().equals(TYPE_E.AppPolicy.toString())) {
                        try {
                           byte app = 0;
                           // Flag 0 requests no extra info; a package that is not installed keeps
                           // its item but gets UID -1, which updatePolicyToVpn skips.
                           ApplicationInfo updateApp = pm.getApplicationInfo(list.getItem(), app);
                           list.setUID(updateApp.uid);
                           Log.d("PolicyManager", "item name : " + list.getItem() + ", uid : " + updateApp.uid);
                        } catch (PackageManager.NameNotFoundException e) {
                           list.setUID(-1);
                        }

                        this.mPolicyList.add(list);
                     } else if(list.getType().equals(TYPE_E.Domain.toString())) {
                        // domain policies are stored by resolved host address
                        try {
                           // The lookup runs while the class lock is held; an unresolved name is
                           // logged and left out. A new item is built so the caller's item keeps
                           // its name.
                           InetAddress addr = InetAddress.getByName(list.getItem());
                           Log.d("PolicyManager", "item name : " + list.getItem() + ", address : " + addr.getHostAddress());
                           PolicyItem newItem = new PolicyItem(list.getType(), list.getGroup(), list.getPolicy(), addr.getHostAddress());
                           this.mPolicyList.add(newItem);
                        } catch (UnknownHostException e) {
                           Log.e("PolicyManager", "item name : " + list.getItem() + ", lookup failed");
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Decodes the Base64 signature with the default flag and asks the VPN to check it against the
    * UTF-8 bytes of data. It returns false before initialize or on any exception, such as a
    * malformed signature.
    */
   public boolean validateList(String data, String signature) {
      boolean ret = false;
      if(initialized) {
         try {
            byte[] signatureBytes = Base64.decode(signature.getBytes("UTF-8"), 0);
            ret = CharonVpnService.validatePolicy(data.getBytes("UTF-8"), signatureBytes);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      Log.i("PolicyManager", "validateList initialized:" + initialized + " result:" + ret);
      return ret;
   }
}
