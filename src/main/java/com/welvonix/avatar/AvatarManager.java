/*
 * Lets the JS game layer choose an avatar picture from the gallery or the camera, and sends it
 * back to JS as a Base64 JPEG string. openGallery and openCamera store an optional file-name
 * prefix and then start activities with request codes 0 and 1. onActivityResult routes each
 * result: a gallery image is decoded and uploaded at once, while a camera photo first goes through
 * a crop activity (code 2), whose returned bitmap is saved as PNG before upload. A camera
 * permission request uses code 123, and a grant reported to onRequestPermissionsResult starts the
 * photo. All state is static, and init must run before any other call because it supplies the
 * activity.
 */
package com.welvonix.avatar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.javascript.service.SDKClass;

public class AvatarManager extends SDKClass {
    private static String tag = "AvatarManager";
    private static AvatarManager instance;
    private static Activity activity;
    /**
     * Set by takePhoto and read again in onActivityResult case 1, so the photo handler can find
     * the file it asked the camera to write.
     */
    private static Uri photoUri;
    private static File photoFile;
    static String headFileName = "head.png";
    static String head2FileName = "head2.png";

    /**
     * Prepended to headFileName in saveImage. It keeps its last non-null value across calls,
     * because openGallery and openCamera skip a null prefix.
     */
    static String filePrefix = "";

    public static AvatarManager getInstance() {
        if(instance == null) instance = new AvatarManager();
        return instance;
    }

    public static void takePhoto() {
        Log.e(tag,"takePhoto");
        //调用相机
        photoFile = new File(Environment.getExternalStorageDirectory().getPath(), System.currentTimeMillis()+".png");
        Log.e(tag,photoFile.getPath());
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri outputUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            openCameraIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            photoUri = FileProvider.getUriForFile(activity, "com.topfun.cashrummy", photoFile);
            outputUri = photoUri;
        } else {
            outputUri = Uri.fromFile(photoFile);
        }
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        activity.startActivityForResult(openCameraIntent, 1);
    }

    /**
     * If both sides are under 1024 the image keeps its size; otherwise it is scaled to 0.4, so
     * 2000x1500 becomes 800x600. It is then compressed to JPEG at quality 40 and Base64-encoded. A
     * null bitmap or an IOException leaves res null, and then no callback is made.
     */
    public static void uploadBitmap(Bitmap bitmap){
        String res = null;
        ByteArrayOutputStream baos = null;
        if(bitmap != null) {
            try {
                baos = new ByteArrayOutputStream();
                Matrix matrix = new Matrix();
                if (bitmap.getWidth() < 1024 && bitmap.getHeight() < 1024) {
                    matrix.setScale(1, 1);
                } else {
                    matrix.setScale(0.4f, 0.4f);
                }
                // With filtering on, the scaled copy is smoothed. At scale 1 it is a same-size
                // copy.
                Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                resizeBmp.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                baos.flush();
                baos.close();

                // 转为base64 编码字符串
                byte[] bytes = baos.toByteArray();
                // NO_WRAP keeps the output free of line breaks, which matters because the string
                // is placed inside a single-quoted JS literal below.
                res = Base64.encodeToString(bytes, Base64.NO_WRAP);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (baos != null) {
                    try {
                        baos.flush();
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if(res != null) {
            SDKWrapper.getInstance().jsCallback("ryyl.platform.photoCallback('" + res + "')");
        }
    }

    /**
     * Shown when camera permission is denied. The positive button opens this app's settings page,
     * and the negative one only closes the dialog.
     */
    private void showPermissionDialog(){
        Log.e(tag,"显示提示框");
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage("请打开相关权限，否则无法正常运行！")
                .setPositiveButton("前去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

    private boolean checkPermission(String permission) {
        // Below API 23, permissions are granted at install time, so there is nothing to check at
        // run time.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        return ContextCompat.checkSelfPermission(activity,permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void openAppSettings() {
        Log.e(tag,"转到设置界面");
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package",activity.getPackageName(),null));
        // Code 123 has no case in onActivityResult, so returning from settings triggers nothing
        // there.
        activity.startActivityForResult(i, 123);
    }

    private static void requestPermission(String permission) {
        // Code 123 is what onRequestPermissionsResult matches to continue into takePhoto.
        ActivityCompat.requestPermissions(activity,new String[]{permission},123);
    }

    /**
     * Writes the bitmap as PNG (the quality argument is ignored for PNG) to filePrefix + head.png
     * in the external storage root. Any earlier file with that name is overwritten. It returns the
     * absolute path, or null on an IOException, and onActivityResult uses a non-null path as the
     * go-ahead to upload.
     */
    public String saveImage(Bitmap bitmap) {
        Log.e(tag,"saveImage");
        String path = null;

        File appDir = new File(Environment.getExternalStorageDirectory().getPath());
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        File file = new File(appDir, filePrefix+headFileName);
        Log.e(tag,file.getPath());
        Toast.makeText(activity,"保存到"+file.getPath(),Toast.LENGTH_LONG).show();
        try {
            FileOutputStream fos = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.flush();
            fos.close();
            path = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return path;
    }

    /**
     * 调用系统裁剪，剪裁成功后保存图片
     */
    public void cropPhoto(Uri uri) {
        // The aspect values ask for a square crop, while outputX/outputY ask for 1280x720.
        // return-data asks the crop activity to put the bitmap in the "data" extra that case 2
        // reads. The URI grants let the crop app open a FileProvider URI.
        Log.e(tag,"startPhotoZoom");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);
        intent.putExtra("outputX", 1280);
        intent.putExtra("outputY", 720);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, 2);
    }

    public void openGallery(String prefix) {
        Log.e(tag,"openGallery"+prefix);
        // The gallery result is read from the returned URI through the content resolver. The
        // return-data extra is not consulted by the code-0 handler.
        if(prefix != null) filePrefix = prefix;
        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
        openAlbumIntent.setType("image/*");
        openAlbumIntent.putExtra("return-data", true);
        activity.startActivityForResult(openAlbumIntent, 0);
    }

    public void openCamera(String prefix) {
        Log.e(tag,"openCamera"+prefix);
        if(prefix != null) filePrefix = prefix;
        // If permission is already granted, the photo starts at once. Otherwise the flow resumes
        // in onRequestPermissionsResult once the user answers.
        if(checkPermission(Manifest.permission.CAMERA)) {
            Log.e(tag,"相机权限已经开启");
            takePhoto();
        } else {
            Log.e(tag,"相机权限未开启，动态申请权限");
            requestPermission(Manifest.permission.CAMERA);
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);

        // The context must be an Activity, or this cast throws ClassCastException. Every static
        // method relies on this field.
        activity = (Activity)context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0://本地相册
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    Bitmap bmp = null;
                    // try-with-resources closes the stream. decodeStream returns null for data it
                    // cannot decode, and in that case nothing is uploaded.
                    try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                        bmp = BitmapFactory.decodeStream(in);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                    if (null != bmp) {
                        uploadBitmap(bmp);
                    }
                }
                break;
            case 1://拍照
                if (resultCode == Activity.RESULT_OK) {
                    Uri newUri;
                    // Uses the same API split as takePhoto, so the URI matches the one the camera
                    // wrote to.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        newUri = photoUri;
                    } else {
                        newUri = Uri.fromFile(photoFile);
                    }
                    cropPhoto(newUri);
                }
                break;
            case 2://剪裁图片后处理的数据
                // There is no resultCode check here. A cancelled crop that returns no intent or no
                // extras simply does nothing.
                Bundle extras = data != null ? data.getExtras() : null;
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    // Upload happens only after the save succeeds. The bitmap sent is the crop
                    // bitmap in memory, not the saved file.
                    String path = photo != null ? saveImage(photo) : null;
                    if (path != null) {
                        Log.e(tag,"开始上传喽");
                        uploadBitmap(photo);
                    } else {
                        Log.e(tag,"不能上传喽");
                    }
                }
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(tag,"申请权限回调");
        switch (requestCode) {
            case 123:
                // Only one permission is requested, so only the first result is checked. An empty
                // array (an interrupted request) leads to the dialog.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    showPermissionDialog();
                }
                break;
        }
    }
}
