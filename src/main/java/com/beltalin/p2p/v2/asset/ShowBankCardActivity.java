/*
 * Shows the signed-in user's bank card and offers a call to customer service. initViews caches the
 * card views and routes the back button and the bar_edit button to onClick. onResume reloads the
 * user from P2PApplication each time the screen comes back, so a card bound elsewhere appears on
 * return. BankUtils maps the bank code to the bank's name, icon and background.
 */
package com.beltalin.p2p.v2.asset;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;

import data.BankUtils;
import data.UserInfo;

/**
 * 显示银行卡信息
 */
public class ShowBankCardActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Holds the whole UserInfo, not only card data, and is replaced on every onResume.
	 */
	private UserInfo bankCard;//用户的银行卡实体
	private TextView cardNameView;//银行名称的TextView
	private TextView cardIdView;//银行卡号的TextView
	/**
	 * Container whose background changes per bank.
	 */
	private View bankView;
	private ImageView bankPicView;//银行卡图标的

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v2_bankcard_layout);
		initViews();
	}
	/**
	 * Must run after setContentView, because every findViewById here looks in that layout.
	 */
	private void initViews(){
		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.bar_title)).setText(getString(R.string.v2_asset_bank));
		TextView helpBtn = (TextView) findViewById(R.id.bar_edit);
		helpBtn.setVisibility(View.VISIBLE);
		helpBtn.setText(R.string.custom_service);
		helpBtn.setOnClickListener(this);
		cardNameView = (TextView) findViewById(R.id.bankcardName);
		cardIdView = (TextView) findViewById(R.id.bankcardId);
		bankView = findViewById(R.id.bank_view);
		bankPicView = (ImageView) findViewById(R.id.bank_pic);
	}

	@Override
	protected void onResume() {
		super.onResume();
		bankCard = P2PApplication.getInstance().getUserInfo(this);
		// Without a bank code nothing is written, so the views keep the layout's default text and
		// images.
		if(null != bankCard && !TextUtils.isEmpty(bankCard.getBankCode())){
			cardNameView.setText(BankUtils.getBankName(this,bankCard.getBankCode()));
			cardIdView.setText(bankCard.getCardNo());
			bankPicView.setImageResource(BankUtils.getBankIcon(bankCard.getBankCode()));
			bankView.setBackgroundResource(BankUtils.getBankBackground(bankCard.getBankCode()));
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back_btn:
				onBackPressed();
				break;
			case R.id.bar_edit:
				// ACTION_DIAL only opens the dialer with the service number filled in and does not
				// place the call itself.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+getString(R.string.bank_card_service_phone)));
				startActivity(intent);
				break;
		}
	}
}
