/*
 * Builds AppActivity through Robolectric and checks that its onCreate handed the activity to both
 * SDK classes: a gallery pick starts from it, and an analytics event reaches the log.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welvonix.avatar.AvatarManager;
import com.welvonix.firebasePanel.FirebasePanelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startHandsTheActivityToBothSdkClasses() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();

        AvatarManager.getInstance().openGallery("s_");
        assertEquals(Intent.ACTION_PICK, shadowOf(controller.get()).getNextStartedActivity().getAction());
        FirebasePanelManager.getInstance().logEvent("started", "1");
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("started "));

        // Taking the activity through to destroy runs onDestroy and its forwarding to the SDK
        // classes; the test passes as long as nothing throws.
        controller.pause().stop().destroy();
    }
}
