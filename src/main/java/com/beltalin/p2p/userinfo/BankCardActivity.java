/*
 * Shows the current user's bound bank card, or an entry for adding one. onResume reads the user
 * captured in onCreate: a bankStatus of 1 or 2 shows the bank name and the last four card digits
 * and makes the row unclickable. Otherwise the row opens BankCardAddActivity for a result, and a
 * RESULT_OK answer closes this screen as well. Every finish adds an exit animation.
 */
package com.beltalin.p2p.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.entity.Types;
import com.beltalin.p2p.entity.User;
import com.beltalin.p2p.util.Constants;

/**
 * 银行卡
 */
public class BankCardActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Read once in onCreate. onResume reuses this reference rather than fetching the user again.
	 */
	private User mUser = null;
	private TextView bankcardName = null;
	private TextView bankcardId = null;

	private ImageView bankcardadd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankcard_layout);
		mUser = P2PApplication.getInstance().getCurrentUser();
		TextView barTitle = (TextView) findViewById(R.id.bar_title);
		barTitle.setText(getString(R.string.bank_card_title));

		View head_view = findViewById(R.id.head_view);
		head_view.setBackgroundColor(this.getResources()
				.getColor(R.color.black_color));
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.addbank).setOnClickListener(this);
		bankcardName = (TextView) findViewById(R.id.bankcardName);
		bankcardId = (TextView) findViewById(R.id.bankcardId);
		bankcardadd = (ImageView) findViewById(R.id.bankcardadd);

	}

	@Override
	protected void onResume() {
		// bankStatus 为 1 或 2 时显示已绑定的银行卡
		if (mUser == null
				|| (mUser.getBankStatus() != 1 && mUser.getBankStatus() != 2)) {
			bankcardName.setText(getString(R.string.bank_card_addcard));
			bankcardId.setText("");
			bankcardadd.setVisibility(View.VISIBLE);
			findViewById(R.id.addbank).setClickable(true);
		} else {
			bankcardName.setText(Types.getBankName(this, mUser.getBankCode()));
			String no = mUser.getBankCardNo();
			// Keeps the last four characters; for example "1234567890123456" becomes "3456".
			no = no.substring(no.length() - 4, no.length());
			bankcardId.setText(getString(R.string.bank_card_no, no));
			bankcardadd.setVisibility(View.GONE);
			findViewById(R.id.addbank).setClickable(false);
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.addbank:
			Intent i = new Intent();
			i.setClass(this, BankCardAddActivity.class);
			startActivityForResult(i, Constants.REQUESTCODE_ADD_BANK);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Constants.REQUESTCODE_ADD_BANK) {
			if (resultCode == RESULT_OK) {
				// A successful add closes this screen too, so the user does not come back to the
				// old state.
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Takes a View so it fits the click-handler signature, and opens HelpActivity.
	 */
	public void onHelp(View v) {
		Intent i = new Intent();
		i.setClass(this, HelpActivity.class);
		startActivity(i);
	}

	@Override
	public void finish() {
		super.finish();
		// Applies to every close, whether from the back button or from a successful add.
		this.overridePendingTransition(0, R.anim.right_exit);
	}

}
