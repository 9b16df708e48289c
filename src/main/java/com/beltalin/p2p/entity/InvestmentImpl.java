/*
 * Fetches loan, trade, repayment, advert and fund-statistics data from the server through
 * BaseTast.exec. Each parsed reply is kept in a field, and callers read it through the getters
 * once their CallBackListener receives onResponseOK. queryRecomend, queryInvestmentlist and
 * queryTrade all go through queryInvestmentList, so they share arraylist and totalNum, and
 * whichever reply arrives last is what getInvestmentlist returns. Errors from the request layer go
 * to onResponseErro. A JSONException while parsing is only printed, and onResponseOK still fires.
 */
package com.beltalin.p2p.entity;

import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.tast.BaseTast;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.tast.TastListener;
import com.beltalin.p2p.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestmentImpl implements IInvestment {
	
	private ArrayList<Investment> arraylist;
	private Investment investment;
	private ArrayList<InvestReturn> returnlist;
	private ArrayList<Advert> advertlist;
	public ArrayList<Advert> getAdvertlist() {
		return advertlist;
	}

	private FundCensus fundCensus;
	
	/**
	 * Updated only when a list reply carries "totalNum". A reply without it, for example one from
	 * queryRecomend, leaves the count from the previous query in place.
	 */
	public int totalNum = 0;

	@Override
	public ArrayList<Investment> getInvestmentlist() {
		return arraylist;
	}
	
	public Investment getInvestment() {
		return investment;
	}
	
	@Override
	public void queryRecomend(CallBackListener callBackListener,String tag) {
		queryInvestmentList("/loan/queryRecomend",null,"recomendList",callBackListener,tag);
	}

	@Override
	public void queryInvestmentlist(int pageNum, CallBackListener callBackListener,String tag) {
		// Paging values are sent as strings, so pageNum 2 goes out as "2" together with the
		// configured page size.
		Map<String, String > body = new HashMap<String, String>();
		body.put("pageNum", "" + pageNum);
		body.put("pageSize", "" + Constants.PAGE_SIZE);
		queryInvestmentList("/loan/query",body,"loanList",callBackListener,tag);
	}
	
	/**
	 * listName selects which array in the reply holds the items, which lets three endpoints share
	 * one parser and one result list.
	 */
	private void queryInvestmentList(String path,Map<String, String > body,final String listName
			,final CallBackListener callBackListener,String tag){
		BaseTast.exec(path,body,new TastListener(){
			@Override
			public void onResponseErro(int erro) {
				if(callBackListener != null){
					callBackListener.onResponseErro(erro);
				}
			}
			@Override
			public void onResponse(JSONObject jsonobj) {
				try {
					if(jsonobj.has("totalNum")){
						totalNum = Integer.parseInt(jsonobj.getString("totalNum"));
					}
					// getJSONArray throws before the old list is touched, so a reply missing
					// listName keeps the previous list while onResponseOK is still reported.
					JSONArray jsonList = jsonobj.getJSONArray(listName);
					// Clearing first empties the list object that any caller got from an earlier
					// getInvestmentlist call, and then a fresh list replaces it.
					if(arraylist != null){
						arraylist.clear();
					}
					arraylist = new ArrayList<Investment>();
					if(jsonList != null){
						for(int i=0;i<jsonList.length();i++){
							JSONObject js = jsonList.getJSONObject(i);
							Investment inv = new Investment();
							inv.init(js);
							arraylist.add(inv);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(callBackListener != null){
					callBackListener.onResponseOK();
				}
			}
		},tag);
	}

	@Override
	public void queryTrade(String userName, int pageNum,int status, 
			final CallBackListener callBackListener,String tag) {
		Map<String, String > body = new HashMap<String, String>();
		body.put("userName", userName);
		body.put("pageNum", "" + pageNum);
		body.put("pageSize", "" + Constants.PAGE_SIZE);
		// A negative status leaves the "status" key out of the request entirely. A value of 0 or
		// above is sent, for example status 1 as "1".
		if(status >= 0){
			body.put("status", "" + status);
		}
		queryInvestmentList("/trade/queryInvest",body,"investList",callBackListener,tag);
	}

	@Override
	public void queryReceivedPayment(String userName, String id, int pageNum
			, final CallBackListener callBackListener,String tag) {
		Map<String, String > body = new HashMap<String, String>();
		body.put("userName", userName);
		body.put("investId", id);
		body.put("pageNum", "" + pageNum);
		body.put("pageSize", "" + Constants.PAGE_SIZE);
		// Has its own listener because repayments fill returnlist with InvestReturn items rather
		// than the shared investment list.
		BaseTast.exec("/trade/queryReceivedPayment",body
				,new TastListener(){
			@Override
			public void onResponseErro(int erro) {
				if(callBackListener != null){
					callBackListener.onResponseErro(erro);
				}
			}
			@Override
			public void onResponse(JSONObject jsonobj) {
				try {
					JSONArray receivedList = jsonobj.getJSONArray("receivedList");
					if(returnlist != null){
						returnlist.clear();
					}
					returnlist = new ArrayList<InvestReturn>();
					if(receivedList != null){
						for(int i=0;i<receivedList.length();i++){
							JSONObject js = receivedList.getJSONObject(i);
							InvestReturn inv = new InvestReturn();
							inv.init(js);
							returnlist.add(inv);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(callBackListener != null){
					callBackListener.onResponseOK();
				}
			}
		},tag);
	}

	@Override
	public void queryInvestmentInfo(String id,final CallBackListener callBackListener,String tag) {
		Map<String, String > body = new HashMap<String, String>();
		body.put("loanId", id);
		// userName is attached only when a current user exists and has a non-empty name, so a
		// visitor's request carries just loanId.
		if(P2PApplication.getInstance().getCurrentUser() != null 
	    		&& P2PApplication.getInstance().getCurrentUser().getUserName() != null 
	    		&& P2PApplication.getInstance().getCurrentUser().getUserName().length() > 0){
			body.put("userName", P2PApplication.getInstance().getCurrentUser().getUserName());
	    }
		BaseTast.exec("/loan/show",body
				,new TastListener(){
			@Override
			public void onResponseErro(int erro) {
				if(callBackListener != null){
					callBackListener.onResponseErro(erro);
				}
			}
			@Override
			public void onResponse(JSONObject jsonobj) {
				if(investment != null){
					investment = null;
				}
				// Each detail reply builds a fresh Investment. If init throws partway, the fields
				// it set before the failure remain, and onResponseOK still fires.
				investment = new Investment();
				try {
					investment.init(jsonobj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(callBackListener != null){
					callBackListener.onResponseOK();
				}
			}
		},tag);
		
	}

	@Override
	public void buyInvestment(String userName, String loanId, String investAmt
			, final CallBackListener callBackListener,String tag) {
		Map<String, String > body = new HashMap<String, String>();
		body.put("userName", userName);
		body.put("loanId", loanId);
		body.put("investAmt", investAmt);
		BaseTast.exec("/trade/invest",body
				,new TastListener(){
			@Override
			public void onResponseErro(int erro) {
				if(callBackListener != null){
					callBackListener.onResponseErro(erro);
				}
			}
			// The reply body is ignored, so callers learn only success or failure and must query
			// again to see updated data.
			@Override
			public void onResponse(JSONObject jsonobj) {
				if(callBackListener != null){
					callBackListener.onResponseOK();
				}
			}
		},tag);
	}

	@Override
	public ArrayList<InvestReturn> getReturnList() {
		return returnlist;
	}

	@Override
	public void getAdvert(final CallBackListener callBackListener,String tag) {
		BaseTast.exec("/advert/query",null
	    		,new TastListener(){
			@Override
			public void onResponseErro(int erro) {

				if(callBackListener != null){
					callBackListener.onResponseErro(erro);
				}
			}

			@Override
			public void onResponse(JSONObject jsonobj) {
				try {
					// Adverts come from the "list" key. As in the other list parsers, a missing
					// key throws before the old advertlist is cleared.
					JSONArray advertList = jsonobj.getJSONArray("list");
					if(advertlist != null){
						advertlist.clear();
					}
					advertlist = new ArrayList<Advert>();
					if(advertList != null){
						for(int i=0;i<advertList.length();i++){
							JSONObject js = advertList.getJSONObject(i);
							Advert advert = new Advert();
							advert.init(js);
							advertlist.add(advert);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(callBackListener != null){
					callBackListener.onResponseOK();
				}
			}
    	},tag);
		
	}

	@Override
	public void queryFundCensus(String userName,final CallBackListener callBackListener,String tag) {
		Map<String, String > body = new HashMap<String, String>();
		body.put("userName", userName);
		BaseTast.exec("/fund/countTrade",body
				,new TastListener(){
			@Override
			public void onResponseErro(int erro) {
				if(callBackListener != null){
					callBackListener.onResponseErro(erro);
				}
			}
			@Override
			public void onResponse(JSONObject jsonobj) {
				if(fundCensus != null){
					fundCensus = null;
				}
				// The statistics object is replaced on every successful reply, so getFundCensus
				// returns null until the first one arrives.
				fundCensus = new FundCensus();
				try {
					fundCensus.init(jsonobj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(callBackListener != null){
					callBackListener.onResponseOK();
				}
			}
		},tag);
		
	}

	@Override
	public FundCensus getFundCensus() {
		return fundCensus;
	}
}
