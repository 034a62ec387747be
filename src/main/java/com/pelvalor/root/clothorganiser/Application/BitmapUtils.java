package com.pelvalor.root.clothorganiser.Application;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BitmapUtils {

    public static Uri createTempPhotoUri() {
        // save to a temporary file in the app local data folder. Use only 1 file for simplicity -- due to temporary use at the point of function call
        File photo = new File(StorageUtils.getOrCreateExternalDir(Environment.DIRECTORY_PICTURES), "CameraPhotoTemporary.jpg");
        try {
            if (!photo.exists())
                //noinspection ResultOfMethodCallIgnored
                photo.createNewFile();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return Uri.fromFile(photo);
    }

    public static byte[] toThumbnailBytes(Bitmap bitmap) {
        if (bitmap == null) return null;
        // Centre-crops and scales to 240 wide by 320 tall, then encodes at quality 100.
        Bitmap resizedBitmap = ThumbnailUtils.extractThumbnail(bitmap, 240, 320);
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, blob);
        return blob.toByteArray();
    }

    public static String saveBitmapToFile(Bitmap bitmap) {
        if (bitmap == null) return null;

        // save photo to external file
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 50 keeps full images small, compared with 100 for thumbnails.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);

        // get a timestamp to append to the photo filename to make it unique
        String timeStamp = (new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())).format(new Date());
        //noinspection SpellCheckingInspection
        File img = new File(StorageUtils.getOrCreateExternalDir(Environment.DIRECTORY_PICTURES), "IMG_" + timeStamp + ".jpg");
        // The name has one-second resolution, so a second save in the same second gets a number
        // after the timestamp instead of overwriting the first file.
        try {
            for (int n = 1; !img.createNewFile(); n++)
                img = new File(img.getParentFile(), "IMG_" + timeStamp + "_" + n + ".jpg");

            try (FileOutputStream fo = new FileOutputStream(img)) {
                fo.write(bytes.toByteArray());
            }
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return img.getAbsolutePath();
    }

    /**
     * Needs ScreenMetrics.init first. Landscape images are scaled to longSide wide, then rotated
     * to portrait. With longSide 1920, 4000x3000 becomes 1920x1440 and then 1440x1920. Portrait
     * and square images are scaled to longSide tall, so 3000x4000 becomes 1440x1920.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        float bitmapAspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();

        // rotate landscape photos to portrait
        if (bitmap.getWidth() > bitmap.getHeight()) {

            // Small landscape images keep their size but are still rotated. Scaling here uses no
            // filtering, which is faster but rougher.
            if (bitmap.getWidth() > ScreenMetrics.longSide || bitmap.getHeight() > ScreenMetrics.shortSide) {
                bitmap = Bitmap.createScaledBitmap(
                        bitmap,
                        ScreenMetrics.longSide, (int) (ScreenMetrics.longSide / bitmapAspectRatio),
                        false);
            }

            // rotate 90 degrees
            bitmap = BitmapUtils.rotateBitmap(
                    bitmap,
                    90
            );

        } else {

            if (bitmap.getWidth() > ScreenMetrics.shortSide || bitmap.getHeight() > ScreenMetrics.longSide) {
                // height to width ratio of the portrait photo
                float portraitRatio = (float) bitmap.getHeight() / bitmap.getWidth();
                bitmap = Bitmap.createScaledBitmap(
                        bitmap,
                        (int) (ScreenMetrics.longSide / portraitRatio), ScreenMetrics.longSide,
                        false);
            }
        }
        return bitmap;
    }

    static Bitmap rotateBitmap(Bitmap bitmap, float angle) {

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        // Filtering is on here, so the rotated result is smoothed.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
