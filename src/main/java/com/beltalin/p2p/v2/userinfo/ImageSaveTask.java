package com.beltalin.p2p.v2.userinfo;

import com.beltalin.p2p.R;
import com.beltalin.p2p.upload.HttpMultipartPost;
import com.beltalin.p2p.userinfo.UploadBankPicActivity;
import com.beltalin.p2p.util.Constants;

import util.AppUtils;

/**
 * Saves the cropped avatar on the server with the program's upload (HttpMultipartPost, which
 * starts from the main thread). The server answers with the avatar's address, which the upload
 * keeps on the user; the profile loads it from there when it refreshes.
 */
class ImageSaveTask implements Runnable, UploadBankPicActivity.UploadListener {
        private final UserActivity activity;
        private final String path;

        ImageSaveTask(UserActivity activity, String path) {
                this.activity = activity;
                this.path = path;
        }

        @Override
        public void run() {
                activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                new HttpMultipartPost(activity, "/user/saveAvatar", path, ImageSaveTask.this).execute();
                        }
                });
        }

        @Override
        public void updateView(int type) {
                AppUtils.showToast(activity, type == Constants.UPLOAD_SUCC ? R.string.v2_avatar_saved
                                : R.string.v2_avatar_not_saved);
        }
}
