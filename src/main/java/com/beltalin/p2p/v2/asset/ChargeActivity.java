/*
 * Lets the user charge money into their account. onCreate binds the views, and loadAccount fills
 * in the balance and maximum from the application's UserInfo. The submit button runs
 * validateInput, then confirmCharge shows an OK/cancel dialog whose listeners are separate
 * classes. showPasswordDialog, submitCharge and openResultPage are package-private, so those
 * listener classes can call them; payToken must be set before submitCharge sends it with the
 * amount. Outcomes go to FundManageResultActivity, and requests tagged with TAG are cancelled on
 * destroy.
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

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.userinfo.ChargeRecordActivity;

import java.text.DecimalFormat;

import data.ChargeRecordData;
import data.ChargeRecordDataImpl;
import data.UserInfo;
import util.AppUtils;
import util.LoadingDialog;

public class ChargeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Serves both as the request tag and as the from_activity value that FundManageResultActivity
     * compares against, so renaming the class changes both.
     */
    public static final String TAG = ChargeActivity.class.getSimpleName();
	UserInfo account;
	ChargeRecordData paymentService;
	Context context;

	/**
	 * The pay password typed in the dialog (ConfirmPwdListener sets it); the server checks it.
	 */
	String payToken = null;

	private TextView specificationView;
	private TextView balanceView;
	private TextView feeRateView;

	EditText moneyInput;
	Dialog payDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v2_fund);
        initViews();
		loadAccount();
	}

	private void initViews() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.bar_title)).setText(R.string.charge);
        TextView edit = (TextView) findViewById(R.id.bar_edit);
        edit.setText(R.string.charge_record);
        edit.setOnClickListener(this);
        edit.setVisibility(View.VISIBLE);
        moneyInput = (EditText) findViewById(R.id.money);
        moneyInput.setHint(R.string.v2_charge_hint);
        moneyInput.addTextChangedListener(new MoneyTextWatcher(this));
        ((TextView) findViewById(R.id.submit_btn)).setText(getString(R.string.charge));
		findViewById(R.id.submit_btn).setOnClickListener(this);

        balanceView = (TextView)findViewById(R.id.balance);
        feeRateView = (TextView)findViewById(R.id.fee_rate);
        specificationView = (TextView)findViewById(R.id.specification);
	}

	private void loadAccount() {
		account = P2PApplication.getInstance().getUserInfo();
		context = this;
		paymentService = new ChargeRecordDataImpl();
        // The balance must parse as a double or this throws; the pattern groups thousands and
        // keeps at most two decimals, so 1234567.891 becomes 1,234,567.89 and 1234.5 becomes
        // 1,234.5.
        String number = new DecimalFormat("###,###.##").format(Double.parseDouble(account.getBalance()));
        balanceView.setText(context.getString(R.string.money, number));
        specificationView.setText(getString(R.string.max_amt, account.getMaxAmount()));
	}

	private void confirmCharge() {
		AlertDialog.Builder diaBuilder = new AlertDialog.Builder(context);
		diaBuilder.setMessage(context.getString(R.string.charge_dialog,moneyInput.getText().toString()));
		diaBuilder.setNegativeButton(R.string.btn_cancel, new CancelClickListener(this));
		diaBuilder.setPositiveButton(context.getString(android.R.string.ok),new ConfirmClickListener(this));
		diaBuilder.create().show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_edit:
			startActivity(new Intent(ChargeActivity.this,ChargeRecordActivity.class));
			overridePendingTransition(R.anim.left_enter, 0);
			break;
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.submit_btn:
			if(validateInput()){
				confirmCharge();
			}
			break;
		}
	}
	
	private boolean validateInput(){
		String money = moneyInput.getText().toString();
		double maxAmt = 0.0;
		try{
			// A missing or unparsable maximum leaves maxAmt at 0.0, which turns off the
			// upper-limit check below.
			maxAmt = Double.parseDouble(account.getMaxAmount());		
		}catch(Exception e){
			
		}
		// The amount is parsed further down only after isMoney has accepted it here.
		if(TextUtils.isEmpty(money) || !AppUtils.isMoney(money)){
			moneyInput.requestFocus();
			AppUtils.showToast(context, R.string.error_money);
			return false;
		}else if(maxAmt > 0 && Double.parseDouble(money)-maxAmt > 0){
			moneyInput.requestFocus();
            moneyInput.setText("");
			AppUtils.showToast(context, R.string.more_than_max_money);
			return false;
		}else if(TextUtils.isEmpty(account.getPayPassword())){
			return false;
		}
		return true;
	}

	final void submitCharge() {
		LoadingDialog.show(this, TAG, "充值中...");
		// Sends the raw text of moneyInput, not a parsed number, together with payToken as set
		// from the password dialog.
		paymentService.charge(account.getToken(), account.getUserId(),
                moneyInput.getText().toString(), payToken, new PaymentCallback(this), TAG);
	}

	final void openResultPage(boolean state, String msg) {
        Intent intent = new Intent();
        intent.setClass(context, FundManageResultActivity.class);
        // These four keys are the ones FundManageResultActivity reads, and that page calls
        // parseFloat on money, so the amount must stay numeric.
        intent.putExtra("from_activity", TAG);
        intent.putExtra("state", state);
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
		// Cancels pending requests submitted under TAG, such as the charge call above.
		P2PApplication.getInstance().cancelRequests(TAG);
	}

	final void showPasswordDialog() {
        payDialog = new Dialog(this, R.style.CustomDialogStyle);
        payDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View alertView = View.inflate(this, R.layout.dialog_v2_paypwd, null);
        final EditText pwdView = (EditText) alertView.findViewById(R.id.pwd);
        alertView.findViewById(R.id.forget_pwd).setOnClickListener(new ForgetPwdListener(this));
        alertView.findViewById(R.id.cancel).setOnClickListener(new CancelPwdListener(this));
        alertView.findViewById(R.id.ok).setOnClickListener(new ConfirmPwdListener(this, pwdView));
        Window window = payDialog.getWindow();
        // set the content of the dialog
        window.getDecorView().setPadding(0, 0, 0, 0);
        // set the width of the dialog
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width, wrapped height, zero decor padding and bottom gravity together make the
        // dialog a sheet along the bottom edge.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // set the position of the dialog
        window.setGravity(Gravity.BOTTOM);

        payDialog.setOnShowListener(new PwdDialogShowListener(this, pwdView));
        payDialog.setContentView(alertView);
        payDialog.show();
	}
}
