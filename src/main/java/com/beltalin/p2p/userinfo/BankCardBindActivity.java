/*
 * Confirms a bank-card binding by having the user enter an amount, which is checked locally and
 * then sent to the server for verification. On creation it marks the current user's bank status as
 * 2 and shows formatted instructions. The bind button runs the checks, starts the request and
 * shows a progress dialog that both callbacks dismiss. Success moves on to UploadBankPicActivity,
 * while error 114 sets the bank status to 3 and closes the screen.
 */
package com.beltalin.p2p.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.entity.IBankImpl;
import com.beltalin.p2p.entity.User;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.util.DialogAPI;

import java.math.BigDecimal;

import net.endlessstudio.xhtmlparser.HtmlParser;

public class BankCardBindActivity extends BaseActivity implements View.OnClickListener{

	public static final String TAG = BankCardBindActivity.class.getSimpleName();
	
	private TextView bindinfo;
	
	private EditText money;
	
	private User mUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bankcard_bind_layout);
		
		// Bank status 2 is set as soon as the screen opens, before the user has entered anything.
		P2PApplication.getInstance().getCurrentUser().setBankStatus(2);
		
		mUser = P2PApplication.getInstance().getCurrentUser();
		
		TextView barTitle = (TextView) findViewById(R.id.bar_title);
		
		barTitle.setText(getString(R.string.bank_card_bind_title));
		
		View head_view = findViewById(R.id.head_view);
		
		head_view.setBackgroundColor(getResources().getColor(R.color.black_color));
		
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.bind).setOnClickListener(this);
		
		bindinfo = (TextView) findViewById(R.id.bindinfo);
		
		money = (EditText) findViewById(R.id.profit_amt);
		
		// The instruction text is stored as markup in a string resource and converted to a
		// Spannable for display.
		HtmlParser parser = new HtmlParser(null);
		
		Spannable spannable = parser.parseText(getString(R.string.bank_card_bind_info1));
		
		bindinfo.setText(spannable);
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.bind:
			float amount;
			try {
				 // Empty or non-numeric input throws here; the catch shows an error toast and
				 // leaves the switch without sending anything.
				 amount = Float.parseFloat(money.getText().toString().trim());
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.bank_card_bind_toast1), 3000).show();
				break;
			}
			
			// Scales the amount by 1000 and requires the last digit to be zero, so at most two
			// decimal places pass: "1.23" becomes 1230 and is accepted, while "1.234" becomes 1234
			// and is rejected.
			long value = new BigDecimal(amount+"").movePointRight(3).longValue();
			if(value%10 != 0){
				Toast.makeText(this, getString(R.string.bank_card_bind_toast4), 3000).show();
				break;
			}
			
			// 开始验证输入的款项,验证后等待用户上传清晰的银行卡图片
			IBankImpl bankImpl = new IBankImpl();
			
			bankImpl.bindBankValid(mUser.getUserName(), amount+"", new CallBackListener() {
				
				@Override
				public void onResponseOK() {
					DialogAPI.hideDialog();
					Toast.makeText(BankCardBindActivity.this, getString(R.string.bank_card_bind_toast2), 3000).show();

					
					Intent intent = new Intent(BankCardBindActivity.this,UploadBankPicActivity.class);
					startActivity(intent);
					finish();
					
				}
				
				@Override
				public void onResponseErro(int erroid) {
					DialogAPI.hideDialog();
				
					// Other error codes only hide the dialog, leaving the user on this screen to
					// try again.
					if(erroid == 114){
						P2PApplication.getInstance().getCurrentUser().setBankStatus(3);
						finish();
					}

				}
			}, TAG);

			DialogAPI.showProgressDialog(this, TAG, getString(R.string.bank_card_bind_loading));

			break;
		default:
			break;
		}
		
	}
	
	
	@Override
	public void finish() {
		super.finish();
		// The exit animation plays however the screen closes, including after success and after
		// error 114.
		overridePendingTransition(0, R.anim.right_exit);
	}

}
