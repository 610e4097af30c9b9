/*
 * Builds a debug panel by inflating a layout into this LinearLayout, then looking up four layouts,
 * a spinner, two buttons and four switches in a fixed order. The first view that is not found ends
 * the chain, and the constructor throws a NullPointerException naming that view's resource, so an
 * instance only exists with every view bound. Each switch is set from its stored setting before
 * its listener is attached, and the interval spinner is preselected from a saved index.
 */
package com.pelsavio.tmmssuite.debug;

import app.receiver.ClickDispatcher;

import app.guide.listener.DebouncedClickListener;

import app.log.AppGlobals;

import app.manager.holder.ButtonHolder;

import app.billing.BillingStorage;

import app.tutorial.ViewFinder;

import app.permission.ActionClickListener;

import app.login.listeners.CheckedChangeListener;

import app.debugtools.ItemSelectedListener;

import app.scan7.ScanSettings;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import com.pelsavio.tmmssuite.service.PreferenceHelper;

import java.util.ArrayList;

import app.collections.ListUtils;

public final class ExtraControlDebug extends LinearLayout {
   public static int defaultInterval = 3;
   /**
    * Holds the spinner, both buttons and the four switches in the order passed to ButtonHolder. It
    * is assigned only on the success path, because every other path throws.
    */
   public final ButtonHolder binding;

   public ExtraControlDebug(Context context) {
      super(context);
      // With attachToRoot set to false, inflate returns the layout's own root, which is then added
      // by hand. That root is what every lookup searches and what is later cast to LinearLayout.
      View content = LayoutInflater.from(context).inflate(2131558930, this, false);
      this.addView(content);
      // Tracks the view ID being looked up so a missing one can be reported
      int id = 2131362298;
      // These four LinearLayout lookups are only tested for presence and their results are not
      // kept. A missing one still aborts construction with its ID reported.
      if ((LinearLayout)ViewFinder.findChildViewById(2131362298, content) != null) {
         id = 2131362299;
         if ((LinearLayout)ViewFinder.findChildViewById(2131362299, content) != null) {
            id = 2131362300;
            if ((LinearLayout)ViewFinder.findChildViewById(2131362300, content) != null) {
               id = 2131362301;
               if ((LinearLayout)ViewFinder.findChildViewById(2131362301, content) != null) {
                  id = 2131362476;
                  // From here on, each view that is found is kept in a local so the binding can be
                  // built once all of them exist.
                  Spinner intervalSpinner = (Spinner)ViewFinder.findChildViewById(2131362476, content);
                  if (intervalSpinner != null) {
                     id = 2131363190;
                     Button actionButton = (Button)ViewFinder.findChildViewById(2131363190, content);
                     if (actionButton != null) {
                        id = 2131363570;
                        Button clickButton = (Button)ViewFinder.findChildViewById(2131363570, content);
                        if (clickButton != null) {
                           id = 2131363734;
                           Switch introSwitch = (Switch)ViewFinder.findChildViewById(2131363734, content);
                           if (introSwitch != null) {
                              id = 2131363735;
                              Switch scanCacheSwitch = (Switch)ViewFinder.findChildViewById(2131363735, content);
                              if (scanCacheSwitch != null) {
                                 id = 2131363736;
                                 Switch verboseLogSwitch = (Switch)ViewFinder.findChildViewById(2131363736, content);
                                 if (verboseLogSwitch != null) {
                                    id = 2131363737;
                                    Switch frequencyLimitSwitch = (Switch)ViewFinder.findChildViewById(2131363737, content);
                                    if (frequencyLimitSwitch != null) {
                                       LinearLayout layout = (LinearLayout)content;
                                       this.binding = new ButtonHolder(intervalSpinner, actionButton, clickButton, introSwitch, scanCacheSwitch, verboseLogSwitch, frequencyLimitSwitch);
                                       // Setting the checked state before attaching the listener
                                       // keeps the initial stored value from being sent back
                                       // through that listener, since setChecked notifies an
                                       // attached OnCheckedChangeListener when the state changes.
                                       introSwitch.setChecked(BillingStorage.INSTANCE.isIntroForced());
                                       introSwitch.setOnCheckedChangeListener(new CheckedChangeListener(2));
                                       clickButton.setOnClickListener(new ClickDispatcher(this, 21));
                                       frequencyLimitSwitch.setChecked(PreferenceHelper.getInstance(AppGlobals.appContext).isRequestFrequencyLimitEnabled());
                                       frequencyLimitSwitch.setOnCheckedChangeListener(new CheckedChangeListener(3));
                                       // When the key is absent, verbose logging starts off, while
                                       // the scan cache below starts on.
                                       verboseLogSwitch.setChecked(ScanSettings.store.getBoolean("isPreInstallScanVerboseLogEnabled", false));
                                       verboseLogSwitch.setOnCheckedChangeListener(new CheckedChangeListener(4));
                                       scanCacheSwitch.setChecked(ScanSettings.store.getBoolean("is_local_scan_cache_enabled", true));
                                       scanCacheSwitch.setOnCheckedChangeListener(new CheckedChangeListener(5));
                                       actionButton.setVisibility(8);
                                       ActionClickListener action = new ActionClickListener(context, 1);
                                       actionButton.setOnClickListener(new DebouncedClickListener(action));
                                       // Spinner positions map to this list of eight labels:
                                       // position 0 is "none" and position 7 is "1 day". The
                                       // stored preference is read as an index into it.
                                       ArrayList intervals = ListUtils.arrayListOf(new String[]{"none", "15 minutes", "30 minutes", "1 hour", "4 hours", "6 hours", "12 hours", "1 day"});
                                       intervalSpinner.setAdapter(new ArrayAdapter(context, 17367049, intervals));
                                       int interval = PreferenceHelper.getInstance(AppGlobals.appContext).getFetchLicenseIntervalForPaymentFailure();
                                       // Only an index below the list size of 8 is applied. For
                                       // example, a stored 3 selects "1 hour", while a stored 8 or
                                       // higher is ignored and the spinner keeps its initial
                                       // selection.
                                       if (interval < intervals.size()) {
                                          intervalSpinner.setSelection(interval);
                                       }

                                       intervalSpinner.setOnItemSelectedListener(new ItemSelectedListener(0));
                                       // Returning here skips the error path below, which is
                                       // reached only if a lookup failed.
                                       return;
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // At this point id still holds the ID of the view whose lookup returned null.
      // getResourceName turns it into a readable resource name for the exception message.
      Resources resources = content.getResources();
      String resourceName = resources.getResourceName(id);
      StringBuilder message = new StringBuilder();
      message.append("Missing required view with ID: ");
      message.append(resourceName);
      throw new NullPointerException(message.toString());
   }

   public final ButtonHolder getBinding() {
      return this.binding;
   }
}
