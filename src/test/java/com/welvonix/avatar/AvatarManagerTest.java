/*
 * Drives the AvatarManager singleton through an activity built by Robolectric and checks what
 * reaches JS. Each photo is read back from the log, where the JS bridge writes every script it is
 * given, and is then decoded from Base64 as a JPEG. The tests cover gallery picks with and without
 * scaling, the camera-then-crop path with its saved head file, and the camera permission request
 * with its settings dialog.
 */
package com.welvonix.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AvatarManagerTest {
    /** FileProvider caches its roots for the process, so every test keeps one external storage. */
    private static Path external;
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        if(external == null) external = Files.createTempDirectory("external");
        ShadowEnvironment.setExternalStorageDirectory(external);
        // setup runs onCreate, so SDKWrapper.init hands this new activity to AvatarManager before
        // any test uses it.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Each call consumes one recorded started-for-result activity.
     */
    private IntentForResult started() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Opens the gallery, expects a pick request with code 0, and answers it with a PNG of the
     * given size, written to the cache and returned as a file Uri.
     */
    private void pick(int width, int height) throws Exception {
        AvatarManager.getInstance().openGallery("u1_");
        IntentForResult pick = started();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(0, pick.requestCode);
        File file = new File(activity.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private BitmapFactory.Options lastPhoto() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge");
        String js = logs.get(logs.size() - 1).msg;
        assertTrue(js.startsWith("ryyl.platform.photoCallback('") && js.endsWith("')"));
        // The prefix ryyl.platform.photoCallback(' is 29 characters long and the suffix ') is 2,
        // so this cuts out just the Base64 argument.
        byte[] jpeg = Base64.decode(js.substring(29, js.length() - 2), Base64.DEFAULT);
        // A JPEG starts with the bytes FF D8, so these checks show that the photo was re-encoded
        // as JPEG even though a PNG was picked.
        assertEquals((byte)0xFF, jpeg[0]);
        assertEquals((byte)0xD8, jpeg[1]);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        return options;
    }

    @Test
    public void galleryPhotoReachesJsScaledOnlyWhenLarge() throws Exception {
        pick(300, 200);
        assertEquals(300, lastPhoto().outWidth);
        assertEquals(200, lastPhoto().outHeight);

        // 300x200 came back unchanged, while 2000x1500 is expected as 800x600, the same 4:3 ratio
        // at a scale of 0.4.
        pick(2000, 1500);
        assertEquals(800, lastPhoto().outWidth);
        assertEquals(600, lastPhoto().outHeight);

        AvatarManager.getInstance().openGallery("u1_");
        // A cancelled pick must send nothing to JS, so only the two earlier photos are logged.
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").size());
    }

    /**
     * Expects a capture request with code 1 whose output is a content Uri from the FileProvider,
     * answers it, then expects a crop request with code 2 on that same Uri and answers it with the
     * given result.
     */
    private void shootAndCrop(String prefix, Intent cropped) {
        AvatarManager.getInstance().openCamera(prefix);
        IntentForResult camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.topfun.cashrummy", output.getAuthority());

        // No result data is given, yet the crop request below must still point at the capture's
        // output Uri.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop = started();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(2, crop.requestCode);
        assertEquals(output, crop.intent.getData());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
    }

    @Test
    public void cameraPhotoIsCroppedSavedWithThePrefixAndReachesJs() {
        // With the permission already granted, openCamera goes straight to the capture request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        File head = new File(Environment.getExternalStorageDirectory(), "u2_head.png");

        shootAndCrop("u2_", new Intent().putExtra("data", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)));
        assertEquals(120, lastPhoto().outWidth);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(head.getPath(), options);
        assertEquals(120, options.outWidth);
        assertEquals(90, options.outHeight);

        assertTrue(head.delete());
        // A crop with no result, then one whose data extra is null, must neither write the head
        // file nor call JS, so the log still holds one script.
        shootAndCrop("u2_", null);
        shootAndCrop("u2_", new Intent().putExtra("data", (Bitmap)null));
        assertFalse(head.exists());
        assertEquals(1, ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").size());

        // The file reappears as u2_head.png, so a null prefix is expected to keep the prefix from
        // earlier calls.
        shootAndCrop(null, new Intent().putExtra("data", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)));
        assertTrue(head.exists());
    }

    @Test
    public void cameraPermissionIsRequestedThenCameraOrDialog() {
        AvatarManager.getInstance().openCamera("u3_");
        // Without the permission, openCamera asks for CAMERA with request code 123 instead of
        // starting the camera.
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // This discards the recorded permission screen so that the next started() sees the capture
        // intent.
        started(); // the system's permission screen

        String[] camera = {Manifest.permission.CAMERA};
        activity.onRequestPermissionsResult(123, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started().intent.getAction());

        // Empty arrays count as not granted and bring up the dialog as well.
        activity.onRequestPermissionsResult(123, new String[0], new int[0]);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        activity.onRequestPermissionsResult(123, camera, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper before the settings request is read.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult settings = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.sweetelephant.one", settings.intent.getDataString());
        // The settings screen is opened for a result with the same code, 123, that the permission
        // request used.
        assertEquals(123, settings.requestCode);
    }
}
