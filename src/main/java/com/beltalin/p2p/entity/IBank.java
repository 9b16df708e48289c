/*
 * Declares bank-card and fund operations; each request method takes a CallBackListener and a tag,
 * which IBankImpl hands to BaseTast.exec, and getFeeRate returns the rate kept from a queryFee
 * response.
 */
package com.beltalin.p2p.entity;

import com.beltalin.p2p.tast.CallBackListener;

public interface IBank {

	void bindBank(String userName, String bankCardNo, String bankCode, String province, String city, CallBackListener listenter, String tag);

	void getBankList(CallBackListener listenter, String tag);
	
	void bindBankValid(String userName, String tradeAmt, CallBackListener listenter, String tag);
	
	void uploadBankPic(String userName, String filePath, final CallBackListener listenter, String tag);
	
	void queryBanks(String userName, String id, CallBackListener callBackListener, String tag);

	void charge(final String token,final String userName,final String rechargeAmt, final CallBackListener listener, String tag);

	void withdraw(final String token,final String userName,final String carryOutAmt, final CallBackListener listener, String tag);

	void queryFee(final String feeCode,final CallBackListener listener, String tag);
	
	/**
	 * In IBankImpl this is null until a queryFee response has arrived.
	 */
	FeeRate getFeeRate();
}
