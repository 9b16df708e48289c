/*
 * Shows the signed-in user's account page, with balance, bank-card state and the name and phone
 * check states, and sends each tap to the screen those states allow. initLayout binds the views,
 * and when nobody is logged in it opens the login screen and closes the host activity. onResume
 * takes the current user from the application and draws it with updateView. It then calls
 * autoLogin to refresh, and on success it rereads the application's current user and draws again.
 * onClick reads the same mUser fields, so its routing follows the data last drawn.
 */
package com.beltalin.p2p.fragment;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltalin.p2p.LoginActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.entity.IUser;
import com.beltalin.p2p.entity.User;
import com.beltalin.p2p.entity.UserImpl;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.userinfo.AuthenActivity;
import com.beltalin.p2p.userinfo.BankCardActivity;
import com.beltalin.p2p.userinfo.BankCardBindActivity;
import com.beltalin.p2p.userinfo.ChargeActivity;
import com.beltalin.p2p.userinfo.FundCensusActivity;
import com.beltalin.p2p.userinfo.MyInvestActivity;
import com.beltalin.p2p.userinfo.SecurSetActivity;
import com.beltalin.p2p.userinfo.UploadBankPicActivity;
import com.beltalin.p2p.userinfo.WithDrawActivity;
import com.beltalin.p2p.util.Util;

import java.text.DecimalFormat;

public class UserFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = UserFragment.class.getSimpleName();

	private Context mContext;
	private TextView mTitle;

	private TextView mMoney;// 余额
	private TextView mName;// 姓名
	private TextView mPhone;// 手机

	private View mAllhasAuthened;
	private View mNotAuthenView;

	private TextView mNameAuthen;
	private TextView mPhoneAuthen;
	private ImageView mNamePic;
	private ImageView mPhonePic;

	private View mNameAuthenView;
	private View mPhoneAuthenView;
	private View mChargeBtn;// 充值
	private View mWithDrawBtn;// 取现
	private TextView mBankStatus;// 银行卡状态

	private User mUser;

	private IUser mIUser;

	private P2PApplication mApplication;

	/**
	 * Holds the bank status text for each code, indexed by the code itself, so it covers codes 0
	 * to 6. updateView looks up only codes in that range.
	 */
	private int[] mBankStatusResId = { R.string.bank_status_0,
			R.string.bank_status_1, R.string.bank_status_2,
			R.string.bank_status_3, R.string.bank_status_4,
			R.string.bank_status_5, R.string.bank_status_6 };

	@Override
	public String initContent() {
		return "UserFragment";
	}

	@Override
	public int layoutId() {
		return R.layout.fragment_userinfo;
	}

	@Override
	public void initLayout(View v) {
		mApplication = P2PApplication.getInstance();
		mContext = getActivity();
		v.findViewById(R.id.set).setOnClickListener(this);

		mMoney = (TextView) v.findViewById(R.id.money);
		mAllhasAuthened = v.findViewById(R.id.all_authen_view);
		mName = (TextView) v.findViewById(R.id.name);
		mPhone = (TextView) v.findViewById(R.id.phone);

		mNotAuthenView = v.findViewById(R.id.not_authen_view);
		mNameAuthenView = v.findViewById(R.id.authen_name_view);
		mNameAuthen = (TextView) v.findViewById(R.id.authen_name_hint);
		mNamePic = (ImageView) v.findViewById(R.id.authen_name_pic);
		mNameAuthenView.setOnClickListener(this);
		// Both check rows start unclickable. updateView makes a row clickable only while its
		// status is not 1.
		mNameAuthenView.setClickable(false);

		mPhoneAuthenView = v.findViewById(R.id.authen_phone_view);
		mPhoneAuthen = (TextView) v.findViewById(R.id.authen_phone_hint);
		mPhonePic = (ImageView) v.findViewById(R.id.authen_phone_pic);
		mPhoneAuthenView.setOnClickListener(this);
		mPhoneAuthenView.setClickable(false);

		mChargeBtn = v.findViewById(R.id.charge);
		mChargeBtn.setOnClickListener(this);
		mWithDrawBtn = v.findViewById(R.id.withdraw);
		mWithDrawBtn.setOnClickListener(this);

		mTitle = (TextView) v.findViewById(R.id.bar_title);
		v.findViewById(R.id.cash_census).setOnClickListener(this);

		v.findViewById(R.id.bank_view).setOnClickListener(this);
		v.findViewById(R.id.invest_view).setOnClickListener(this);
		mBankStatus = (TextView) v.findViewById(R.id.bank_status);

		mIUser = new UserImpl();
		
		Log.e("------------", " P2PApplication.getInstance().hasLogin()  "+P2PApplication.getInstance()
				.hasLogin());
		// With no login there is no current user to show. The login screen is opened with this
		// fragment's class name as from_activity, and the host activity is closed.
		if (!P2PApplication.getInstance().hasLogin()) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra("from_activity",
					UserFragment.class.getName());
			mContext.startActivity(intent);
			getActivity().overridePendingTransition(R.anim.left_enter,
					R.anim.left_exit);
			getActivity().finish();
		}
	}

	/**
	 * 根据情况显示界面信息
	 */
	private void updateView() {
		// The not-done icon and box are the fallback images for both check rows.
		int res = R.drawable.my_center_no_icon;
		int boxId = R.drawable.my_center_no_box;
		mTitle.setText(mUser.getUserName());

		DecimalFormat df = new DecimalFormat("###,##0.00");
		// The balance arrives as a string. Null, empty or the literal text "null" shows as 0.00;
		// anything else is parsed and grouped, so "1234.5" becomes 1,234.50.
		String money = (mUser.getCashBalance() != null && mUser
				.getCashBalance().length() > 0)
				&& !mUser.getCashBalance().equals("null") ? df.format(Double
				.parseDouble(mUser.getCashBalance())) : "0.00";
		mMoney.setText(mContext.getString(R.string.money_str, money));

		// A code outside 0 to 6 would index past the array, so for such codes the earlier bank
		// text stays in place.
		if (mUser.getBankStatus() >= 0 && mUser.getBankStatus() < 7) {
			mBankStatus.setText(mBankStatusResId[mUser.getBankStatus()]);
		}

		// Status 1 counts as done for both checks. Only when both are 1 is the summary with real
		// name and phone shown; otherwise the two check rows are shown instead.
		if (mUser.getAuthStatus() == 1 && mUser.getPhoneStatus() == 1) {
			mAllhasAuthened.setVisibility(View.VISIBLE);
			mNotAuthenView.setVisibility(View.GONE);
			mName.setText(mUser.getName());
			mPhone.setText(mUser.getPhone());
		} else {
			mAllhasAuthened.setVisibility(View.GONE);
			mNotAuthenView.setVisibility(View.VISIBLE);

			int nameStatus = mUser.getAuthStatus();
			mNameAuthenView
					.setBackgroundResource(nameStatus == 1 ? R.drawable.my_center_yes_box
							: R.drawable.my_center_no_box);
			// A row that is already done stays unclickable, so its tap never reaches onClick.
			mNameAuthenView.setClickable(nameStatus != 1);

			mNamePic.setImageResource(nameStatus == 1 ? R.drawable.my_center_yes_icon
					: res);
			mNameAuthen
					.setText(nameStatus == 1 ? R.string.has_authen
							: R.string.not_authen);
			mNameAuthen.setTextColor(getResources().getColor(
					nameStatus == 1 ? R.color.green_font_color
							: R.color.gray_font_color));

			int phoneStatus = mUser.getPhoneStatus();
			mPhoneAuthenView
					.setBackgroundResource(phoneStatus == 1 ? R.drawable.my_center_yes_box
							: boxId);
			mPhoneAuthenView.setClickable(phoneStatus != 1);
			mPhonePic.setImageResource(phoneStatus == 1 ? R.drawable.my_center_yes_icon
					: res);
			mPhoneAuthen
					.setText(phoneStatus == 1 ? R.string.has_authen
							: R.string.not_authen);
			mPhoneAuthen.setTextColor(getResources().getColor(
					phoneStatus == 1 ? R.color.green_font_color
							: R.color.gray_font_color));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Drawing and refreshing happen only when logged in, so mUser is set before updateView and
		// onReloadData read it.
		if (P2PApplication.getInstance().hasLogin()) {
			mUser = mApplication.getCurrentUser();
			updateView();
			onReloadData();
		}
	}

	private void onReloadData() {
		// Refreshes using the stored user name and token. On success mUser is reread from the
		// application and redrawn. On error the screen keeps the data it already shows.
		mIUser.autoLogin(mUser.getUserName(), mUser.getToken(),
				new CallBackListener() {
					@Override
					public void onResponseOK() {
						mUser = mApplication.getCurrentUser();
						updateView();
					}

					@Override
					public void onResponseErro(int erroid) {
					}
				}, TAG);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.set:
			intent = new Intent(mContext, SecurSetActivity.class);
			break;
		case R.id.authen_phone_view:
			intent = new Intent(mContext, AuthenActivity.class);
			intent.putExtra("extra_authen",
					"authen_phone");
			break;
		case R.id.authen_name_view:
			// The identity check opens only when the phone status is 1. Otherwise a toast asks for
			// the phone check first.
			if (mUser.getPhoneStatus() == 1) {
				intent = new Intent(mContext, AuthenActivity.class);
				intent.putExtra("extra_authen",
						"authen_identity");
			} else
				Util.showToast(mContext, R.string.authen_phone_first);
			break;
		case R.id.charge:// 充值
			// Charging checks the steps in order: phone status 0 leads to phone verification, then
			// auth status 0 leads to identity verification, and then the bank code picks the
			// screen. For example, phone 1, auth 1 and bank 3 open BankCardActivity. Bank 5 only
			// shows a toast and leaves intent null.
			if (mUser.getPhoneStatus() == 0) {// 未绑定
				intent = new Intent(mContext, AuthenActivity.class);
				intent.putExtra("extra_authen",
						"authen_phone");
			} else if (mUser.getAuthStatus() == 0) {// 未认证
				intent = new Intent(mContext, AuthenActivity.class);
				intent.putExtra("extra_authen",
						"authen_identity");
			} else if (mUser.getBankStatus() == 1) {// 已绑定，直接去充值
				intent = new Intent(mContext, ChargeActivity.class);
			} else if (mUser.getBankStatus() == 2) {// 已认证，银行卡待绑定
				intent = new Intent(mContext, BankCardBindActivity.class);
			} else if (mUser.getBankStatus() == 0 || mUser.getBankStatus() == 3) {
				intent = new Intent(mContext, BankCardActivity.class);
			} else if (mUser.getBankStatus() == 6 || mUser.getBankStatus() == 4) {
				intent = new Intent(mContext, UploadBankPicActivity.class);
			} else if (mUser.getBankStatus() == 5) {
				Util.showToast(mContext, R.string.upload_pic_check);
			}
			break;
		case R.id.withdraw:// 取现
			// Withdrawal uses the same first two checks. Bank codes 1, 4, 5 and 6 all open
			// WithDrawActivity, code 2 opens card binding, and any other code opens
			// BankCardActivity.
			if (mUser.getPhoneStatus() == 0) {// 未绑定
				intent = new Intent(mContext, AuthenActivity.class);
				intent.putExtra("extra_authen",
						"authen_phone");
			} else if (mUser.getAuthStatus() == 0) {// 未认证
				intent = new Intent(mContext, AuthenActivity.class);
				intent.putExtra("extra_authen",
						"authen_identity");
			} else if (mUser.getBankStatus() == 1 || mUser.getBankStatus() == 5
					|| mUser.getBankStatus() == 4 || mUser.getBankStatus() == 6) {
				intent = new Intent(mContext, WithDrawActivity.class);
			} else if (mUser.getBankStatus() == 2) {
				intent = new Intent(mContext, BankCardBindActivity.class);
			} else {
				intent = new Intent(mContext, BankCardActivity.class);
			}
			break;
		case R.id.bank_view:
			// Starts as an empty intent so the bank branches only need to set its class. Code 5
			// sets it back to null so that nothing starts.
			intent = new Intent();
			if (mUser.getPhoneStatus() == 0) {// 未绑定
				intent = new Intent(mContext, AuthenActivity.class);
				intent.putExtra("extra_authen",
						"authen_phone");
			} else if (mUser.getAuthStatus() == 0) {// 未认证
				intent = new Intent(mContext, AuthenActivity.class);
				intent.putExtra("extra_authen",
						"authen_identity");
			} else if (mUser.getBankStatus() == 2) {// 已认证，银行卡待绑定
				intent.setClass(mContext, BankCardBindActivity.class);
			} else if (mUser.getBankStatus() == 0 || mUser.getBankStatus() == 1
					|| mUser.getBankStatus() == 3) {
				intent.setClass(mContext, BankCardActivity.class);
			} else if (mUser.getBankStatus() == 6 || mUser.getBankStatus() == 4) {
				intent.setClass(mContext, UploadBankPicActivity.class);
			} else if (mUser.getBankStatus() == 5) {
				Util.showToast(mContext, R.string.upload_pic_check);
				intent = null;
			}
			break;
		case R.id.invest_view:
			intent = new Intent(mContext, MyInvestActivity.class);
			break;
		case R.id.cash_census:
			intent = new Intent(mContext, FundCensusActivity.class);
			break;
		default:
			break;
		}
		// Branches that only show a toast leave intent null, so no screen opens and no transition
		// plays.
		if (intent != null) {
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.left_enter,
					R.anim.left_exit);
		}
	}
}
