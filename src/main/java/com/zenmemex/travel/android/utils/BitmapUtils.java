/*
 * Small picture helpers: encoding a bitmap to bytes, turning a file into a uri another app may
 * open, and starting the system crop screen. fileToUri and startPhotoZoom are meant to be used
 * together: the uri from the first is what the crop screen is given to read.
 */
package com.zenmemex.travel.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Picture helpers of the share and avatar screens.
 */
public class BitmapUtils {

    /**
     * The bitmap as PNG bytes (share thumbnails).
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument of 100; the whole image is
        // encoded, so a large bitmap gives a large array.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * A content:// uri through the app's FileProvider from Android 7 on (file:// is refused
     * there), a file:// uri before.
     */
    public static Uri fileToUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match the one of the provider declared in the manifest.
            // getUriForFile throws IllegalArgumentException for a file outside the paths that
            // provider shares.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Opens the system crop screen for a square crop of outputX x outputY px; the cropped bitmap
     * comes back in onActivityResult(requestCode) as the extra "data".
     */
    public static void startPhotoZoom(Activity activity, Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        // The cropped image comes back inside the result Intent rather than as a file, so outputX
        // and outputY should stay small enough to fit in an Intent.
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, requestCode);
    }
}
