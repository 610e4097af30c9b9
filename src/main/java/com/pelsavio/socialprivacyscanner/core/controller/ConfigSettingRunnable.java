/*
 * A Runnable that passes its captured ConfigSetting to ConfigSetting.startFbFix when classId is 0,
 * and to startMobileFix for any other value. The id is set once in the constructor, so each
 * instance always runs the same method.
 */
package com.pelsavio.socialprivacyscanner.core.controller;

public final class ConfigSettingRunnable implements Runnable {
    public final int classId;
    public final FacebookPatternController.ConfigSetting mRunnable;

    @Override
    public final void run() {
        switch (this.classId) {
            case 0:
                FacebookPatternController.ConfigSetting.startFbFix(this.mRunnable);
                return;
            default:
                FacebookPatternController.ConfigSetting.startMobileFix(this.mRunnable);
                return;
        }
    }

    public ConfigSettingRunnable(FacebookPatternController.ConfigSetting configSetting, int i) {
        this.classId = i;
        this.mRunnable = configSetting;
    }
}
