/*
 * Sends bank-card and money requests to the server and caches what comes back. Each request method
 * packs its string arguments into a map and passes it, with a path, a TastListener and the
 * caller's tag, to BaseTast.exec. The listener forwards an error code unchanged or, on a response,
 * most handlers first parse the JSON into shared state and then call onResponseOK. That state is
 * banklist, mFeeRate and mUser, plus the application's user, so the getters only show new data
 * after the matching callback has fired. Every method accepts a null CallBackListener.
 */
package com.beltalin.p2p.entity;

import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.tast.BaseTast;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.tast.TastListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IBankImpl implements IBank{
	
	/**
	 * Replaced by a new list on each bank-list response; null before the first one.
	 */
	private ArrayList<Bank> banklist;
	/**
	 * Set to User.getInstance() after charge, withdraw or uploadBankPic responses and also passed
	 * to P2PApplication.setUser.
	 */
	private User mUser;
	/**
	 * Stays null until the first queryFee response; after that it is a new FeeRate per response.
	 */
	private FeeRate mFeeRate;
	
	public ArrayList<Bank> getBanklist() {
		return banklist;
	}
	
	@Override
	public void queryBanks(String userName, String id, CallBackListener callBackListener, String tag) {
		
	}
	
	@Override
	public void charge(final String token, final String userName,
			final String rechargeAmt, final CallBackListener listener, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("token", token);
		body.put("userName", userName);
		body.put("rechargeAmt", rechargeAmt);
		BaseTast.exec("trade/recharge", body, new TastListener() {

			@Override
			public void onResponseErro(int erro) {
				if (listener != null) {
					listener.onResponseErro(erro);
				}
			}

			@Override
			public void onResponse(JSONObject jsonobj) {
				if (mUser != null) {
					mUser = null;
				}
				mUser = User.getInstance();
				try {
					// If init throws JSONException it is only printed, and the listener still
					// receives onResponseOK, so a malformed reply reaches the caller as success.
					mUser.init(jsonobj);
					P2PApplication.getInstance().setUser(mUser);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (listener != null) {
					listener.onResponseOK();
				}
			}
			
		}, tag);
	}
	
	@Override
	public void withdraw(final String token, final String userName,
			final String carryOutAmt, final CallBackListener listener, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("token", token);
		body.put("userName", userName);
		body.put("carryOutAmt", carryOutAmt);
		// The reply is handled the same way as in charge: parsed into the user and stored in
		// P2PApplication.
		BaseTast.exec("/trade/carryOut", body, new TastListener() {

			@Override
			public void onResponseErro(int erro) {
				if (listener != null) {
					listener.onResponseErro(erro);
				}
			}

			@Override
			public void onResponse(JSONObject jsonobj) {
				if (mUser != null) {
					mUser = null;
				}
				mUser = User.getInstance();
				try {
					mUser.init(jsonobj);
					P2PApplication.getInstance().setUser(mUser);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (listener != null) {
					listener.onResponseOK();
				}
			}
			
		}, tag);
	}

	@Override
	public void queryFee(final String feeCode, final CallBackListener listener, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("feeCode", feeCode);
		BaseTast.exec("/trade/queryFee", body, new TastListener() {

			@Override
			public void onResponseErro(int erro) {
				if (listener != null) {
					listener.onResponseErro(erro);
				}
			}

			@Override
			public void onResponse(JSONObject jsonobj) {
				if (mFeeRate != null) {
					mFeeRate = null;
				}
				// A fresh FeeRate is made before parsing, so even a failed init leaves getFeeRate
				// returning a non-null, possibly partly filled object.
				mFeeRate = new FeeRate();
				try {
					mFeeRate.init(jsonobj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (listener != null) {
					listener.onResponseOK();
				}
			}
			
		}, tag);
	}
	
	@Override
	public FeeRate getFeeRate() {
		return mFeeRate;
	}

	@Override
	public void bindBank(String userName, String bankCardNo, String bankCode,
			String province, String city, final CallBackListener listenter, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("userName", userName);
		body.put("bankCardNo", bankCardNo);
		body.put("bankCode", bankCode);
		body.put("province", province);
		body.put("city", city);
		// A successful bind reply is not read; the listener is only told it succeeded.
		BaseTast.exec("/bankCard/bind", body, new TastListener() {

			@Override
			public void onResponseErro(int erro) {
				if (listenter != null) {
					listenter.onResponseErro(erro);
				}
			}

			@Override
			public void onResponse(JSONObject jsonobj) {
				if (listenter != null) {
					listenter.onResponseOK();
				}
			}
			
		}, tag);
	}

	@Override
	public void uploadBankPic(String userName, String filePath, final CallBackListener listenter, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("userName", userName);
		body.put("filePath", filePath);
		// The reply is parsed into the user exactly as in charge.
		BaseTast.exec("/bankCard/upload", body, new TastListener() {

			@Override
			public void onResponseErro(int erro) {
				if (listenter != null) {
					listenter.onResponseErro(erro);
				}
			}

			@Override
			public void onResponse(JSONObject jsonobj) {
				if (mUser != null) {
					mUser = null;
				}
				mUser = User.getInstance();
				try {
					mUser.init(jsonobj);
					P2PApplication.getInstance().setUser(mUser);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (listenter != null) {
					listenter.onResponseOK();
				}
			}
			
		}, tag);
	}
	
	@Override
	public void getBankList(final CallBackListener listenter, String tag) {
		// No request body is sent; null is passed in place of the map.
		BaseTast.exec("/bank/query", null, new TastListener() {

			@Override
			public void onResponseErro(int erro) {
				if (listenter != null) {
					listenter.onResponseErro(erro);
				}
			}

			@Override
			public void onResponse(JSONObject jsonobj) {
				try {
					// Read first, so a reply without bankList throws before the old list is
					// touched and banklist keeps its previous contents.
					JSONArray jsarray = jsonobj.getJSONArray("bankList");
					if (banklist != null) {
						// clear() empties the old list object itself, which also empties any
						// reference a caller got earlier from getBanklist.
						banklist.clear();
					}
					banklist = new ArrayList<Bank>();
					// If an entry fails to parse midway, the loop stops and banklist keeps the
					// entries already added; a failure at index 2 leaves two banks.
					for (int i = 0; i < jsarray.length(); i++) {
						Bank bank = new Bank();
						bank.init(jsarray.getJSONObject(i));
						banklist.add(bank);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (listenter != null) {
					listenter.onResponseOK();
				}
			}
			
		}, tag);
	}
	
	@Override
	public void bindBankValid(String userName, String tradeAmt, final CallBackListener listenter, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("userName", userName);
		body.put("tradeAmt", tradeAmt);
		BaseTast.exec("/bankCard/bindValid", body, new TastListener() {

			@Override
			public void onResponseErro(int erro) {
				if (listenter != null) {
					listenter.onResponseErro(erro);
				}
			}

			@Override
			public void onResponse(JSONObject jsonobj) {
				// Status 4 is written before the card fields are read, so it stays even if
				// bankCardNo or bankCode is missing from the reply.
				P2PApplication.getInstance().getCurrentUser().setBankStatus(4);
				try {
					P2PApplication.getInstance().getCurrentUser().setBankCardNo(jsonobj.getString("bankCardNo"));
					// If bankCardNo is present but bankCode is missing, the card number is updated
					// and the old code kept.
					P2PApplication.getInstance().getCurrentUser().setBankCode(jsonobj.getString("bankCode"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (listenter != null) {
					listenter.onResponseOK();
				}
			}
			
		}, tag);
	}
}
