/*
 * Lets a signed-in user subscribe an amount to one loan, which arrives in the starting Intent as a
 * serializable Investment. onCreate wires the views, and onResume redraws them from the cached
 * Investment before querying the loan again and redrawing once the fresh one arrives. onPay checks
 * the typed amount against the loan's open amount and unit, asks for confirmation, then sends the
 * purchase; on success it lowers the local balance and returns the loan id and amount to the
 * caller. The field amt carries the amount from the checks into the async callbacks and is reset
 * to 0 on each rejection or failure. onRecharge sends the user to the first verification or
 * bank-card step that applies.
 */
package com.beltalin.p2p.invest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.entity.Investment;
import com.beltalin.p2p.entity.InvestmentImpl;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.userinfo.AuthenActivity;
import com.beltalin.p2p.userinfo.BankCardActivity;
import com.beltalin.p2p.userinfo.BankCardBindActivity;
import com.beltalin.p2p.userinfo.ChargeActivity;
import com.beltalin.p2p.userinfo.UploadBankPicActivity;
import com.beltalin.p2p.util.Constants;
import com.beltalin.p2p.util.DialogAPI;
import com.beltalin.p2p.util.Util;

import java.text.DecimalFormat;

import net.endlessstudio.xhtmlparser.HtmlParser;

/**
 * 认购页面
 */
public class InvestPayActivity extends Activity {
	public static final String TAG = InvestPayActivity.class.getSimpleName();
	/**
	 * Amount being subscribed, read later by the confirm dialog and the purchase callback, so it
	 * must stay set between onPay and the server reply; 0 means nothing pending.
	 */
	int amt = 0;
	/** 用于解析带格式的提示文字 **/
	HtmlParser parser = new HtmlParser(null);
	private Context mContext;
	private TextView accountAmt, investAmt, investRestAmt, payinfo;
	private EditText payamt;
	private Investment mInvestment;
	private InvestmentImpl mInvestmentImpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_invest_pay);
		// Without a loan nothing can be shown or bought, so the screen closes at once; the return
		// also skips the view lookups below.
		mInvestment = (Investment) getIntent().getSerializableExtra("extra_invest");
		if (mInvestment == null) {
			finish();
			return;
		}
		TextView barTitle = (TextView) findViewById(R.id.bar_title);
		barTitle.setText(getString(R.string.invest_pay_title));
		View head_view = findViewById(R.id.head_view);
		head_view.setBackgroundColor(getResources().getColor(R.color.black_color));
		
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		investRestAmt = (TextView) findViewById(R.id.investRestAmt);
		investAmt = (TextView) findViewById(R.id.investAmt);
		accountAmt = (TextView) findViewById(R.id.accountAmt);
		payamt = (EditText) findViewById(R.id.payamt);
		payinfo = (TextView) findViewById(R.id.payinfo);
		mInvestmentImpl = new InvestmentImpl();
		initView();
		// The hint is filled with the loan unit and parsed so its markup shows as styled text.
		payinfo.setText(parser.parseText(getString(R.string.invest_pay_info, mInvestment.getLoanUnit())));
	}

	public void onPay(View v) {
		// With no signed-in user the tap is ignored without a message; the purchase below needs
		// the user name.
		if (P2PApplication.getInstance().getCurrentUser() == null) {
			return;
		}
		try {
			// Only whole numbers are accepted: a decimal such as 150.5, blank input or text throws
			// and falls into the catch as 0.
			amt = Integer.parseInt(payamt.getText().toString().trim());
		} catch (Exception e) {
			amt = 0;
		}
		// Zero or less, like input that did not parse, is no amount to invest.
		if (amt <= 0) {
			Toast.makeText(this, getString(R.string.invest_pay_toast1), 3000).show();
			amt = 0;
			return;
		}

		// The balance is not checked here: the server checks the amount against it.
		// The amount may not exceed what is still open on the loan.
		if (amt > mInvestment.remainderAmt) {
			Util.showToast(mContext, R.string.invest_pay_toast11);
			amt = 0;
			return;
		}
		// A unit of 0 turns the multiple check off and avoids a modulo by zero. Example: with unit
		// 100, an amount of 250 gives 250 % 100 = 50 and is rejected, while 300 passes.
		if (mInvestment.getLoanUnit() != 0 && amt % mInvestment.getLoanUnit() != 0) {
			Toast.makeText(this, getString(R.string.invest_pay_toast2, mInvestment.getLoanUnit()), 3000).show();
			amt = 0;
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.invest_dialog);
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				amt = 0;
				dialog.dismiss();
			}
		});

		// The request goes out only on confirmation, with the user name, loan id and amt as a
		// string; cancelling clears amt instead.
		builder.setPositiveButton(mContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mInvestmentImpl.buyInvestment(P2PApplication.getInstance().getCurrentUser().getUserName(), mInvestment.getLoanId(), amt + "",
						new CallBackListener() {
							@Override
							public void onResponseOK() {
								// The cached user's balance is lowered by the same amount at once,
								// so the local figure matches the purchase before any refresh.
								P2PApplication.getInstance().getCurrentUser().cutCashBalance(amt);
								Intent i = new Intent();
								i.putExtra("extra_invest_id", mInvestment.getLoanId());
								i.putExtra("extra_invest_amt", amt);
								// The caller receives the loan id and amount under result code
								// RESULTCODE_INVEST.
								setResult(Constants.RESULTCODE_INVEST, i);
								Toast.makeText(InvestPayActivity.this, getString(R.string.invest_pay_toast3), 3000).show();
								finish();
							}

							@Override
							public void onResponseErro(int erroid) {
								// On failure the screen stays open with amt cleared; no message is
								// shown from here.
								amt = 0;
							}
						}, TAG);
			}
		});
		builder.create().show();
	}

	/**
	 * Checks run in a fixed order, phone verification, then identity, then bank status, and the
	 * first match picks the screen: status 1 opens recharge, 2 card binding, 0 or 3 the card
	 * screen, 4 or 6 picture upload, and 5 only shows a toast.
	 */
	public void onRecharge(View v) {
		Intent i = new Intent();
		if (P2PApplication.getInstance().getCurrentUser().getPhoneStatus() == 0) {
			i.setClass(this, AuthenActivity.class);
			i.putExtra("extra_authen", "authen_phone");
		}
		else if (P2PApplication.getInstance().getCurrentUser().getAuthStatus() == 0) {
			i.setClass(this, AuthenActivity.class);
			i.putExtra("extra_authen", "authen_identity");
		}
		else if (P2PApplication.getInstance().getCurrentUser().getBankStatus() == 1) {
			i.setClass(this, ChargeActivity.class);
		}
		else if (P2PApplication.getInstance().getCurrentUser().getBankStatus() == 2) {
			i.setClass(mContext, BankCardBindActivity.class);
		}
		else if (P2PApplication.getInstance().getCurrentUser().getBankStatus() == 0
				|| P2PApplication.getInstance().getCurrentUser().getBankStatus() == 3) {
			i.setClass(mContext, BankCardActivity.class);
		}
		else if (P2PApplication.getInstance().getCurrentUser().getBankStatus() == 6
				|| P2PApplication.getInstance().getCurrentUser().getBankStatus() == 4) {
			i.setClass(mContext, UploadBankPicActivity.class);
		}
		else if (P2PApplication.getInstance().getCurrentUser().getBankStatus() == 5) {
			Util.showToast(mContext, R.string.upload_pic_check);
			// Nulling the Intent is how status 5 skips the startActivity call below.
			i = null;
		}
		if (i != null) {
			startActivity(i);
		}
	}

	@Override
	protected void onResume() {
		// The cached loan is drawn first so the fields are filled while the network refresh runs.
		initView();
		getInvestmentInfo();
		super.onResume();
	}

	private void getInvestmentInfo() {

		// The progress dialog is hidden again in both callbacks.
		DialogAPI.showProgressDialog(this, TAG, "");
		mInvestmentImpl.queryInvestmentInfo(mInvestment.getLoanId(), new CallBackListener() {
			@Override
			public void onResponseOK() {
				DialogAPI.hideDialog();
				
				// The fresh loan replaces the one from the Intent, so later checks in onPay use
				// the server's values.
				mInvestment = mInvestmentImpl.getInvestment();
				
				initView();
			}

			@Override
			public void onResponseErro(int erroid) {
				DialogAPI.hideDialog();
				
				Toast.makeText(InvestPayActivity.this, "获取投标信息失败.请重试.", 3000).show();
			}
		}, TAG);
	}

	private void initView() {
		// At least one integer digit and exactly two decimals, e.g. 1234.5 shows as 1234.50 and
		// 0.5 as 0.50.
		DecimalFormat df = new DecimalFormat("#0.00");
		investRestAmt.setText(parser.parseText(getString(R.string.invest_pay_restamt, df.format(mInvestment.surplusAmt()))));
		investAmt.setText(parser.parseText(getString(R.string.invest_pay_investamt, df.format(mInvestment.remainderAmt))));
		double cashBalance = 0;
		// A missing or non-numeric balance throws here and is shown as 0.00 instead.
		try {
			cashBalance = Double.parseDouble(P2PApplication.getInstance().getCurrentUser().getCashBalance());
		} catch (Exception e) {
		}
		accountAmt.setText(parser.parseText(getString(R.string.invest_pay_account_amt, df.format(cashBalance))));
		// The input is reset to the whole open amount on every redraw, including each onResume and
		// each refresh, replacing whatever the user had typed.
		payamt.setText(mInvestment.remainderAmt + "");
	}
}
