package com.beltalin.p2p.entity;

/**
 * Fee rule of a charge or withdrawal: type 0 is the rate alone, type 1 the rate bounded by
 * maxValue and minValue.
 */
public class FeeRate extends JsonSerializable {

	private static final long serialVersionUID = -6169203518339364580L;

	private int type;
	private double rate;
	private double maxValue;
	private double minValue;

	public int getType() {
		return type;
	}

	public double getRate() {
		return rate;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public double getMinValue() {
		return minValue;
	}

	@Override
	protected void setParam(String key, String value) {
		if (key.equals("type"))
			this.type = Integer.parseInt(value);
		else if (key.equals("rate"))
			this.rate = Double.parseDouble(value);
		else if (key.equals("maxValue"))
			this.maxValue = Double.parseDouble(value);
		else if (key.equals("minValue"))
			this.minValue = Double.parseDouble(value);
	}
}
