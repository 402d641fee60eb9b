package com.zalnotra.tools;

import android.content.Context;

/**
 * Options the app sets for the TalkCloud room UI (name, logo, crash-report prefix, device test,
 * crash dialog, guide, maximum volume). The two that take a Context are kept in that context's
 * preferences, so they last across starts.
 */
public class FunctionSetManage {

    private static final String PREFS = "tk_function_set";

    private static volatile FunctionSetManage mInstance;

    private int appName;
    private int appLogo;
    private String carshEnterprise = "";
    private boolean isSkipCrashHandleDialog;
    private float maxVolume = 1f;

    public static FunctionSetManage getInstance() {
        if (mInstance == null) {
            synchronized (FunctionSetManage.class) {
                if (mInstance == null) {
                    mInstance = new FunctionSetManage();
                }
            }
        }
        return mInstance;
    }

    public void setAppName(int appName) {
        this.appName = appName;
    }

    public void setAppLogo(int appLogo) {
        this.appLogo = appLogo;
    }

    public void setCarshEnterprise(String carshEnterprise) {
        this.carshEnterprise = carshEnterprise;
    }

    public String getCarshEnterprise() {
        return carshEnterprise;
    }

    public void setIsSkipDeviceTesting(Context context, boolean isSkip) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("isSkipDeviceTesting", isSkip).apply();
    }

    public void setIsSkipCrashHandleDialog(boolean isSkip) {
        this.isSkipCrashHandleDialog = isSkip;
    }

    public void setIsGuide(Context context, boolean isGuide) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("isGuide", isGuide).apply();
    }

    public void setMaxVolume(float maxVolume) {
        this.maxVolume = maxVolume;
    }
}
