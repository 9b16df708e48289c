/*
 * Lets the user top up their account by showing the bound bank card or a way to add one, the
 * maximum amount and the recharge fee. It also keeps the amount field a well-formed number with at
 * most two decimals. Submitting validates the amount against the card and the maximum, asks for
 * confirmation in a dialog, and only then sends the charge request. The fee query and the charge
 * request are both tagged with TAG, which onDestroy uses to cancel whatever is still pending.
 */
package com.beltalin.p2p.userinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.entity.FeeRate;
import com.beltalin.p2p.entity.IBank;
import com.beltalin.p2p.entity.IBankImpl;
import com.beltalin.p2p.entity.Types;
import com.beltalin.p2p.entity.User;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.util.DialogAPI;
import com.beltalin.p2p.util.Util;

public class ChargeActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ChargeActivity.class.getSimpleName();
	private EditText mMoney;
	private TextView mBankInfo;
	private ImageView mPic;
	private View mBankView;
	private Context mContext;

	private IBank mIbank;
	private User mUser;
	private FeeRate mFeeRate;
	private TextView mFeeRateView;

	private TextView mMaxAmt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge);
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.bar_title)).setText(R.string.charge);

		mMoney = (EditText) findViewById(R.id.money);
		// Rewrites the amount as it is typed; each setText here fires the watcher again, and that
		// second pass finds the text already valid.
		mMoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.toString().contains(".")) {
					// More than two digits after the dot are cut off, so "12.345" becomes "12.34"
					// with the cursor moved to the end.
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						mMoney.setText(s);
						mMoney.setSelection(s.length());
					}
				}

				// A lone dot becomes "0." with the cursor placed after it.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					mMoney.setText(s);
					mMoney.setSelection(2);
				}

				// A leading zero may only be followed by a dot, so typing "05" leaves "0".
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						mMoney.setText(s.subSequence(0, 1));
						mMoney.setSelection(1);
						return;
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mBankInfo = (TextView) findViewById(R.id.bank_info);
		mPic = (ImageView) findViewById(R.id.pic);
		mBankView = findViewById(R.id.bank_view);
		mBankView.setOnClickListener(this);
		findViewById(R.id.submit_btn).setOnClickListener(this);

		mFeeRateView = (TextView) findViewById(R.id.fee_rate);
		mMaxAmt = (TextView) findViewById(R.id.max_amt);
	}

	private void initData() {
		mUser = P2PApplication.getInstance().getCurrentUser();
		mContext = this;
		mIbank = new IBankImpl();
		// With a card on file, the row shows the bank name and the last five characters of the
		// card number and cannot be tapped. Without one, it invites the user to add a card and
		// opens BankCardAddActivity on tap.
		if (!TextUtils.isEmpty(mUser.getBankCardNo())) {
			String bankName = Types.getBankName(mContext, mUser.getBankCode());
			String cardNo = mUser.getBankCardNo();
			String subBankNum = mContext.getString(R.string.sub_bank_num,
					cardNo.substring(cardNo.length() - 5));
			mBankInfo.setText(bankName + "  " + subBankNum);
			mBankView.setClickable(false);
			mPic.setVisibility(View.GONE);
		} else {
			mBankInfo.setText(R.string.add_bank);
			mBankView.setClickable(true);
			mPic.setVisibility(View.VISIBLE);
		}

		mMaxAmt.setText(getString(R.string.max_amt, mUser.getMaxAmt()));
		getFeeRate();
	}

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mContext.getString(R.string.charge_dialog, mMoney
				.getText().toString()));
		builder.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		// The charge is sent only from this confirm button, never directly from the submit button.
		builder.setPositiveButton(mContext.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						submit();
					}
				});
		builder.create().show();
	}

	private void getFeeRate() {
		mIbank.queryFee("recharge_fee", new CallBackListener() {

			@Override
			public void onResponseOK() {
				if (mFeeRate != null) {
					mFeeRate = null;
				}
				mFeeRate = mIbank.getFeeRate();
				// Type 0 shows only the rate, while type 1 also shows the maximum and minimum. Any
				// other type or a null result leaves the fee text unchanged, and query errors are
				// ignored.
				if (mFeeRate != null) {
					if (mFeeRate.getType() == 0) {
						mFeeRateView.setText(mContext.getString(
								R.string.fee_rate0, mFeeRate.getRate()));
					} else if (mFeeRate.getType() == 1) {
						mFeeRateView.setText(mContext.getString(
								R.string.fee_rate1, mFeeRate.getRate(),
								mFeeRate.getMaxValue(), mFeeRate.getMinValue()));
					}
				}
			}

			@Override
			public void onResponseErro(int erroid) {
			}
		}, TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.submit_btn:
			if (checkBeforSubmit()) {
				showDialog();
			}
			break;
		case R.id.bank_view:
			Intent intent = new Intent(this, BankCardAddActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left_enter, 0);
			break;
		}
	}

	private boolean checkBeforSubmit() {
		boolean flag = true;
		String money = mMoney.getText().toString();
		double maxAmt = 0;
		// An unparsable maximum leaves maxAmt at 0, which turns the upper-limit check off.
		try {
			maxAmt = Double.parseDouble(mUser.getMaxAmt());
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(money) || !Util.isFloat(money)) {
			flag = false;
			mMoney.requestFocus();
			Util.showToast(mContext, R.string.error_money);
		} else if (maxAmt > 0 && Double.parseDouble(money) - maxAmt > 0) {
			flag = false;
			mMoney.requestFocus();
			mMoney.setText("");
			Util.showToast(mContext, R.string.more_than_max_money);
		} else if (TextUtils.isEmpty(mUser.getBankCardNo())) {
			flag = false;
		}
		return flag;
	}

	private void submit() {
		DialogAPI.showProgressDialog(this, TAG, "充值中...");
		// The raw field text is sent as the amount once checkBeforSubmit has accepted it.
		mIbank.charge(mUser.getToken(), mUser.getUserName(), mMoney.getText()
				.toString(), new CallBackListener() {

			@Override
			public void onResponseOK() {
				DialogAPI.hideDialog();
				Toast.makeText(mContext, R.string.charge_ok, Toast.LENGTH_SHORT)
						.show();
				finish();
			}

			@Override
			public void onResponseErro(int erroid) {
				// A failed charge only hides the dialog, keeping the entered amount for another
				// attempt.
				DialogAPI.hideDialog();
			}
		}, TAG);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.right_exit);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		P2PApplication.getInstance().cancelPendingRequests(TAG);
	}
}
