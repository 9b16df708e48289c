/*
 * Runs a withdrawal: it shows the balance, loads the fee rule from the "withdraw_fee" config,
 * checks the typed amount, then asks for confirmation, then the pay password, and finally submits.
 * Helper listener objects receive this activity and drive the later steps through the
 * package-visible methods showPayPwdDialog, submitWithdraw and showResult. The fields fee,
 * feeRule, token and payPwdDialog are shared across these steps. The order matters: validateInput
 * computes fee before showConfirmDialog displays it, and token must be set before submitWithdraw
 * sends it. Every request is tagged with TAG and cancelled in onDestroy.
 */
package com.beltalin.p2p.v2.asset;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;

import java.text.DecimalFormat;

import data.ChargeRecordData;
import data.ChargeRecordDataImpl;
import data.FeeRule;
import data.UserInfo;
import util.AppUtils;

public class WithDrawActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Used both as the network request tag and as the "from_activity" extra for the result screen.
	 */
	public static final String TAG = WithDrawActivity.class.getSimpleName();

	private TextView balanceView;

	EditText moneyInput;
	TextView specificationView;

	/**用户实体信息*/
	UserInfo user;

	/**
	 * Set to this activity in initData, so it is null until then.
	 */
	Context context;
	ChargeRecordData withdrawApi;
	/**提现费率*/
	FeeRule feeRule;

	/**
	 * 支付密码输入框
	 */
	Dialog payPwdDialog;

	/**手续费*/
	private double fee = 0;

	/**
	 * The pay password typed in the dialog (PayPwdOkListener sets it); submitWithdraw sends it.
	 */
	String token = null;//提现的token


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v2_fund);
		initViews();
		initData();
	}

	/**
	 * The money field gets a WithdrawMoneyWatcher, so each edit reaches that helper.
	 */
	private void initViews(){
		((TextView)findViewById(R.id.bar_title)).setText(R.string.withdraw);
		TextView tx = (TextView) findViewById(R.id.bar_edit);
		tx.setText(R.string.withdraw_record);
		tx.setOnClickListener(this);
		tx.setVisibility(View.VISIBLE);
		findViewById(R.id.back_btn).setOnClickListener(this);
		moneyInput = (EditText) findViewById(R.id.money);
		moneyInput.setHint(R.string.v2_withdraw_hint1);
		moneyInput.addTextChangedListener(new WithdrawMoneyWatcher(this));
		balanceView = (TextView) findViewById(R.id.balance);
		specificationView = (TextView) findViewById(R.id.specification);
		((TextView)findViewById(R.id.submit_btn)).setText(getString(R.string.withdraw));
		findViewById(R.id.submit_btn).setOnClickListener(this);
	}
	private void initData() {
		user = P2PApplication.getInstance().getUserInfo(this);
		context = this;
		withdrawApi = new ChargeRecordDataImpl();
		// finish() does not end this method, so the return is what stops the balance code below
		// from running on a null user.
		if (user == null) {
			finish();
			return;
		}
		// An empty or null balance, or the literal text "null", is turned into "0" so that
		// parseDouble here and in validateInput gets a number.
		if (user.getBalance() == null || user.getBalance().length() == 0 || user.getBalance().equals("null")) {
			user.setBalance("0");
		}
		// Groups thousands and keeps up to two decimals, e.g. 1234567.891 becomes "1,234,567.89".
		DecimalFormat format = new DecimalFormat("###,###.##");
		String money = format.format(Double.parseDouble(user.getBalance()));
		balanceView.setText(context.getString(R.string.money, money));
		loadFee();
	}

	private void loadFee() {
		// The fee rule arrives later through WithdrawFeeCallback. feeRule is not assigned in this
		// class, so until it is set validateInput leaves fee unchanged.
		withdrawApi.loadConfig("withdraw_fee", new WithdrawFeeCallback(this), TAG);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bar_edit:
				startActivity(new Intent(this, WithDrawRecordActivity.class));
				overridePendingTransition(R.anim.left_enter, 0);
				break;
			case R.id.submit_btn:
				// The confirm dialog opens only after the amount, the bound card, the fee and the
				// balance all pass.
				if(validateInput()){
					showConfirmDialog();
				}
				break;
			case R.id.back_btn:
				onBackPressed();
				break;
		}
	}

	/**
	 * 验证金额输入是否合法
	 * @return
	 */
	private boolean validateInput() {
		// Returns false with the input refocused for an invalid amount. With no bound card it
		// returns false without a message. Otherwise it computes fee and rejects amounts below the
		// fee or above balance minus fee.
		boolean isValid = false;
		String money = moneyInput.getText().toString();

		//判断金额数据是否为空
		if (TextUtils.isEmpty(money) || !AppUtils.isValidMoney(money) || Double.parseDouble(money) - 0 <= 0) {
			moneyInput.requestFocus();
			AppUtils.showToast(context, R.string.error_money);
			return isValid;
		}

		isValid =  !TextUtils.isEmpty(user.getBankCardId());
		if(!isValid){
			return isValid;
		}
		//手续费
		if (feeRule != null) {
			// Type 0 uses the rate as a fixed fee. Type 1 is a rate on the amount, clamped to
			// [minFee, maxFee]: 1000 × 0.002 = 2 stays 2 with min 1 and max 50, while 100 × 0.002
			// = 0.2 rises to 1. Any other type keeps fee from the previous check.
			if (feeRule.getType() == 0) {
				fee = feeRule.getRate();
			} else if (feeRule.getType() == 1) {
				fee = Double.parseDouble(money) * feeRule.getRate();
				if(fee < feeRule.getMinFee()){
					fee = feeRule.getMinFee();
				}else if(fee > feeRule.getMaxFee()){
					fee = feeRule.getMaxFee();
				}
			}
		}
		// An amount smaller than its own fee clears the input and shows the fee.
		if (Double.parseDouble(money) - fee < 0) {
			moneyInput.requestFocus();
			moneyInput.setText("");
			Toast.makeText(context, context.getString(R.string.less_than_fee, AppUtils.formatMoney(fee)), Toast.LENGTH_SHORT).show();
			return false;
		}
		// The amount plus fee must fit in the balance: with a balance of 500 and a fee of 2 the
		// largest accepted amount is 498, and that figure is shown in the message.
		if (Double.parseDouble(money) > Double.parseDouble(user.getBalance())-fee) {
			moneyInput.requestFocus();
			moneyInput.setText("");
			Toast.makeText(context, context.getString(R.string.more_than_hased_money, AppUtils.formatMoney(Double.parseDouble(user.getBalance()) - fee)), Toast.LENGTH_SHORT).show();
			return false;
		}
		isValid = true;
		return isValid;
	}

	private void showConfirmDialog() {
		AlertDialog.Builder editDialog = new AlertDialog.Builder(context);
		double money = Double.parseDouble(moneyInput.getText().toString());//提现金额
		// Shows the net amount, the typed amount minus fee, so 100 with a fee of 1 shows 99.
		editDialog.setMessage(context.getString(R.string.withdraw_dialog, AppUtils.formatMoney(money - fee)));
		editDialog.setNegativeButton(R.string.btn_cancel, new ConfirmCancelListener(this));
		editDialog.setPositiveButton(context.getString(android.R.string.ok), new ConfirmListener(this));
		Dialog dialog = editDialog.create();
		dialog.show();
	}
	/**
	 * Builds a password dialog with no title bar. The ok button goes to PayPwdOkListener with the
	 * password field, and forget and cancel go to their own listeners.
	 */
	final void showPayPwdDialog() {
		payPwdDialog = new Dialog(this, R.style.CustomDialogStyle);
		payPwdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(this, R.layout.dialog_v2_paypwd, null);
		EditText pwd = (EditText) view.findViewById(R.id.pwd);
		view.findViewById(R.id.forget_pwd).setOnClickListener(new ForgetPwdListener(this));
		view.findViewById(R.id.cancel).setOnClickListener(new CancelListener(this));
		view.findViewById(R.id.ok).setOnClickListener(new PayPwdOkListener(this, pwd));
		Window dialogWindow = payPwdDialog.getWindow();
		// Zero decor padding plus MATCH_PARENT width let the dialog span the full screen width,
		// with gravity BOTTOM pinning it to the bottom edge.
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.BOTTOM);
		// Registered before show() so the listener runs on this first display.
		payPwdDialog.setOnShowListener(new ShowListener(this, pwd));
		payPwdDialog.setContentView(view);
		payPwdDialog.show();
	}
	/**
	 * 提交提现申请
	 */
	final void submitWithdraw() {
		// Sends the raw typed amount, not the net amount, together with token as the pay password.
		withdrawApi.withdraw(user.getAccount(), user.getUserId(), moneyInput.getText().toString() , token,new SubmitCallback(this), TAG);
	}

	/**
	 * Opens FundManageResultActivity with the success flag, the typed amount and the server
	 * message.
	 */
	final void showResult(boolean state,String msg){
		Intent intent = new Intent();
		intent.setClass(context, FundManageResultActivity.class);
		intent.putExtra("from_activity", TAG);
		intent.putExtra("state",state);
		intent.putExtra("money", moneyInput.getText().toString());
		intent.putExtra("msg", msg);
		startActivity(intent);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.right_exit);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending fee-config and withdraw requests issued under TAG.
		P2PApplication.getInstance().cancelRequests(TAG);
	}

}
