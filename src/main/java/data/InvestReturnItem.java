package data;

import com.beltalin.p2p.entity.InvestReturn;

/**
 * One repayment instalment as the other version's screens read it: the program's repayment
 * record (entity.InvestReturn), filled from the same server object, under the other version's
 * names. Amounts are numeric strings.
 */
public class InvestReturnItem extends InvestReturn {

	private static final long serialVersionUID = -2318057374405126853L;

	/**
	 * The period, e.g. "2/6".
	 */
	public String getPeriod() {
		return getPeriods();
	}

	public String getInvestAmount() {
		return getInvestAmt();
	}

	public String getCorpusAmount() {
		return getCorpusAmt();
	}

	public String getInterestAmount() {
		return getInterestAmt();
	}

	public String getTotalAmount() {
		return getTotalAmt();
	}
}
