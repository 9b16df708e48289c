/*
 * Holds one loan listing or investment record, filled from string key/value pairs by setParam, and
 * derives the remaining amount and completion percentage from loanAmt and successAmt. Nested
 * investList text is parsed into Invest objects. Some numeric fields fall back to defaults when
 * parsing fails while others let the exception escape, and loanAmt, successAmt and remainderAmt
 * are public fields that can be written without the setters.
 */
package com.beltalin.p2p.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Investment extends JsonSerializable {

	/**
	 * Values of the type field; an unparsable type falls back to TYPE_NORMAL.
	 */
	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_CREDIT = 4;

	/**
	 * Match the refundWay codes described on the refundWay field.
	 */
	public static final int REFUNDWAY_AVERAGE_CAPITAL_PLUS_INTEREST = 1;
	public static final int REFUNDWAY_PAY_INTEREST = 2;

	/**
	 * Codes for the status field; the set defined here skips 1.
	 */
	public static final int STATUS_FAILED = 0;
	public static final int STATUS_ING = 2;
	public static final int STATUS_BACK_IN = 3;
	public static final int STATUS_COMPLETED = 4;

	private static final long serialVersionUID = -4056365606626907895L;

	private String loanId;
	private String contractNo;
	private String title;
	private int month;
	// 总额
	public double loanAmt;
	private double rate;
	
	// 奖励收益
	private double rewardRate;
	
	// 还款类型；1.按月等额本息，2.按月付息
	private int refundWay;
	// 已完成金额
	public double successAmt;
	private int status;
	private String endTime;
	// 起投金额
	private int loanUnit;
	private String description;
	private String riskContr;
	/**
	 * Rebuilt as a new list whenever an investList key arrives.
	 */
	private ArrayList<Invest> investList;
	private String investTime;
	private String investId;
	//投资金额
	private double investAmt;
	//购买债权   剩余金额
	public int remainderAmt;
	
	/**
	 * Stays 0 if no type key arrives, but becomes TYPE_NORMAL if one arrives that does not parse.
	 */
	private int type;
	
	//债券投资人数
	private String investNum;
	
	private String days;
	
	private String repaymentDay;
	
	public Investment() {

	}

	public String getLoanId() {
		return loanId;
	}

	public String getInvestNum() {
		return investNum;
	}

	public void setLoanId(String loanId) {
		this.loanId = loanId;
	}

	public String getContractNo() {
		return contractNo;
	}

	public void setContractNo(String contractNo) {
		this.contractNo = contractNo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public double getLoanAmt() {
		return loanAmt;
	}

	public void setLoanAmt(double loanAmt) {
		this.loanAmt = loanAmt;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	public int getRefundWay() {
		return refundWay;
	}

	public void setRefundWay(int refundWay) {
		this.refundWay = refundWay;
	}

	public double getSuccessAmt() {
		return successAmt;
	}

	public void setSuccessAmt(double successAmt) {
		this.successAmt = successAmt;
	}
	
	/**
	 * Adds to successAmt rather than replacing it; 2000 plus 500 gives 2500, which also lowers
	 * surplusAmt by 500.
	 */
	public void addSuccessAmt(double successAmt) {
		this.successAmt += successAmt;
	}

	public double getRewardRate() {
		return rewardRate;
	}

	public void setRewardRate(double rewardRate) {
		this.rewardRate = rewardRate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getLoanUnit() {
		return loanUnit;
	}

	public void setLoanUnit(int loanUnit) {
		this.loanUnit = loanUnit;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRiskContr() {
		return riskContr;
	}

	public void setRiskContr(String riskContr) {
		this.riskContr = riskContr;
	}

	public ArrayList<Invest> getInvestList() {
		return investList;
	}

	public void setInvestList(ArrayList<Invest> investList) {
		this.investList = investList;
	}

	public double getInvestAmt() {
		return investAmt;
	}

	public void setInvestAmt(double investAmt) {
		this.investAmt = investAmt;
	}
	
	public String getInvestTime() {
		return investTime;
	}
	
	public void setInvestTime(String investTime) {
		this.investTime = investTime;
	}
	
	public String getInvestId() {
		return investId;
	}
	
	public void setInvestId(String investId) {
		this.investId = investId;
	}

	/**
	 * 剩余可投资金额
	 * @return
	 */
	public double surplusAmt() {
		// Example: loanAmt 10000 and successAmt 2500 give 7500; the result goes negative if
		// successAmt exceeds loanAmt.
		return loanAmt - successAmt;
	}
	
	/**
	 * Only holds the last getFinishWeight result; it is recomputed on every call.
	 */
	private double finishWeight;
	/**
	 * 完成比例
	 * @return
	 */
	public double getFinishWeight() {
		finishWeight = 0d;
		// The int cast means any loanAmt strictly between -1 and 1, such as 0.5, counts as zero
		// and yields 0 instead of dividing.
		if ((int)loanAmt != 0) {
			// The result is a percentage, not a fraction: successAmt 2500 of loanAmt 10000 gives
			// 25.0.
			finishWeight = successAmt * 100 / loanAmt;
		}
		return finishWeight;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}
	
	public String getRepaymentDay() {
		return repaymentDay;
	}

	public void setRepaymentDay(String repaymentDay) {
		this.repaymentDay = repaymentDay;
	}

	@Override
	protected void setParam(String key, String value) {
		// Keys not listed below are ignored; month, loanAmt, rate, refundWay, successAmt,
		// rewardRate and status throw NumberFormatException on non-numeric text, unlike investAmt,
		// remainderAmt and type.
		if (key.equals("loanId")) {
			this.loanId = value;
		} else if (key.equals("contractNo")) {
			this.contractNo = value;
		} else if (key.equals("title")) {
			this.title = value;
		} else if (key.equals("month")) {
			this.month = Integer.parseInt(value);
		} else if (key.equals("loanAmt")) {
			this.loanAmt = Double.parseDouble(value);
		} else if (key.equals("rate")) {
			this.rate = Double.parseDouble(value);
		} else if (key.equals("refundWay")) {
			this.refundWay = Integer.parseInt(value);
		} else if (key.equals("successAmt")) {
			this.successAmt = Double.parseDouble(value);
		} else if (key.equals("rewardRate")) {
			this.rewardRate = Double.parseDouble(value);
		} else if (key.equals("status")) {
			this.status = Integer.parseInt(value);
		} else if (key.equals("endTime")) {
			this.endTime = value;
		} else if (key.equals("loanUnit")) {
			// Parsed as a float and truncated, so "100.00" gives 100 and "99.9" gives 99.
			this.loanUnit = (int) Float.parseFloat(value);
		} else if (key.equals("description")) {
			this.description = value;
		} else if (key.equals("riskContr")) {
			this.riskContr = value;
		} else if (key.equals("investList")) {
			// clear() empties the previous list object too, so any reference obtained from
			// getInvestList earlier becomes empty.
			if (investList != null) {
				investList.clear();
			}
			investList = new ArrayList<Invest>();
			JSONArray jsarr;
			try {
				// value must be JSON array text; if it or an element fails to parse, the exception
				// is printed and investList keeps the entries added before the failure.
				jsarr = new JSONArray(value);
				if (jsarr != null) {
					for (int i = 0; i < jsarr.length(); i++) {
						Invest inv = new Invest();
						inv.init(jsarr.getJSONObject(i));
						this.investList.add(inv);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (key.equals("investAmt")) {
			try {
				// Any exception, including from null or "abc", sets investAmt to 0.
				this.investAmt = Double.parseDouble(value);
			} catch (Exception e) {
				this.investAmt = 0d;
			}
		}else if (key.equals("remainderAmt")) {
			try {
				// Integer.parseInt rejects decimals, so "500.5" lands in the catch and becomes 0.
				this.remainderAmt = Integer.parseInt(value);
			} catch (Exception e) {
				this.remainderAmt = 0;
			}
		} else if (key.equals("investTime")) {
			this.investTime= value;
		} else if (key.equals("investId")) {
			this.investId= value;
		}else if (key.equals("investNum")) {
			this.investNum= value;
		}else if (key.equals("type")) {
			try {
				this.type = Integer.parseInt(value);
			} catch (Exception e) {
				this.type = TYPE_NORMAL;
			}
		}else if(key.equals("days")){
			this.days = value;
		}else if(key.equals("repaymentDay")){
			this.repaymentDay = value;
		}
	}
}
