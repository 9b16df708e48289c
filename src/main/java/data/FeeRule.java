package data;

import com.beltalin.p2p.entity.FeeRate;

/**
 * The other version's name for the program's fee rule (entity.FeeRate, read from /trade/queryFee):
 * type 0 is a flat fee equal to the rate, type 1 the amount times the rate kept between the
 * minimum and the maximum fee.
 */
public class FeeRule extends FeeRate {

	private static final long serialVersionUID = 2790514326215948118L;

	public double getMinFee() {
		return getMinValue();
	}

	public double getMaxFee() {
		return getMaxValue();
	}
}
