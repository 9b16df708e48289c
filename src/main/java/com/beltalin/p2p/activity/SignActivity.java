/*
 * Shows a daily sign-in screen with a calendar of past sign-ins and a button that is enabled only
 * while the record's sign status is 0. The record comes in as a serializable SignRecord extra.
 * initData copies the record's map and calls updateView, which sets the button state, the calendar
 * date and the calendar records. A button tap shows a loading dialog and calls the sign API with a
 * SignResultListener built on this activity. loadSignInfo fetches the record again through a
 * SignInfoListener, and showSuccessDialog shows the streak and reward.
 */
package com.beltalin.p2p.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.WebActivity;
import com.beltalin.p2p.widget.MoboCalendar;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.endlessstudio.xhtmlparser.HtmlParser;
import api.SignApi;
import api.SignApiImpl;
import api.SignRecord;
import api.SignResult;
import util.LoadingDialog;

/**
 * 
 * Class SignActivity
 * 签到
 * 
 */
public class SignActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Used both as the loading dialog's tag and as the request tag passed to the API calls.
	 */
	private final static String TAG = SignActivity.class.getSimpleName();
	SignApi mApi;
	private String mUserId;
	/**
	 * A separate copy of the record's map, which is what the calendar receives.
	 */
	Map<String, Integer> mRecords;
	
	private MoboCalendar mycalendar;
	private View signbutton;
			
	private Context mCtx;
	SignRecord mInfo;
	Dialog mSuccDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		initViews();
		initData();
	}

	private void initViews() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView)findViewById(R.id.bar_title)).setText(R.string.sign_title);
		TextView rewardBtn = (TextView)findViewById(R.id.bar_edit);
		rewardBtn.setVisibility(View.VISIBLE);
		rewardBtn.setText(R.string.v2_rewar_rules);
		rewardBtn.setOnClickListener(this);
		
		this.mycalendar = (MoboCalendar) findViewById(R.id.mobocalendar);
		this.signbutton = findViewById(R.id.sign_btn);
		signbutton.setOnClickListener(this);
		// Stays disabled until updateView enables it from the sign status.
		signbutton.setEnabled(false);
	}

	private void initData() {
		mCtx = this;
		mApi = new SignApiImpl();
		mUserId = P2PApplication.getInstance().getUserInfo().getUserId();
		
		Intent intent = this.getIntent();
		if (intent != null) {
			Serializable ser = intent.getSerializableExtra("extra_sign_recordinfo");
			// With no record extra, initData returns before mRecords is created and before
			// updateView runs, so the button stays disabled and the calendar gets no records.
			if (ser == null) {
				return;
			}
			mInfo = (SignRecord)ser;
		}
		
		mRecords = new HashMap<String, Integer>();
		if (this.mInfo != null && this.mInfo.getRecords() != null) {
			mRecords.putAll(this.mInfo.getRecords());
		}
		this.updateView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn://---返回
			finish();
			break;
		case R.id.bar_edit://---奖励规则
			// The rules page opens only when the record has a non-empty URL; otherwise the tap
			// does nothing.
			if (this.mInfo != null && !TextUtils.isEmpty(this.mInfo.getRuleUrl())) {
				Intent intent = new Intent(mCtx, WebActivity.class);
				// Passes the string resource id as an int, not the resolved text.
				intent.putExtra("extra_web_title", R.string.v2_rewar_rules);
				intent.putExtra("extra_web_url", this.mInfo.getRuleUrl());
				startActivity(intent);
			}
			break;
		case R.id.sign_btn://---签到
			this.sign();
			break;
		}
	}
	
	final void updateView() {
		// Status 0 means the user can still sign today; any other value disables the button and
		// shows the signed look.
		this.signbutton.setEnabled(this.mInfo.getSignStatus() == 0);
		if (this.mInfo.getSignStatus() == 0) {
			this.signbutton.setBackgroundResource(R.drawable.qd_but);
			((TextView)this.signbutton.findViewById(R.id.sign_txt)).setText(R.string.sign_btn);
		} else {
			this.signbutton.setBackgroundResource(R.drawable.qd_but2);
			((TextView)this.signbutton.findViewById(R.id.sign_txt)).setText(R.string.has_signed);
		}
		
		if (!TextUtils.isEmpty(this.mInfo.getDate())) {
			try {
				// Expects three hyphen-separated integers, passed to setDate in order. Fewer parts
				// or non-numeric parts throw, the exception is caught, and the calendar keeps its
				// previous date.
				String[] date = this.mInfo.getDate().split("-");
				this.mycalendar.setDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Records are set after the date, so the calendar receives both before previousMonth is
		// called.
		this.mycalendar.setRecords(this.mRecords);
		this.mycalendar.previousMonth();
	}
	
	private void sign() {
		// Shows the loading dialog before the request, under the same tag as the request.
		LoadingDialog.show(this, TAG, "");
		this.mApi.sign(mUserId, new SignResultListener(this), TAG);
	}
	
	final void loadSignInfo() {
		// Opens a loading dialog only if none is showing, so a reload started while the sign
		// dialog is still up does not stack a second one.
		if (LoadingDialog.dialog == null || !LoadingDialog.dialog.isShowing()) {
			LoadingDialog.show(this, TAG, "");
		}
		// Reads the user id from the application again instead of using mUserId.
		this.mApi.getSignInfo(P2PApplication.getInstance().getUserInfo().getUserId(), new SignInfoListener(this), TAG);
	}
	
	final void showSuccessDialog(SignResult sr) {
		// A new dialog is built only when none is showing, so repeated success results do not
		// stack dialogs.
		if (mSuccDlg == null || !mSuccDlg.isShowing()) {
			mSuccDlg = new Dialog(mCtx, R.style.CustomDialogStyle);
			mSuccDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View v = View.inflate(mCtx, R.layout.dialog_sign_succ, null);
			
			v.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mSuccDlg.dismiss();
						}
					});
			
			// The sign_days string is formatted with the day count and then parsed as HTML markup,
			// which gives the text its styling.
			Spannable s = new HtmlParser(null).parseText(mCtx.getString(R.string.sign_days, sr.getSignDays()));
			((TextView)v.findViewById(R.id.signDays)).setText(s);
			
			((TextView)v.findViewById(R.id.signReward)).setText(sr.getReward());
			
			Window dialogWindow = mSuccDlg.getWindow();
			// Removing the decor padding and setting both window dimensions to MATCH_PARENT makes
			// the dialog layout fill the whole screen.
			dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			dialogWindow.setAttributes(lp);
			
			mSuccDlg.setContentView(v);
			mSuccDlg.show();
		}
	}

}
