package api;

import com.beltalin.p2p.entity.Investment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A loan as the other version's loan detail shows it: the program's loan (entity.Investment),
 * filled from the same server object, under the other version's names. Being an Investment, it
 * travels as "extra_invest" to the program's pay screen too.
 */
public class InvestInfo extends Investment {

	private static final long serialVersionUID = 3719538126484710252L;

	/** The amount raised so far and the loan's amount: equal once the loan is sold out. */
	public double sold;
	public double total;

	@Override
	protected void setParam(String key, String value) {
		super.setParam(key, value);
		sold = successAmt;
		total = loanAmt;
	}

	public String getName() {
		return getTitle();
	}

	/**
	 * The reward on top of the annual rate, in percent (a rewardRate of 0.01 gives 1.0).
	 */
	public double getRewardAmount() {
		return getRewardRate() * 100;
	}

	/**
	 * The annual rate in percent (a rate of 0.085 gives 8.5).
	 */
	public double getIncome() {
		return getRate() * 100;
	}

	/**
	 * 1: the term is in months (getTermMonths), 4: in days (getTermDays).
	 */
	public int getTermType() {
		return getType();
	}

	public int getTermMonths() {
		return getMonth();
	}

	public String getTermDays() {
		return getDays();
	}

	public double getLoanAmount() {
		return getLoanAmt();
	}

	/**
	 * The part raised: 0.25 for a quarter, 1.0 when sold out.
	 */
	public double getProgress() {
		return getFinishWeight() / 100;
	}

	public double getRestAmount() {
		return surplusAmt();
	}

	/**
	 * 1-based into R.array.refundway.
	 */
	public int getRepayWay() {
		return getRefundWay();
	}

	/**
	 * The least one investment may be: the loan's unit.
	 */
	public int getMinInvest() {
		return getLoanUnit();
	}

	/**
	 * The most one investment may be now: what is still open to this user.
	 */
	public int getMaxInvest() {
		return remainderAmt;
	}

	/**
	 * Whole days until the loan stops raising (its endTime); 0 once passed or when unknown.
	 */
	public int getRestDays() {
		if (getEndTime() == null) {
			return 0;
		}
		try {
			long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(getEndTime()).getTime();
			return (int) Math.max(0, (end - System.currentTimeMillis()) / (24L * 3600 * 1000));
		} catch (ParseException e) {
			return 0;
		}
	}
}
