/*
 * Displays the outcome of a charge or withdrawal started elsewhere. onCreate copies four extras
 * (from_activity, state, money, msg) into fields. showResult then picks the texts, colours and
 * icon by comparing from_activity with the TAG of ChargeActivity or WithDrawActivity. Both buttons
 * leave the page, back through onBackPressed and complete through finish.
 */
package com.beltalin.p2p.v2.asset;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FundManageResultActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Holds from_activity, which decides between the charge and withdraw branches in showResult.
	 */
	private String sourceActivity;
	private TextView resultText;
    private TextView reasonText;
	private TextView timeText;
	private TextView moneyText;
	private ImageView stateImage;

    private String money;
    private boolean success;
    private String message;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v2_fund_result);
        Intent intent = getIntent();
        if (intent != null) {
            sourceActivity = intent.getStringExtra("from_activity");
            // A missing state extra counts as a failure.
            success = intent.getBooleanExtra("state", false);
            money = intent.getStringExtra("money");
            message = intent.getStringExtra("msg");
        }
        initViews();
        showResult();
	}

	private void initViews() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		stateImage = (ImageView)findViewById(R.id.state_pic);
		resultText = (TextView)findViewById(R.id.result);
		reasonText = (TextView)findViewById(R.id.reason);
		timeText = (TextView)findViewById(R.id.time);
		moneyText = (TextView)findViewById(R.id.money);
		findViewById(R.id.complete).setOnClickListener(this);
	}
	
	private void showResult(){
		// The time shown is when this page is built, not when the request was handled.
		Calendar calendar = Calendar.getInstance();  
        Date date = calendar.getTime();
        // Two-digit year, then month, day, hours in 24-hour form and minutes.
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm");
        String dateTime = sdf.format(date);
        // Any from_activity other than these two TAGs leaves the views as the layout defines them.
        if(ChargeActivity.TAG.equals(sourceActivity)){
            ((TextView) findViewById(R.id.bar_title)).setText(R.string.charge);
        	timeText.setText(getString(R.string.v2_charge_time, dateTime));
        	// Success hides the reason line; failure shows it in orange with the msg extra.
        	if(success){
                stateImage.setImageResource(R.drawable.v2_cash_yes);
        		resultText.setText(getResources().getString(R.string.charge_ok));
                reasonText.setVisibility(View.GONE);
                // money must parse as a float or parseFloat throws here; the float is then passed
                // to the v2_charge format string.
                moneyText.setText(getResources().getString(R.string.v2_charge,
                        Float.parseFloat(money)));
        	}else{
                stateImage.setImageResource(R.drawable.v2_cash_no);
                resultText.setText(getResources().getString(R.string.v2_charge_faile));
                // Failure colours both the headline and the reason orange, while success keeps the
                // layout's colours.
                resultText.setTextColor(getResources().getColor(R.color.v2_orange_color));
                reasonText.setVisibility(View.VISIBLE);
                reasonText.setTextColor(getResources().getColor(R.color.v2_orange_color));
                reasonText.setText(message);
                moneyText.setText(getResources().getString(R.string.v2_charge,
                        Float.parseFloat(money)));
            }
        }else if(WithDrawActivity.TAG.equals(sourceActivity)){
            ((TextView) findViewById(R.id.bar_title)).setText(R.string.withdraw);
        	timeText.setText(getString(R.string.v2_withdraw_time, dateTime));
        	// Mirrors the charge branch with the withdraw strings and the same parseFloat
        	// requirement on money.
        	if(success){
                stateImage.setImageResource(R.drawable.v2_cash_yes);
                resultText.setText(getResources().getString(R.string.withdraw_ok));
                reasonText.setVisibility(View.GONE);
                moneyText.setText(getResources().getString(R.string.v2_withdraw,
                        Float.parseFloat(money)));
        	}else{
                stateImage.setImageResource(R.drawable.v2_cash_no);
                resultText.setText(getResources().getString(R.string.v2_withdraw_faile));
                resultText.setTextColor(getResources().getColor(R.color.v2_orange_color));
                reasonText.setVisibility(View.VISIBLE);
                reasonText.setTextColor(getResources().getColor(R.color.v2_orange_color));
                reasonText.setText(message);
                moneyText.setText(getResources().getString(R.string.v2_withdraw,
                        Float.parseFloat(money)));
            }
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				onBackPressed();
				break;
			case R.id.complete:
				// complete goes straight to finish and skips any onBackPressed handling.
				finish();
		}
	}
	
	
}
