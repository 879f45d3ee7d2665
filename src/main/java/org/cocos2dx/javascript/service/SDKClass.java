package org.cocos2dx.javascript.service;

import android.content.Context;
import android.content.Intent;

/**
 * Base of the SDK classes; SDKWrapper hands each of these hooks on from the activity.
 */
public class SDKClass {
    /**
     * Every hook is empty, so a subclass overrides only the ones it needs.
     */
    public void init(Context context) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onDestroy() {
    }
}
