package com.dramevo.sticker.gif.template.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import com.dramevo.sticker.gif.template.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Bitmap, file and sharing helpers used by the activities.
 */
public class Helper {

    /**
     * Decodes the image behind the URI, sampled down by a power of two while both sides stay at
     * least the requested size.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, uri, options);

        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
                && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + uri);
        }
        return bitmap;
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream stream = context.getContentResolver().openInputStream(uri);
        if (stream == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            stream.close();
        }
    }

    public static boolean deviceHasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * A new, uniquely named file in the public Pictures folder for the camera to write.
     */
    public static File createImageFile() throws IOException {
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        storageDir.mkdirs();
        return File.createTempFile("IMG_" + timeStamp() + "_", ".jpg", storageDir);
    }

    /**
     * Saves the cropped picture in the app's own storage and returns its path.
     */
    public static String saveBitmapToInternalMemory(Context context, Bitmap bitmap) throws IOException {
        return saveBitmap(new File(context.getFilesDir(), "cropped_image.png"), bitmap);
    }

    /**
     * Saves GIF frame number index in the app's own storage and returns its path, or null when it
     * cannot be written.
     */
    public static String saveBitmapsForGifToInternalMemory(Context context, Bitmap bitmap, int index) {
        try {
            return saveBitmap(new File(context.getFilesDir(), "gif_frame_" + index + ".png"), bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String saveBitmap(File file, Bitmap bitmap) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * The view as it is drawn, in a new bitmap of its size.
     */
    public static Bitmap getViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static String createGifName() {
        return "GIF_" + timeStamp() + ".gif";
    }

    private static String timeStamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    public static void shareViaTwitter(String path, Activity activity) {
        shareVia(path, activity, "com.twitter.android");
    }

    public static void shareViaFbMessenger(String path, Activity activity) {
        shareVia(path, activity, "com.facebook.orca");
    }

    public static void shareViaTumblr(String path, Activity activity) {
        shareVia(path, activity, "com.tumblr");
    }

    public static void shareViaFacebook(String path, Activity activity) {
        shareVia(path, activity, "com.facebook.katana");
    }

    public static void shareViaViber(String path, Activity activity) {
        shareVia(path, activity, "com.viber.voip");
    }

    /**
     * Hands the GIF to the given app, or tells the user that the app is not installed.
     */
    private static void shareVia(String path, Activity activity, String packageName) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getString(R.string.app_id_string), new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/gif");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage(packageName);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.app_not_installed), Toast.LENGTH_SHORT).show();
        }
    }
}
