/*
 * Checks what FirebasePanelManager sends to analytics and what FireBaseSdk does on a new token,
 * using an activity and a service built by Robolectric. Events are read back from the log under
 * the FirebaseAnalytics tag, where logEvent writes the name followed by the params. The token
 * tests start onNewToken on its own thread, wait for the dialog it shows, press a button on that
 * dialog's thread and then wait for the token thread to end.
 */
package com.welvonix.firebasePanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.sweetelephant.one.R;
import com.welvonix.dialog.CommonDialog;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FireBaseSdkTest {
    private AppActivity activity;
    private FireBaseSdk service;
    /**
     * The thread behind the latest token dialog; click joins it after pressing a button.
     */
    private Thread tokenThread;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        service = Robolectric.setupService(FireBaseSdk.class);
    }

    private String lastEvent() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void analyticsEventsReachFirebase() {
        FirebasePanelManager.getInstance().logEvent("level_up", "3");
        // The second argument of logEvent is expected under the key param.
        assertTrue(lastEvent().startsWith("level_up ") && lastEvent().contains("param=3"));
        FirebasePanelManager.getInstance().logShare("{\"content_type\":\"image\",\"time_id\":\"42\"}");
        // The JSON's time_id is expected to come out as item_id, with content_type passed through
        // unchanged.
        assertTrue(lastEvent().startsWith("share ") && lastEvent().contains("content_type=image") && lastEvent().contains("item_id=42"));
        FirebasePanelManager.logEarnCurrency(5.0);
        // Both value and virtual_currency_name are expected to carry the amount, 5.0.
        assertTrue(lastEvent().startsWith("earn_virtual_currency ") && lastEvent().contains("value=5.0") && lastEvent().contains("virtual_currency_name=5.0"));
    }

    @Test
    public void shareWithBadJsonOrMissingKeyIsDropped() {
        // Neither malformed JSON nor JSON without time_id may log an event.
        FirebasePanelManager.getInstance().logShare("{content_type");
        FirebasePanelManager.getInstance().logShare("{\"content_type\":\"image\"}");
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
    }

    /** Calls onNewToken on a worker thread, as Firebase does, and gives the dialog that it shows. */
    private Thread newToken() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                service.onNewToken("t1");
            }
        });
        thread.start();
        return thread;
    }

    private CommonDialog tokenDialog() throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        tokenThread = newToken();
        // Polls every 10 ms, up to 500 times or about 5 seconds, until a dialog other than the
        // previous latest one is showing; after that it returns whatever dialog is latest.
        for(int i = 0; i < 500 && (ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(10);
        }
        return (CommonDialog)ShadowDialog.getLatestDialog();
    }

    /** Clicks on the dialog's own thread, which then ends. */
    private void click(CommonDialog dialog, int id) throws InterruptedException {
        final View button = dialog.findViewById(id);
        final CountDownLatch clicked = new CountDownLatch(1);
        // Posting to the button runs the click on the thread that created the dialog, and the
        // latch confirms that it ran within 5 seconds.
        button.post(new Runnable() {
            @Override
            public void run() {
                button.performClick();
                clicked.countDown();
            }
        });
        assertTrue(clicked.await(5, TimeUnit.SECONDS));
        // Once the click is handled, the token thread is expected to finish, so it must be gone
        // within 5 seconds.
        tokenThread.join(5000);
        assertFalse(tokenThread.isAlive());
    }

    @Test
    public void newTokenPromptsForNotificationsWhenOff() throws InterruptedException {
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        CommonDialog dialog = tokenDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Warm hints", ((TextView)dialog.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView)dialog.findViewById(R.id.content)).getText().toString().startsWith("You haven't allowed the notification permission"));
        click(dialog, R.id.positive);
        assertFalse(dialog.isShowing());
        // The positive button is expected to dismiss the dialog and open the app's details
        // settings.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.sweetelephant.one", settings.getDataString());

        dialog = tokenDialog();
        click(dialog, R.id.negative);
        assertFalse(dialog.isShowing());
        // The negative button only dismisses the dialog; no activity is started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // With notifications still off, handing the activity over shows a new dialog.
        FireBaseSdk.getInstance().setActivity(activity);
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // The dismissed dialog is kept so that the check below can show no newer dialog appears.
        dialog = (CommonDialog)ShadowDialog.getLatestDialog();

        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        // With notifications on, a new token must show no dialog.
        newToken().join(5000);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
