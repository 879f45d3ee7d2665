/*
 * Connects the game's SDK lifecycle to FireBaseSdk. init hands the activity to the FireBaseSdk
 * singleton, which also creates the analytics instance, so the forwarding log methods work only
 * after init has run. onDestroy is forwarded as well.
 */
package com.welvonix.firebasePanel;

import android.app.Activity;
import android.content.Context;

import org.cocos2dx.javascript.service.SDKClass;

public class FirebasePanelManager extends SDKClass {
    private static FirebasePanelManager instance;

    private static Activity activity;
    private boolean notificationEnabled = false;

    public static FirebasePanelManager getInstance() {
        if(instance == null) instance = new FirebasePanelManager();
        return instance;
    }

    public static void logEarnCurrency(Double value) {
        FireBaseSdk.logEarnCurrency(value);
    }

    public void logShare(String json) {
        FireBaseSdk.logShare(json);
    }

    public void logEvent(String eventName,String param) {
        FireBaseSdk.logEvent(eventName,param);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity)context;

        FireBaseSdk.getInstance().setActivity(this.activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FireBaseSdk.getInstance().onDestroy();
    }
}
