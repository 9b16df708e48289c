/*
 * Declares investment operations: the query methods take a CallBackListener and a tag and return
 * nothing, while getInvestmentlist, getReturnList and getFundCensus hand back results without a
 * callback.
 */
package com.beltalin.p2p.entity;

import com.beltalin.p2p.tast.CallBackListener;

import java.util.ArrayList;

public interface IInvestment {

	/**
	 * Pages are given here as pageIndex, while queryReceivedPayment and queryTrade take pageNum.
	 */
	void queryInvestmentlist(int pageIndex, CallBackListener callBackListener, String tag);

	/**
	 * 得到列表
	 * 
	 * @return
	 */
	ArrayList<Investment> getInvestmentlist();

	void queryInvestmentInfo(String loanId, CallBackListener callBackListener, String tag);

	/**
	 * @param investId 1.(原标ID)投资者,2.(债权ID)购买债权
	 * @param investType 1.投资者,2.购买债权
	 * @param investAmt
	 */
	void buyInvestment(final String investId, final String investType, final String investAmt, final CallBackListener callBackListener, String tag);

	void queryReceivedPayment(final String userName,final String investId,final int pageNum, final CallBackListener callBackListener, String tag);

	ArrayList<InvestReturn> getReturnList();
	
	void queryFundCensus(String userName, CallBackListener callBackListener, String tag);
	
	FundCensus getFundCensus();
	
	void queryTrade(String userName, int pageNum,int status, CallBackListener callBackListener, String tag);
	
	void getAdvert(CallBackListener listener, String tag);
	
	
	void queryRecomend(CallBackListener listener, String tag);
	
}
