/*
 * Holds a user's fund summary as five doubles, filled from string key/value pairs by setParam and
 * read or changed through plain getters and setters.
 */
package com.beltalin.p2p.entity;

public class FundCensus extends JsonSerializable {

	private static final long serialVersionUID = 4397767848323156908L;

	private double investAmt;
	private double corpusAmt2;
	private double interestAmt2;
	private double rewardAmt;
	private double profitAmt;

	public FundCensus() {

	}

	public double getInvestAmt() {
		return investAmt;
	}

	public void setInvestAmt(double investAmt) {
		this.investAmt = investAmt;
	}

	public double getCorpusAmt2() {
		return corpusAmt2;
	}

	public void setCorpusAmt2(double corpusAmt2) {
		this.corpusAmt2 = corpusAmt2;
	}

	public double getInterestAmt2() {
		return interestAmt2;
	}

	public void setInterestAmt2(double interestAmt2) {
		this.interestAmt2 = interestAmt2;
	}

	public double getRewardAmt() {
		return rewardAmt;
	}

	public void setRewardAmt(double rewardAmt) {
		this.rewardAmt = rewardAmt;
	}

	public double getProfitAmt() {
		return profitAmt;
	}

	public void setProfitAmt(double profitAmt) {
		this.profitAmt = profitAmt;
	}

	@Override
	protected void setParam(String key, String value) {
		// Each recognised value goes through Double.parseDouble, so "1200.50" becomes 1200.5,
		// while an empty or non-numeric string throws NumberFormatException out of setParam;
		// unmatched keys leave every field at its default 0.0.
		if (key.equals("profitAmt")) {
			this.profitAmt = Double.parseDouble(value);
		} else if (key.equals("investAmt")) {
			this.investAmt = Double.parseDouble(value);
		} else if (key.equals("corpusAmt2")) {
			this.corpusAmt2 = Double.parseDouble(value);
		} else if (key.equals("rewardAmt")) {
			this.rewardAmt = Double.parseDouble(value);
		} else if (key.equals("interestAmt2")) {
			this.interestAmt2 = Double.parseDouble(value);
		}
	}
}
