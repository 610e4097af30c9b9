/*
 * Builds a debug panel by inflating a layout and binding a show button, an output text view, an
 * apply button, a status spinner and a scroll view. If one is not found, it throws a
 * NullPointerException naming the first missing view. The text view, spinner and scroll view are
 * stored in a SafetyNetTokenStore holder, and the spinner is filled with thirteen status names.
 * Two Gson instances are built: one from a builder with its j field set, which goes to the show
 * button's listener, and a default one, which goes with this panel to the apply button's listener.
 */
package com.pelsavio.tmmssuite.debug;

import app.receiver.ClickDispatcher;

import app.scan.apps.SafetyNetTokenStore;

import app.log.AppGlobals;

import app.tutorial.ViewFinder;

import app.guide.ActionClickListener;

import app.util.AppUtils;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import app.collections.ListUtils;

public final class LicenseStatusDebug extends LinearLayout {
   public static final int unusedIndex = 0;
   /**
    * Keeps the output text view, the spinner and the scroll view. The two buttons are not kept and
    * are reachable only through their listeners.
    */
   public final SafetyNetTokenStore viewHolder;
   /**
    * Starts empty and is not filled by this constructor.
    */
   public final ArrayList statusList;

   public LicenseStatusDebug(Context context) {
      super(context);
      View content = LayoutInflater.from(context).inflate(2131558935, this, false);
      this.addView(content);
      // id is set to each view's ID just before that view is looked up, so the failure path
      // reports exactly the view that was missing.
      int id = 2131361877;
      Button showButton = (Button)ViewFinder.findChildViewById(2131361877, content);
      if (showButton != null) {
         id = 2131362222;
         TextView outputText = (TextView)ViewFinder.findChildViewById(2131362222, content);
         if (outputText != null) {
            id = 2131363637;
            Button applyButton = (Button)ViewFinder.findChildViewById(2131363637, content);
            if (applyButton != null) {
               id = 2131364351;
               Spinner statusSpinner = (Spinner)ViewFinder.findChildViewById(2131364351, content);
               if (statusSpinner != null) {
                  id = 2131364352;
                  ScrollView scrollView = (ScrollView)ViewFinder.findChildViewById(2131364352, content);
                  if (scrollView != null) {
                     LinearLayout layout = (LinearLayout)content;
                     SafetyNetTokenStore holder = new SafetyNetTokenStore();
                     holder.textView = outputText;
                     holder.spinner = statusSpinner;
                     holder.scrollView = scrollView;
                     this.viewHolder = holder;
                     this.statusList = new ArrayList();
                     ArrayList statuses = ListUtils.arrayListOf(new String[]{"Renewed", "Purchased", "In_Grace_Period", "On_Hold", "Paused", "Canceled", "Expired", "Recovered", "Restarted", "Price_Change_Confirmed", "Deferred", "Pause_Schedule_Changed", "Revoked"});
                     statusSpinner.setAdapter(new ArrayAdapter(context, 17367049, statuses));
                     // Index 0 preselects "Renewed", the first of the thirteen statuses.
                     statusSpinner.setSelection(0);
                     // Limit the output area to 30% of the screen height
                     ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                     // For example, a screen height of 2000 gives 2000 * 0.3 = 600. The int cast
                     // drops any fraction, so 1999 gives 599.
                     params.height = (int)(AppUtils.getScreenHeight(AppGlobals.appContext) * 0.3F);
                     scrollView.setLayoutParams(params);
                     GsonBuilder builder = new GsonBuilder();
                     // The j field is set only on this builder; the second Gson uses an untouched
                     // builder.
                     builder.j = true;
                     Gson configuredGson = builder.create();
                     Gson plainGson = (new GsonBuilder()).create();
                     // The show button gets the Gson built with j set, and the apply button gets
                     // the default one along with this panel.
                     showButton.setOnClickListener(new ActionClickListener(this, configuredGson, 5));
                     applyButton.setOnClickListener(new ClickDispatcher(plainGson, this));
                     return;
                  }
               }
            }
         }
      }

      // Reached only when a lookup returned null; the resource name of the failing ID goes into
      // the message.
      Resources resources = content.getResources();
      String resourceName = resources.getResourceName(id);
      StringBuilder message = new StringBuilder();
      message.append("Missing required view with ID: ");
      message.append(resourceName);
      throw new NullPointerException(message.toString());
   }
}
