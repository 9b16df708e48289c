package api;

/**
 * The answer to a sign-in: the days signed in a row up to today and the reward, the value in
 * yuan of the cash coupon it earned.
 */
public class SignResult {
	private final int signDays;
	private final String reward;

	SignResult(int signDays, String reward) {
		this.signDays = signDays;
		this.reward = reward;
	}

	public int getSignDays() {
		return signDays;
	}

	public String getReward() {
		return reward;
	}
}
