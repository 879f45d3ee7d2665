/*
 * Keeps one lazily created instance that passes the activity's calls on to its SDK classes. Until
 * init runs the list is empty, so forwarded calls do nothing. init stores the context and lists
 * AvatarManager, then FirebasePanelManager, and every hook then visits them in that order.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;

import com.welvonix.avatar.AvatarManager;
import com.welvonix.firebasePanel.FirebasePanelManager;

import org.cocos2dx.javascript.service.SDKClass;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Creates the SDK classes and hands them the activity's calls; jsCallback runs JS in the engine.
 */
public class SDKWrapper {
    private static SDKWrapper instance;
    private Context context;
    private SDKClass[] sdkClasses = new SDKClass[0];

    public static SDKWrapper getInstance() {
        if(instance == null) instance = new SDKWrapper();
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // Calling init again builds a new list and calls init on each entry again.
        sdkClasses = new SDKClass[]{AvatarManager.getInstance(), FirebasePanelManager.getInstance()};
        for(SDKClass sdk : sdkClasses) sdk.init(context);
    }

    public void jsCallback(final String js) {
        ((Cocos2dxActivity)context).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for(SDKClass sdk : sdkClasses) sdk.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for(SDKClass sdk : sdkClasses) sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onDestroy() {
        for(SDKClass sdk : sdkClasses) sdk.onDestroy();
    }
}
