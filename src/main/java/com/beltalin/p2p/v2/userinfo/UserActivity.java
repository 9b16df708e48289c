/*
 * Displays the cached user's name, phone, verification state and avatar, and leads to the
 * verification and security screens. refreshUserInfo fills the views from the application's cached
 * UserInfo on create and again on every resume. Changing the photo runs a picker, then a cropper,
 * through onActivityResult. The cropped image path is then both posted to a handler and handed to
 * a save task on a new thread.
 */
package com.beltalin.p2p.v2.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.upload.ImageCropActivity;
import com.beltalin.p2p.upload.MediaPickerActivity;
import com.beltalin.p2p.userinfo.SecurSetActivity;
import com.beltalin.p2p.util.Constants;

import api.UserInfo;

public class UserActivity extends BaseActivity implements View.OnClickListener {

        private Context context;

        private TextView nameText;
        private TextView phoneText;
        private TextView authenStatusText;

        private UserInfo userInfo;

        ImageView photoView;

        /**
         * This handler is built around the activity, and onActivityResult posts the cropped image
         * path to it.
         */
        Handler handler = new ImageLoadTask(this);

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_v2_userinfo);
                initViews();
                initData();
        }

        private void initViews() {

                photoView = (ImageView) findViewById(R.id.photo);

                // 返回按钮
                findViewById(R.id.back_btn).setOnClickListener(this);
                ((TextView) findViewById(R.id.bar_title)).setText(R.string.v2_userinfo_title);

                nameText = (TextView) findViewById(R.id.name);
                phoneText = (TextView) findViewById(R.id.phone);
                authenStatusText = (TextView) findViewById(R.id.authen_status);
                findViewById(R.id.authen_view).setOnClickListener(this);

                findViewById(R.id.secure_view).setOnClickListener(this);
        }

        private void initData() {
                context = this;
                refreshUserInfo();
        }

        /**
         * 刷新用户信息及认证状态
         */
        private void refreshUserInfo() {
                // The cache is read each time; if no user is cached, the views keep what they last
                // showed.
                userInfo = P2PApplication.getInstance().getUserInfo(this);
                if (userInfo != null) {
                        // An empty real name shows the not-verified text in place of a name.
                        if (TextUtils.isEmpty(userInfo.getRealName())) {
                                nameText.setText(R.string.v2_not_authen);
                        } else {
                                nameText.setText(userInfo.getRealName());
                        }
                        phoneText.setText(userInfo.getPhone());
                        authenStatusText.setText(userInfo.isAuthen() ? context
                                        .getString(R.string.v2_authen) : context
                                        .getString(R.string.v2_not_authen));
                        if (!TextUtils.isEmpty(userInfo.getAvatarUrl())) {
                                // Zero default and error resources mean Volley sets nothing before
                                // the load or on failure, so the view keeps its current image
                                // until a bitmap arrives.
                                ImageLoader.ImageListener listener =
                                                ImageLoader.getImageListener(photoView, 0, 0);
                                P2PApplication.getInstance().getImageLoader()
                                                .get(userInfo.getAvatarUrl(), listener);

                        }
                }
        }

        @Override
        protected void onResume() {
                super.onResume();
                // onCreate has already run this once, so on first start it runs twice.
                refreshUserInfo();
        }

        @Override
        public void onClick(View v) {
                Intent intent = null;
                switch (v.getId()) {
                case R.id.back_btn:
                        onBackPressed();
                        break;
                case R.id.authen_view:
                        // 认证
                        intent = new Intent(context, AuthenStepActivity.class);
                        break;
                case R.id.secure_view:
                        // 安全设置
                        intent = new Intent(context, SecurSetActivity.class);
                        break;
                }
                if (intent != null) {
                        startActivity(intent);
                        // The slide animation runs only when a screen is actually started, not on
                        // back.
                        overridePendingTransition(R.anim.left_enter, R.anim.left_exit);
                }
        }

        /**
         * This is public with a single View parameter, the signature a layout onClick attribute
         * requires.
         */
        public void onPhoto(View v) {
                Intent intent = new Intent(context, MediaPickerActivity.class);
                intent.putExtra("upload_title", context.getString(R.string.select_pic));
                // REQUESTCODE_PICK_PHOTO marks the picker result that onActivityResult turns into a
                // crop request.
                this.startActivityForResult(intent, Constants.REQUESTCODE_PICK_PHOTO);
                overridePendingTransition(R.anim.left_enter, R.anim.left_exit);

        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                // The chain is: picker (REQUESTCODE_PICK_PHOTO) returns "temp_file_path", which is
                // passed to the cropper as "IMAGE_DATA_URL"; the cropper (0xaa06) returns
                // "bitmapUrl". Results other than RESULT_OK are ignored.
                if (resultCode == RESULT_OK && requestCode == Constants.REQUESTCODE_PICK_PHOTO) {
                        // A picker result with no data intent is skipped, so the cropper starts
                        // only when an intent came back.
                        if (data != null) {
                                String filepath = data.getStringExtra("temp_file_path");
                                Intent it = new Intent(context, ImageCropActivity.class);
                                it.putExtra("IMAGE_DATA_URL", filepath);

                                this.startActivityForResult(it, 0xaa06);
                        }
                } else if (resultCode == RESULT_OK && requestCode == 0xaa06) {
                        // 截图完成
                        String bitmapUrl = data.getStringExtra("bitmapUrl");
                        if (null != bitmapUrl && bitmapUrl.length() > 0) {
                                Message message = new Message();
                                message.obj = bitmapUrl;
                                // The message carries the path and reaches the handler after 200
                                // ms. ImageSaveTask gets the same path on its own thread, and the
                                // two run independently of each other.
                                handler.sendMessageDelayed(message, 200);
                                new Thread(new ImageSaveTask(this, bitmapUrl)).start();
                        } else {
                                Log.e("", "bitmap is null");
                        }

                }
        }
}
