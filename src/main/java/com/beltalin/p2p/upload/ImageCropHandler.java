package com.beltalin.p2p.upload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import util.LoadingDialog;

/**
 * On the main thread, the ends of the crop screen's two tasks: the loaded picture goes into the
 * crop frame (or, when it cannot be read, the screen closes); the saved crop's path goes back to
 * the caller as "bitmapUrl".
 */
class ImageCropHandler extends Handler {
    static final int LOADED = 1;
    static final int SAVED = 2;

    private final ImageCropActivity activity;

    ImageCropHandler(ImageCropActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == LOADED) {
            LoadingDialog.hideDialog();
            if (activity.bitmap == null) {
                activity.finish();
            } else {
                activity.clipLayout.setImageBitmap(activity.bitmap);
            }
        } else if (msg.what == SAVED) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("bitmapUrl", (String) msg.obj));
            activity.finish();
        }
    }
}
