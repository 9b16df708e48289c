/*
 * Collects a real name and an identity number, checks them, and sends them for identity
 * verification. onCreate binds the views and attaches one shared text watcher to both fields, then
 * initData loads the cached user and a requester. Tapping submit runs validateInput, and only when
 * it passes does submitAuthen copy the two values onto the cached UserInfo and pass it to
 * authenIdentity with a callback built around this activity. The agreement link opens a
 * WebActivity, and the agreement box starts checked.
 */
package com.beltalin.p2p.v2.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.WebActivity;

import api.PwdRequester;
import api.UserInfo;
import api.PwdRequesterImpl;
import net.endlessstudio.xhtmlparser.HtmlParser;
import util.AppUtils;

public class AuthenIdenActivity extends BaseActivity implements
                View.OnClickListener {

        private static final String TAG = AuthenIdenActivity.class.getSimpleName();

        /**
         * These fields are package-visible, unlike nameEdit and bankMarkText, so classes in this
         * package can reach them.
         */
        Context context;
        PwdRequester apiClient;
        EditText identityEdit;
        private EditText nameEdit;
        private TextView bankMarkText;
        View submitButton;
        CheckBox agreementCheck;
        UserInfo userInfo;

        /**
         * The same watcher instance serves both edit fields, so it is built with the activity
         * rather than with one field.
         */
        private TextWatcher textWatcher = new IdenTextWatcher(this);

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_v2_authen_identity);
                initViews();
                initData();
        }

        private void initViews() {
                // 返回按钮
                findViewById(R.id.back_btn).setOnClickListener(this);
                ((TextView) findViewById(R.id.bar_title)).setText(R.string.authen_identi);
                identityEdit = (EditText) findViewById(R.id.identity);
                identityEdit.addTextChangedListener(textWatcher);
                nameEdit = (EditText) findViewById(R.id.name);
                nameEdit.addTextChangedListener(textWatcher);
                bankMarkText = (TextView) findViewById(R.id.bankmark);
                bankMarkText.setOnClickListener(this);
                final String text = getString(R.string.bank_card_add_info5);
                // The agreement string is markup, and HtmlParser turns it into styled text before
                // it is shown.
                HtmlParser parser = new HtmlParser(null);
                bankMarkText.setText(parser.parseText(text));
                agreementCheck = (CheckBox) findViewById(R.id.bankAgreement);
                agreementCheck.setOnCheckedChangeListener(new AgreementCheckListener(this));
                // This is set after the listener is attached, so if the box starts unchecked the
                // listener runs once for this initial state.
                agreementCheck.setChecked(true);
                submitButton = findViewById(R.id.submit_btn);
                submitButton.setOnClickListener(this);
        }

        private void initData() {
                context = this;
                apiClient = new PwdRequesterImpl();
                userInfo = P2PApplication.getInstance().getCurrentUserInfo();
        }

        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                case R.id.back_btn:
                        onBackPressed();
                        break;
                case R.id.bankmark:
                        Intent intent = new Intent();
                        intent.setClass(this, WebActivity.class);
                        // The title extra carries a string resource id, not the text itself.
                        intent.putExtra("extra_web_title", R.string.web_title_managedagreement);
                        intent.putExtra("extra_web_url",
                                        "http://www.lender.example/account.html");
                        startActivity(intent);
                        break;
                case R.id.submit_btn:
                        if (validateInput()) {
                                submitAuthen();
                        }
                        break;
                }
        }

        /**
         * The checks run in order and stop at the first failure, which gets focus and a toast. The
         * name is only tested for emptiness without trimming, so "  " passes, while the identity
         * is trimmed and must pass AppUtils.isValidIdentity. Example: name "Li" with an empty
         * identity focuses the identity field, shows error_identi and returns false.
         */
        private boolean validateInput() {
                boolean result = false;
                String identity = identityEdit.getText().toString().trim();
                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                        nameEdit.requestFocus();
                        AppUtils.showToast(context, R.string.error_real_name);
                } else if (TextUtils.isEmpty(identity) || !AppUtils.isValidIdentity(identity)) {
                        identityEdit.requestFocus();
                        AppUtils.showToast(context, R.string.error_identi);
                } else {
                        result = true;
                }
                return result;
        }

        /**
         * 提交认证信息
         */
        private void submitAuthen() {
                // The name is stored untrimmed and the identity trimmed, matching how
                // validateInput tested them.
                userInfo.setRealName(nameEdit.getText().toString());
                userInfo.setIdentity(identityEdit.getText().toString().trim());
                // The outcome is handled by the callback, which holds this activity; TAG goes
                // along with the request.
                apiClient.authenIdentity(userInfo, new AuthenIdenCallback(this), TAG);
        }

}
