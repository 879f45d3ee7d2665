/*
 * Wraps Firebase Analytics event logging and a Firebase messaging service that prompts the user to
 * enable notifications. setActivity must run first: it stores the static activity and creates the
 * analytics instance that the static log methods use. The notification prompt comes either from
 * setActivity, once onNewToken has set notificationEnabled, or from onNewToken when an activity is
 * already stored. In both paths it appears only if the app's notifications are disabled.
 */
package com.welvonix.firebasePanel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welvonix.dialog.CommonDialog;
import com.sweetelephant.one.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FireBaseSdk extends FirebaseMessagingService {
    private static FireBaseSdk instance;

    private static Activity activity;
    /**
     * Static, so a token callback on the service instance is seen by a later setActivity on the
     * singleton.
     */
    private static boolean notificationEnabled = false;
    private static FirebaseAnalytics analytics;

    public static FireBaseSdk getInstance() {
        if(instance == null) instance = new FireBaseSdk();
        return instance;
    }

    /**
     * The value is logged both as the numeric VALUE and as the currency-name text, so 12.5 gives
     * the name "12.5". A null argument throws NullPointerException when it is unboxed for
     * putDouble.
     */
    public static void logEarnCurrency(Double value) {
        Bundle bundle = new Bundle();
        bundle.putDouble(FirebaseAnalytics.Param.VALUE,  value);
        bundle.putString( FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, ""+value);
        analytics.logEvent( FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY, bundle);
    }

    public static void logEvent(String eventName,String param) {
        Bundle bundle = new Bundle();
        // The payload always travels under the single key "param".
        bundle.putString( "param", param);
        analytics.logEvent(eventName, bundle);
    }

    public static void logShare(String json) {
        try {
            // Expects "content_type" and "time_id" keys. Bad JSON or a missing key throws
            // JSONException, and the event is dropped without any log.
            JSONObject jsonObject = new JSONObject(json);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,jsonObject.getString("content_type"));
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID,jsonObject.getString("time_id"));
            analytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);
        } catch (JSONException e) {
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        analytics = FirebaseAnalytics.getInstance(this.activity);
        // 通知
        if(notificationEnabled) {
            if(!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                showNotificationDialog("You haven't allowed the notification permission of Cash Rummy, please visit setting screen and open to allow it, or you can't receive the systm message.");
            }
        }
    }

    /**
     * Both buttons dismiss the dialog. "Set now" first opens this app's details page in system
     * settings.
     */
    public void showNotificationDialog(String content) {
        // Prepares a looper when the calling thread has none, so the dialog can be built there.
        // loop() below then blocks this thread until the dialog is dismissed.
        final boolean ownLooper = Looper.myLooper() == null;
        if(ownLooper) Looper.prepare();
        if(activity == null) return;
        CommonDialog commonDialog = new CommonDialog(activity, R.style.StoreDialog);
        commonDialog.showTitle("Warm hints");
        commonDialog.showContent(content);
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setPositiveButton("Set now", new CommonDialog.PositiveListener() {
            @Override
            public void onPositiveClick(CommonDialog dialog, CommonDialog.ButtonType buttonType) {
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.fromParts("package", activity.getApplication().getPackageName(), null));
                activity.startActivity(i);
                dialog.dismiss();
            }
        });
        commonDialog.setNegativeButton("Cancel", new CommonDialog.NegativeListener() {
            @Override
            public void onNegativeClick(CommonDialog dialog, CommonDialog.ButtonType buttonType) {
                dialog.dismiss();
            }
        });
        commonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The looper is quit only when this call created it, so a caller's existing
                // looper, such as the main thread's, keeps running.
                if(ownLooper) Looper.myLooper().quit();
            }
        });
        commonDialog.show();
        if(ownLooper) Looper.loop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        remoteMessage.getData();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Marks the service as able to receive notifications, which lets a later setActivity show
        // the prompt.
        notificationEnabled = true;
        if(activity != null && !NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            showNotificationDialog("You haven't allowed the notification permission of Cash Rummy, please visit setting screen and open to allow it, or you can't receive the systm message.");
        }
    }
}
