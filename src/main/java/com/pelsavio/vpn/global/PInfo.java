package com.pelsavio.vpn.global;

import android.graphics.drawable.Drawable;

/** An installed app as DBStateManager lists it. */
public class PInfo {
    public String appname = "";
    public String pname = "";
    public String versionName = "";
    public int versionCode = 0;
    public Drawable icon;
}
