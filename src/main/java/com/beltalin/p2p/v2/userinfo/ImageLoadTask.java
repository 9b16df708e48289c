package com.beltalin.p2p.v2.userinfo;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows the cropped avatar, whose file path comes as the message's obj, in the photo view.
 */
class ImageLoadTask extends Handler {
        private final UserActivity activity;

        ImageLoadTask(UserActivity activity) {
                super(Looper.getMainLooper());
                this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
                activity.photoView.setImageBitmap(BitmapFactory.decodeFile((String) msg.obj));
        }
}
