/*
 * Runs off the main thread. It takes the clipped bitmap from the crop frame, stores it as a file,
 * and posts the file's path to the crop handler, which returns it on the main thread.
 */
package com.beltalin.p2p.upload;

import android.graphics.Bitmap;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the square in the crop frame as a JPEG in the app's cache and hands its path on.
 */
class ImageSaveTask implements Runnable {
    private final ImageCropActivity activity;

    ImageSaveTask(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Bitmap clipped = activity.clipLayout.getClippedBitmap();
        // The timestamp in the name gives each crop its own file, so saving again does not
        // overwrite an earlier result.
        File file = new File(activity.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 90 on the 0 to 100 JPEG scale.
            clipped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path rides in the message's obj. ImageCropHandler casts it back to a String for the
        // "bitmapUrl" extra.
        Message msg = activity.handler.obtainMessage(ImageCropHandler.SAVED, file.getAbsolutePath());
        activity.handler.sendMessage(msg);
    }
}
