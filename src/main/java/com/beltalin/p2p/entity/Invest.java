/*
 * Holds one investment as the server's JSON fills it through setParam. The amount and the time
 * stay as the strings the reply sent.
 */
package com.beltalin.p2p.entity;

/**
 * One lender's investment in a loan, from the loan's investList.
 */
public class Invest extends JsonSerializable {

	private static final long serialVersionUID = 7720962342771528734L;

	private String userName;
	private String investAmt;
	private String investTime;

	public String getUserName() {
		return userName;
	}

	public String getInvestAmt() {
		return investAmt;
	}

	public String getInvestTime() {
		return investTime;
	}

	@Override
	protected void setParam(String key, String value) {
		// Keys must match exactly, including case. Any other key is dropped, and a field whose key
		// never arrives stays null.
		if (key.equals("userName"))
			this.userName = value;
		else if (key.equals("investAmt"))
			this.investAmt = value;
		else if (key.equals("investTime"))
			this.investTime = value;
	}
}
