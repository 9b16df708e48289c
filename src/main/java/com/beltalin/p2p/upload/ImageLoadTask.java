package com.beltalin.p2p.upload;

import android.graphics.BitmapFactory;

import com.beltalin.p2p.util.Util;

/**
 * Reads the picture to crop, down-sampled to about the screen's width by the program's helper.
 */
class ImageLoadTask implements Runnable {
    private final ImageCropActivity activity;

    ImageLoadTask(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String path = Util.compressAndSaveImage(activity.imagePath, "crop_source.jpg");
        activity.bitmap = BitmapFactory.decodeFile(path);
        activity.handler.sendEmptyMessage(ImageCropHandler.LOADED);
    }
}
