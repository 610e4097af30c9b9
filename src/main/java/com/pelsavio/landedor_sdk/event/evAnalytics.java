package com.pelsavio.landedor_sdk.event;

import android.os.Bundle;

/**
 * Event posted on the EventBus; LandeDorManager passes its name and params to the interact
 * handler.
 */
public class evAnalytics {
    String name;
    Bundle params;
    public evAnalytics() {

    }

    public String getName() {
        return  name;
    }

    public Bundle getParams() {
        return params;
    }

    public void    setName(String n) {
        this.name = n;
    }

    public void  setParams(Bundle b) {
        this.params = b;
    }

    public evAnalytics(String name, Bundle params) {
        this.name = name;
        this.params = params;
    }
}
