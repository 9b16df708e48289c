/*
 * Shows a four-step verification ladder (phone, identity, bank card, card picture upload) and
 * sends each step button to the screen that completes it. onCreate reads an optional caller class
 * name and, if a user is cached, asks for the user's status through a callback built around this
 * activity. onResume redraws from the cached UserInfo through refreshStepStatus. A step is only
 * marked done when the step before it is selected, so progress cascades from phone to upload. Back
 * navigation returns to the caller named in the intent when one was given.
 */
package com.beltalin.p2p.v2.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.userinfo.BankCardAddActivity;
import com.beltalin.p2p.userinfo.BankCardBindActivity;
import com.beltalin.p2p.userinfo.UploadBankPicActivity;

import api.PwdRequester;
import api.UserInfo;
import api.PwdRequesterImpl;

public class AuthenStepActivity extends BaseActivity implements View.OnClickListener {

        private static final String TAG = AuthenStepActivity.class.getSimpleName();

        private Context context;

        private PwdRequester apiClient;

        UserInfo userInfo;

        /**
         * This holds the class name from the "from_activity" extra. onBackPressed loads it with
         * Class.forName, so it must be a fully qualified name.
         */
        private String fromActivity = null;// 上一个页面

        private ImageView firstPic;// 第一部分图
        private ImageView secondPic;// 第二部分图
        private ImageView thirdPic;// 第三部分图
        private ImageView forthPic;// 第四部分图
        private TextView phoneButton;
        private TextView idenButton;
        private TextView bankButton;
        private TextView infoButton;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_authen_step);

                Intent intent = this.getIntent();
                if (intent != null) {
                        fromActivity = intent.getStringExtra("from_activity");
                }

                initViews();
                initData();
        }

        private void initViews() {
                // 返回按钮
                findViewById(R.id.back_btn).setOnClickListener(this);
                ((TextView) findViewById(R.id.bar_title)).setText(R.string.v2_authen_info);
                phoneButton = (TextView) findViewById(R.id.phone_btn);
                phoneButton.setOnClickListener(this);
                idenButton = (TextView) findViewById(R.id.iden_btn);
                idenButton.setOnClickListener(this);
                bankButton = (TextView) findViewById(R.id.bank_btn);
                bankButton.setOnClickListener(this);
                infoButton = (TextView) findViewById(R.id.info_btn);
                infoButton.setOnClickListener(this);
                firstPic = (ImageView) findViewById(R.id.first_pic);
                secondPic = (ImageView) findViewById(R.id.second_pic);
                thirdPic = (ImageView) findViewById(R.id.third_pic);
                forthPic = (ImageView) findViewById(R.id.forth_pic);
        }

        private void initData() {
                context = this;
                apiClient = new PwdRequesterImpl();
                userInfo = P2PApplication.getInstance().getUserInfo(this);
                if (userInfo != null) {
                        // The status request is made only when a user is cached; without one the
                        // steps keep their layout defaults.
                        fetchStatus();
                }
        }

        /**
         * 根据信息刷新界面状态
         */
        final void refreshStepStatus() {
                // 第一部分
                if (userInfo.getPhoneStatus() == 1) {
                        // 已绑定
                        phoneButton.setSelected(true);
                        // A finished step is selected and made unclickable, so taps on it no
                        // longer reach onClick, and the next step's button is enabled.
                        phoneButton.setClickable(false);
                        phoneButton.setText(R.string.v2_step1_finish_btn);
                        firstPic.setImageResource(R.drawable.v2_verify_b5);
                        idenButton.setEnabled(true);
                } else {
                        // 未绑定
                        phoneButton.setEnabled(true);
                }
                // 第二部分
                if (phoneButton.isSelected()) {
                        // Identity is judged only if the phone button was selected above, because
                        // button selection is the hand-off between steps. With a phone status
                        // other than 1, the later steps keep their layout state even if the cached
                        // user reports them done.
                        if (userInfo.getIdenStatus() == 1) {
                                // 已认证
                                idenButton.setSelected(true);
                                idenButton.setClickable(false);
                                idenButton.setText(R.string.v2_step2_finish_btn);
                                secondPic.setImageResource(R.drawable.v2_verify_b5);
                                bankButton.setEnabled(true);
                        }
                }
                // 第三部分
                int bankStatus = userInfo.getBankStatus();
                if (idenButton.isSelected()) {
                        // Bank status 1, or any value from 4 up, counts as bound. Example: status
                        // 5 marks step three done and enables the upload step, which the block
                        // below shows as under review. Status 2 shows checking, status 3 shows
                        // failure with a fail background and picture, and status 0 changes
                        // nothing.
                        if (bankStatus >= 4 || bankStatus == 1) {
                                // 已绑定
                                bankButton.setSelected(true);
                                bankButton.setClickable(false);
                                bankButton.setText(R.string.v2_step3_finish_btn);
                                thirdPic.setImageResource(R.drawable.v2_verify_b5);
                                infoButton.setEnabled(true);
                        } else {
                                if (bankStatus == 2) {
                                        // 绑定中
                                        bankButton.setText(R.string.v2_step3_checking_btn);
                                } else if (bankStatus == 3) {
                                        bankButton.setText(R.string.v2_step_fail_btn);
                                        bankButton
                                                        .setBackgroundResource(R.drawable.btn_authen_fail_selector);
                                        thirdPic.setImageResource(R.drawable.v2_verify_b6);
                                }
                        }
                }
                // 第四部分
                if (bankButton.isSelected()) {
                        // Only status 1 marks the upload step done; 6 shows failure and 5 shows
                        // checking. Status 4 leaves the enabled button with its default text so it
                        // can be tapped to upload.
                        if (bankStatus == 1) {
                                // 已完成
                                infoButton.setSelected(true);
                                infoButton.setClickable(false);
                                infoButton.setText(R.string.v2_step4_finish_btn);
                                forthPic.setImageResource(R.drawable.v2_verify_b5);
                        } else if (bankStatus == 6) {
                                // 提交失败，可再次提交
                                infoButton.setText(R.string.v2_step_fail_btn);
                                infoButton
                                                .setBackgroundResource(R.drawable.btn_authen_fail_selector);
                                forthPic.setImageResource(R.drawable.v2_verify_b6);
                        } else if (bankStatus == 5) {
                                // 提交成功，审核中
                                infoButton.setText(R.string.v2_step4_checking_btn);
                                infoButton.setBackgroundResource(R.drawable.btn_authen_step_selector);
                                forthPic.setImageResource(R.drawable.v2_b4);
                        }
                }
        }

        @Override
        protected void onResume() {
                super.onResume();
                // The cache is re-read on every resume so results from the step screens started
                // below show when the user returns. This also runs right after onCreate, before
                // the status request has answered.
                userInfo = P2PApplication.getInstance().getUserInfo(this);
                if (userInfo != null) {
                        refreshStepStatus();
                }
        }

        @Override
        public void onClick(View v) {
                // intent stays null for back and for bank or upload taps whose status has no
                // matching screen, so nothing starts in those cases.
                Intent intent = null;
                switch (v.getId()) {
                case R.id.back_btn:
                        onBackPressed();
                        break;
                case R.id.phone_btn:// 认证手机
                        intent = new Intent(context, BindPhoneActivity.class);
                        break;
                case R.id.iden_btn:// 认证身份信息
                        intent = new Intent(context, AuthenIdenActivity.class);
                        break;
                case R.id.bank_btn:
                        // 认证银行
                        if (userInfo.getBankStatus() == 2) {
                                intent = new Intent(context, BankCardBindActivity.class);
                        } else if (userInfo.getBankStatus() == 0 || userInfo.getBankStatus() == 3) {
                                intent = new Intent(context, BankCardAddActivity.class);
                        }
                        break;
                case R.id.info_btn:// 上传银行卡图
                        // Any status from 4 up opens the upload screen, including 5 and 6.
                        if (userInfo.getBankStatus() >= 4) {
                                intent = new Intent(context, UploadBankPicActivity.class);
                        }
                        break;
                }
                if (intent != null) {
                        startActivity(intent);
                }
        }

        /**
         * 获取用户信息及状态
         */
        private void fetchStatus() {
                // The request uses the cached user's id and token, and the reply goes to a
                // callback that holds this activity.
                apiClient.fetchUserStatus(userInfo.getUserId(), userInfo.getToken(),
                                new StepStatusCallback(this), TAG);
        }

        @Override
        public void onBackPressed() {
                if (TextUtils.isEmpty(fromActivity)) {
                        super.onBackPressed();
                } else {
                        // 根据 fromActivity 回到指定页面
                        Intent intent = new Intent();
                        try {
                                // Starts the named class, slides it in with left_enter, and
                                // finishes this screen instead of popping the back stack. If the
                                // class cannot be loaded, the stack trace is printed and this
                                // screen stays open.
                                intent.setClass(context, Class.forName(fromActivity));
                                startActivity(intent);
                                overridePendingTransition(R.anim.left_enter, 0);
                                finish();
                        } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                        }
                }
        }
}
