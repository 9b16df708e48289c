/*
 * Lists banks fetched through IBankImpl and returns the tapped one to the caller as the activity
 * result. onCreate shows a progress dialog and starts the request tagged with TAG. The callback
 * then fills the adapter on success, or closes the screen with a toast on failure. The list field
 * is set only in the success callback, and the row click handler reads it.
 */
package com.beltalin.p2p.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.R;
import com.beltalin.p2p.adapter.BankAdapter;
import com.beltalin.p2p.entity.Bank;
import com.beltalin.p2p.entity.IBankImpl;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.util.DialogAPI;

import java.util.ArrayList;

public class SelectBankActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = SelectBankActivity.class.getSimpleName();
	private ListView bankList;
	private LayoutInflater mInflater;
	private TextView listtitle;
	/**
	 * Sends the bank request and also holds its result, which the success callback reads back
	 * through getBanklist.
	 */
	IBankImpl iBankImpl = new IBankImpl();
	private ArrayList<Bank> list;
	private BankAdapter mBankAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_list);

		TextView barTitle = (TextView) findViewById(R.id.bar_title);
		barTitle.setText(getString(R.string.bank_select_title));
		View head_view = findViewById(R.id.head_view);
		head_view.setBackgroundColor(getResources().getColor(R.color.black_color));
		findViewById(R.id.back_btn).setOnClickListener(this);
		bankList = (ListView) findViewById(R.id.bank_list);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBankAdapter = new BankAdapter(SelectBankActivity.this);
		bankList.setAdapter(mBankAdapter);
		bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Rows exist only after onResponseOK has given the adapter this same list, so list
				// is set by the time a row can be tapped.
				if (position >= 0) {
					Intent data = new Intent();
					// The caller reads the chosen Bank from the key extra_bank.
					data.putExtra("extra_bank", list.get(position));
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		// Both callbacks hide this dialog, so it never outlives the request.
		DialogAPI.showProgressDialog(SelectBankActivity.this, TAG, "");
		iBankImpl.getBankList(new CallBackListener() {

			@Override
			public void onResponseOK() {
				list = iBankImpl.getBanklist();
				// The adapter shows nothing until it receives the list here and is told the data
				// changed.
				mBankAdapter.setDate(list);
				mBankAdapter.notifyDataSetChanged();
				DialogAPI.hideDialog();
			}

			@Override
			public void onResponseErro(int erroid) {
				DialogAPI.hideDialog();
				Toast.makeText(SelectBankActivity.this,"请求失败,请检查网络", Toast.LENGTH_LONG).show();
				// Finishing without setResult leaves the caller with RESULT_CANCELED.
				finish();
			}
		}, TAG);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		}
	}
}
