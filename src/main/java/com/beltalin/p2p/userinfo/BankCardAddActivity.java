/*
 * Form for binding a bank card. The bank comes back from SelectBankActivity and the branch
 * province and city come back from SelectBankDepositActivity, both through onActivityResult. They
 * are held in mBank, province and city. Submit checks, in order, the bank, the province, a
 * non-empty card number and Util.isBank, then calls IBankImpl.bindBank behind a progress dialog.
 * On success it updates the current user's bank fields, sets RESULT_OK, opens BankCardBindActivity
 * and finishes.
 */
package com.beltalin.p2p.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.WebActivity;
import com.beltalin.p2p.entity.Bank;
import com.beltalin.p2p.entity.IBankImpl;
import com.beltalin.p2p.entity.User;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.util.Constants;
import com.beltalin.p2p.util.DialogAPI;
import com.beltalin.p2p.util.Util;

import net.endlessstudio.xhtmlparser.HtmlParser;

/**
 * 银行卡添加页面
 */
public class BankCardAddActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = BankCardAddActivity.class.getSimpleName();

	private User mUser = null;
	private TextView bankmark;
	private CheckBox bankAgreement;
	/**
	 * Null until a bank is chosen. The submit checks use that as "no bank selected".
	 */
	private Bank mBank;
	private TextView bankAddr;
	private TextView selectorBankInfo;
	private TextView bankName;
	private TextView selectorBank;
	/**
	 * Null until a branch result arrives. Submit checks province only, not city.
	 */
	private String province;
	private String city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankcard_add_layout);
		mUser = P2PApplication.getInstance().getCurrentUser();
		TextView barTitle = (TextView) findViewById(R.id.bar_title);
		barTitle.setText(getString(R.string.bank_card_add_title));
		barTitle.setFocusable(true);
		barTitle.setFocusableInTouchMode(true);

		View head_view = findViewById(R.id.head_view);
		head_view.setBackgroundColor(this.getResources().getColor(R.color.black_color));
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.addbank).setOnClickListener(this);
		findViewById(R.id.bankinfo).setOnClickListener(this);
		findViewById(R.id.bankadd).setOnClickListener(this);
		bankmark = (TextView) findViewById(R.id.bankmark);
		bankmark.setOnClickListener(this);

		final HtmlParser parser = new HtmlParser(null);
		final Spannable spannable = parser.parseText(getString(R.string.bank_card_add_agreement));
		bankmark.setText(spannable);

		bankAddr = (TextView) findViewById(R.id.bankAddr);
		selectorBankInfo = (TextView) findViewById(R.id.selectorBankInfo);
		bankName = (TextView) findViewById(R.id.bankName);
		selectorBank = (TextView) findViewById(R.id.selectorBank);
		// The chosen values stay hidden until a result arrives. onActivityResult then shows them
		// and hides the selector prompts.
		bankAddr.setVisibility(View.GONE);
		bankName.setVisibility(View.GONE);

		bankAgreement = (CheckBox) findViewById(R.id.bankAgreement);
		bankAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				findViewById(R.id.bankadd).setEnabled(isChecked);
			}
		});
		// The listener is attached first, so the submit button follows any state change made here.
		bankAgreement.setChecked(true);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// A single Intent is shared by the branches; only the branch taken fills and uses it.
		final Intent i = new Intent();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.bankmark:
			i.setClass(this, WebActivity.class);
			i.putExtra("extra_web_title", R.string.chargement);
			i.putExtra("extra_web_url", "http://www.p2p-lender.example/bank.html");
			startActivity(i);
			break;
		case R.id.addbank:
			i.setClass(this, SelectBankActivity.class);
			startActivityForResult(i, Constants.REQUESTCODE_SELECTBANK);
			break;
		case R.id.bankinfo:
			i.setClass(this, SelectBankDepositActivity.class);
			startActivityForResult(i, Constants.REQUESTCODE_SELECTBANKDEPOSIT);
			break;
		case R.id.bankadd:
			final IBankImpl iBankImpl = new IBankImpl();

			// Each check that fails shows its own toast and breaks out before any request. The
			// first failure stops the rest.
			if (mBank == null) {
				Toast.makeText(this, getString(R.string.bank_card_add_toast1), 3000).show();
				break;
			} else if (province == null || province.length() == 0) {
				Toast.makeText(this, getString(R.string.bank_card_add_toast2), 3000).show();
				break;
			}
			final String bankCardNo = ((EditText) findViewById(R.id.addbankno)).getText().toString();
			if (bankCardNo == null || bankCardNo.length() == 0) {
				Toast.makeText(this, getString(R.string.bank_card_add_toast3), 3000).show();
				break;
			} else if (!Util.isBank(bankCardNo)) {
				Toast.makeText(this, getString(R.string.bank_card_add_toast4), 3000).show();
				break;
			}
			// bankCardNo is final, so the success callback can store the same number it sent.
			iBankImpl.bindBank(mUser.getUserName(), bankCardNo, mBank.bankCode, province, city, new CallBackListener() {

				@Override
				public void onResponseOK() {
					// 绑定成功，bankStatus 设为 2
					DialogAPI.hideDialog();
					final P2PApplication app = P2PApplication.getInstance();
					// Sets bankStatus to 2, which BankCardActivity treats as bound, with the card it
					// shows.
					app.getCurrentUser().setBankStatus(2);
					app.getCurrentUser().setBankCardNo(bankCardNo);
					app.getCurrentUser().setBankCode(mBank.bankCode);
					// RESULT_OK must be set before finish() so BankCardActivity receives it under
					// REQUESTCODE_ADD_BANK and closes as well.
					setResult(RESULT_OK);
					Toast.makeText(BankCardAddActivity.this, getString(R.string.bank_card_add_toast5), 3000).show();
					// Opens the bind confirmation and then closes this form, so back does not
					// return to it.
					Intent i = new Intent();
					i.setClass(BankCardAddActivity.this, BankCardBindActivity.class);
					startActivity(i);
					finish();
				}

				@Override
				public void onResponseErro(int erroid) {
					// The form keeps its entries, so the user can retry after the toast.
					DialogAPI.hideDialog();
					Toast.makeText(BankCardAddActivity.this, getString(R.string.bank_card_add_toast6), 3000).show();
				}
			}, TAG);
			// Shown right after the request starts and keyed by TAG. Both callbacks hide it.
			DialogAPI.showProgressDialog(this, TAG, getString(R.string.bank_card_add_loading));
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are used. REQUESTCODE_SELECTBANKDEPOSIT returns province and city,
		// and REQUESTCODE_SELECTBANK returns the selected bank.
		if (resultCode == RESULT_OK) {
			if (requestCode == Constants.REQUESTCODE_SELECTBANKDEPOSIT) {
				if (data != null) {
					province = data.getStringExtra("extra_province");
					city = data.getStringExtra("extra_city");
					bankAddr.setVisibility(View.VISIBLE);
					// The label is the city followed by "分行"; for example, city "X" shows "X分行".
					bankAddr.setText(city + "分行");
					selectorBankInfo.setVisibility(View.GONE);
				}
			} else if (requestCode == Constants.REQUESTCODE_SELECTBANK) {
				if (data != null) {
					// bankName fills the label, and bankCode is sent later by bindBank.
					mBank = (Bank) data.getSerializableExtra("extra_bank");
					bankName.setVisibility(View.VISIBLE);
					bankName.setText(mBank.bankName);
					selectorBank.setVisibility(View.GONE);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
