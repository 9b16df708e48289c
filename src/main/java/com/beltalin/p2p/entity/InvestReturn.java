/*
 * Holds one received-payment record, filled by setParam one string pair at a time and read through
 * plain getters and setters. Amounts, dates, refundWay and periods are kept as the strings
 * received; only status, overdueStatus and totalNum are parsed into ints.
 */
package com.beltalin.p2p.entity;

public class InvestReturn extends JsonSerializable {

	private static final long serialVersionUID = 2787026105643181846L;
	
	/**
	 * Kept as a String, so the server's text such as "1000.00" is stored unchanged and never fails
	 * to parse.
	 */
	private String investAmt;
	private String refundWay;
	/**
	 * status and overdueStatus default to 0 when their keys are absent, so a received 0 cannot be
	 * told apart from a missing value.
	 */
	private int status;
	private int overdueStatus;
	private String corpusAmt;
	private String interestAmt;
	private String serviceFee;
	private String overdueInterest;
	private String totalAmt;
	private String periods;
	private String preRepayDate;
	private String repayDate;
	private int totalNum;
	
	public InvestReturn() {

	}

	@Override
	protected void setParam(String key, String value) {
		// Key matching is exact and case-sensitive; any other key is ignored and leaves the fields
		// untouched.
		if (key.equals("investAmt")) {
			this.investAmt = value;
		}else if (key.equals("refundWay")) {
			this.refundWay = value;
		}else if (key.equals("status")) {
			// Integer.parseInt accepts only whole numbers, so "1" gives 1 but "1.0" or an empty
			// string throws NumberFormatException out of setParam.
			this.status = Integer.parseInt(value);
		}else if (key.equals("overdueStatus")) {
			this.overdueStatus = Integer.parseInt(value);
		}else if (key.equals("corpusAmt")) {
			this.corpusAmt = value;
		}else if (key.equals("interestAmt")) {
			this.interestAmt = value;
		}else if (key.equals("serviceFee")) {
			this.serviceFee = value;
		}else if (key.equals("overdueInterest")) {
			this.overdueInterest = value;
		}else if (key.equals("totalAmt")) {
			this.totalAmt = value;
		}else if (key.equals("periods")) {
			this.periods = value;
		}else if (key.equals("preRepayDate")) {
			this.preRepayDate = value;
		}else if (key.equals("repayDate")) {
			this.repayDate = value;
		}else if (key.equals("totalNum")) {
			// totalNum is parsed the same strict way; with no totalNum key it stays 0.
			this.totalNum = Integer.parseInt(value);
		}
	}

	public String getRefundWay() {
		return refundWay;
	}

	public void setRefundWay(String refundWay) {
		this.refundWay = refundWay;
	}

	public String getInvestAmt() {
		return investAmt;
	}

	public void setInvestAmt(String investAmt) {
		this.investAmt = investAmt;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getOverdueStatus() {
		return overdueStatus;
	}

	public void setOverdueStatus(int overdueStatus) {
		this.overdueStatus = overdueStatus;
	}

	public String getCorpusAmt() {
		return corpusAmt;
	}

	public void setCorpusAmt(String corpusAmt) {
		this.corpusAmt = corpusAmt;
	}

	public String getInterestAmt() {
		return interestAmt;
	}

	public void setInterestAmt(String interestAmt) {
		this.interestAmt = interestAmt;
	}

	public String getServiceFee() {
		return serviceFee;
	}

	public void setServiceFee(String serviceFee) {
		this.serviceFee = serviceFee;
	}

	public String getOverdueInterest() {
		return overdueInterest;
	}

	public void setOverdueInterest(String overdueInterest) {
		this.overdueInterest = overdueInterest;
	}

	public String getTotalAmt() {
		return totalAmt;
	}

	public void setTotalAmt(String totalAmt) {
		this.totalAmt = totalAmt;
	}

	public String getPeriods() {
		return periods;
	}

	public void setPeriods(String periods) {
		this.periods = periods;
	}

	public String getPreRepayDate() {
		return preRepayDate;
	}

	public void setPreRepayDate(String preRepayDate) {
		this.preRepayDate = preRepayDate;
	}

	public String getRepayDate() {
		return repayDate;
	}

	public void setRepayDate(String repayDate) {
		this.repayDate = repayDate;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

}
