/*
 * Declares the contract for a clean-up module. Its scan and clean calls, and setEnv, take their
 * settings in a Bundle; cancelScan takes no arguments, and tasks are attached through the two
 * setters. The string constants are the names of Bundle extras and the warning and error values
 * defined for them.
 */
package com.pelsavio.tmmssuite.cleantool;

import android.os.Bundle;

public interface CleanToolModule  {
    
    static final String CLEAN_WARN_MAY_NOT_TOTALLY_CLEAN = "MAY_NOT_TOTALLY_CLEAN";
    static final String EXTRA_CLEAN_WARN = "CLEAN_WARN";
    
    static final String CLEAN_ERROR_UNKNOWN = "UNKNOWN";
    static final String CLEAN_ERROR_DEVICE_ADMIN_ACTIVE = "DEVICE_ADMIN_ACTIVE";
    static final String CLEAN_ERROR_UNINSTALL_REQUIRED = "UNINSTALL_REQUIRED";
    static final String CLEAN_ERROR_ROOT_PERMISSION_DENIED = "ROOT_PERMISSION_DENIED";
    public static final String EXTRA_CLEAN_ERROR = "CLEAN_ERROR";
    public static final String EXTRA_MALWARE_ARRAY = "MALWARE_ARRAY";
    public static final String EXTRA_UNINSTALL_PACKAGE_NAME = "UNINSTALL_PACKAGE_NAME";
    public static final String EXTRA_DEACTIVE_COMPONENT_NAME = "DEACTIVE_COMPONENT_NAME";
    
    void cancelScan();
    int getVersion();
    void setEnv(Bundle settings);
    void scan(Bundle settings);
    
    void clean(Bundle settings);
    
    void setScanTask(ScanTask scanTask);
    void setCleanTask(CleanTask cleanTask);
	public int getId();
	public String getName();
}
