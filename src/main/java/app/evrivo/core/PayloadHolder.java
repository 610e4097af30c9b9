/*
 * Holds three untyped slots (first, second, third) plus a kind code, and each constructor fills
 * them for a different use: a database with its accessors (kind 0), a tab list with wrapped items
 * and provided values (kind 3), a frame callback with the Choreographer (kind 4), message
 * notification fields (kind 5), a layout-and-checkbox pair (kind 7), or caller-chosen objects.
 * Callers must cast each slot to the type their constructor stored, or they get a
 * ClassCastException. toString, insertSample, bindClickListener and cancelTimerTask each assume
 * one particular slot layout.
 */
package app.evrivo.core;

import app.receiver.TimerTaskHandler;

import app.log.Logger2;

import app.wrapper.ListWrapper;

import app.entry.ProviderEntry;

import android.net.Uri;
import android.text.TextUtils;
import android.view.Choreographer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.guide.listener.DebouncedClickListener;
import app.usage.db.DataFetcher;
import app.melrebex.ClearQuery;
import app.dispatch4.MultiRoleHandler;
import app.dispatch2.TaggedHolder;
import com.pelsavio.billingsecurity.database.EvriVoDataBase_Impl;
import com.pelsavio.tmmssuite.consumer.main.ui.ClickAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class PayloadHolder {
    /**
     * Only kind 8 gets custom toString text, printing second as positions and first as periods;
     * every other value falls back to Object.toString.
     */
    public int kind;
    public Object first;
    public Object second;
    public Object third;

    public PayloadHolder(int kind) {
        this.kind = kind;
    }

    // Inserts a point at its sorted position and grows the arrays by one.
    public void insertSample(double pos, float period) {
        // The new size comes from the float array in first, so first and second must start at
        // equal lengths, and second must be sorted ascending for binarySearch to give a valid
        // position.
        int size = ((float[]) first).length + 1;
        int index = Arrays.binarySearch((double[]) second, pos);
        if (index < 0) {
            // A negative binarySearch result encodes the insertion point as -(point)-1; for
            // example -3 becomes index 2, and an exact match keeps the found index.
            index = -index - 1;
        }
        second = Arrays.copyOf((double[]) second, size);
        first = Arrays.copyOf((float[]) first, size);
        // third is replaced by a fresh zero-filled array of the new size, so whatever it held
        // before is discarded.
        third = new double[size];
        // Shifts the entries of second from index onward one place right to open the slot for the
        // new position.
        System.arraycopy(second, index, second, index + 1, size - index - 1);
        ((double[]) second)[index] = pos;
        ((float[]) first)[index] = period;
    }

    @Override
    public String toString() {
        switch (kind) {
            case 8:
                return "pos =" + Arrays.toString((double[]) second) + " period=" + Arrays.toString((float[]) first);
            default:
                return super.toString();
        }
    }

    /**
     * Stores the three objects as given and uses id as the kind, so the caller decides which slot
     * layout applies.
     */
    public PayloadHolder(Object mmkvHolderObj, Object mmkvHanlder, Object cols, int id) {
        this.kind = id;
        this.first = mmkvHolderObj;
        this.second = mmkvHanlder;
        this.third = cols;
    }

    /**
     * The RelativeLayout goes into first and second stays null; the LinearLayout variant swaps
     * those slots, and bindClickListener uses that difference to choose which view to wire.
     */
    public PayloadHolder(RelativeLayout relativeLayout, CheckBox checkBox) {
        this.kind = 7;
        this.second = null;
        this.first = relativeLayout;
        this.third = checkBox;
    }

    public PayloadHolder(LinearLayout linearLayout, CheckBox checkBox) {
        this.kind = 7;
        this.first = null;
        this.second = linearLayout;
        this.third = checkBox;
    }

    /**
     * Stores the callback in first, the current thread's Choreographer in second and a frame
     * object built from this holder in third; Choreographer.getInstance needs a thread with a
     * Looper, so this must be constructed on one.
     */
    public PayloadHolder(MultiRoleHandler callback) {
        this.kind = 4;
        this.kind = 4;
        this.first = callback;
        Choreographer choreographer = Choreographer.getInstance();
        this.second = choreographer;
        this.third = new androidx.dynamicanimation.animation.a_2(this);
    }

    /**
     * Attaches one debounced listener, wrapping a ClickAction with this holder and code 11, and
     * only when third holds a CheckBox; the RelativeLayout in first takes priority, and the
     * LinearLayout in second is used only when first is null.
     */
    public void bindClickListener() {
        DebouncedClickListener listener = new DebouncedClickListener(new ClickAction(this, 11));
        if (((CheckBox) this.third) != null) {
            View view = (RelativeLayout) this.first;
            if (view != null) {
                view.setOnClickListener(listener);
                return;
            }
            View view2 = (LinearLayout) this.second;
            if (view2 != null) {
                view2.setOnClickListener(listener);
            }
        }
    }

    // Reads the notification fields of a message payload.
    public PayloadHolder(TaggedHolder inst) {
        // Keeps the raw title in first, the raw body in second and the image value in third; for
        // the link, gcm.n.link_android is preferred and gcm.n.link is read only when it is empty.
        this.kind = 5;
        this.first = inst.getRawString("gcm.n.title");
        inst.getLocKey("gcm.n.title");
        Object[] titleLocArgs = inst.getLocArgs("gcm.n.title");
        if (titleLocArgs != null) {
            String[] strs = new String[titleLocArgs.length];
            for (int i = 0; i < titleLocArgs.length; i++) {
                strs[i] = String.valueOf(titleLocArgs[i]);
            }
        }
        this.second = inst.getRawString("gcm.n.body");
        inst.getLocKey("gcm.n.body");
        Object[] bodyLocArgs = inst.getLocArgs("gcm.n.body");
        if (bodyLocArgs != null) {
            String[] strs = new String[bodyLocArgs.length];
            for (int i = 0; i < bodyLocArgs.length; i++) {
                strs[i] = String.valueOf(bodyLocArgs[i]);
            }
        }
        inst.getRawString("gcm.n.icon");
        if (TextUtils.isEmpty(inst.getRawString("gcm.n.sound2"))) {
            inst.getRawString("gcm.n.sound");
        }
        inst.getRawString("gcm.n.tag");
        inst.getRawString("gcm.n.color");
        inst.getRawString("gcm.n.click_action");
        inst.getRawString("gcm.n.android_channel_id");
        String linkAndroid = inst.getRawString("gcm.n.link_android");
        if (TextUtils.isEmpty(linkAndroid)) {
            linkAndroid = inst.getRawString("gcm.n.link");
        }
        if (!TextUtils.isEmpty(linkAndroid)) {
            Uri.parse(linkAndroid);
        }
        this.third = inst.getRawString("gcm.n.image");
        inst.getRawString("gcm.n.ticker");
        inst.getIntegerValue("gcm.n.notification_priority");
        inst.getIntegerValue("gcm.n.visibility");
        inst.getIntegerValue("gcm.n.notification_count");
        inst.getBooleanValue("gcm.n.sticky");
        inst.getBooleanValue("gcm.n.local_only");
        inst.getBooleanValue("gcm.n.default_sound");
        inst.getBooleanValue("gcm.n.default_vibrate_timings");
        inst.getBooleanValue("gcm.n.default_light_settings");
        inst.getEventTime();
        inst.getLightSettings();
        inst.getVibratePattern();
    }

    /**
     * Synchronized so two concurrent calls cannot both act on the same task. The task in second is
     * cancelled and the Timer in third is purged of cancelled tasks but not itself cancelled. Each
     * slot is nulled afterwards, so a repeat call does nothing. Any exception is logged and
     * swallowed.
     */
    public synchronized void cancelTimerTask() {
        try {
            TimerTask task = (TimerTaskHandler) this.second;
            if (task != null) {
                task.cancel();
                this.second = null;
            }
            Timer timer = (Timer) this.third;
            if (timer != null) {
                timer.purge();
                this.third = null;
            }
        } catch (Exception e) {
            Logger2.error("a", "stopLastUnfinishedTask exception:" + e.getMessage());
        }
    }

    /**
     * For each tab, first receives a ListWrapper over its holder's items and second the value from
     * its provider, so index i in first, second and third refers to the same tab; every entry
     * needs a non-null holder and provider.
     */
    public PayloadHolder(List<ProviderEntry> tabs) {
        this.kind = 3;
        this.third = tabs;
        this.first = new ArrayList(tabs.size());
        this.second = new ArrayList(tabs.size());
        for (int i = 0; i < tabs.size(); i++) {
            ((ArrayList) this.first).add(new ListWrapper((List) tabs.get(i).holder.items));
            ((ArrayList) this.second).add(tabs.get(i).provider.provide());
        }
    }

    /**
     * This is the layout HistoryRepository reads: first is the database, second the DataFetcher it
     * inserts through (built with code 26), and third a ClearQuery built with code 5.
     */
    public PayloadHolder(EvriVoDataBase_Impl database) {
        this.kind = 0;
        this.first = database;
        this.second = new DataFetcher(database, 26);
        new ClearQuery(database, 4);
        this.third = new ClearQuery(database, 5);
    }
}
