package util;

import android.content.Context;

import com.beltalin.p2p.util.Util;

/**
 * The other version's names for the program's helpers in com.beltalin.p2p.util.Util. Where it has
 * two names for one thing, both call the same helper.
 */
public class AppUtils {

	public static void showToast(Context context, int resId) {
		Util.showToast(context, resId);
	}

	/**
	 * A positive amount in plain digits, with or without decimals.
	 */
	public static boolean isMoney(String money) {
		return Util.isFloat(money);
	}

	public static boolean isValidMoney(String money) {
		return isMoney(money);
	}

	/**
	 * An amount as the program shows money, e.g. 1234567.5 as "1,234,567.50".
	 */
	public static String formatMoney(double amount) {
		return formatNumber(amount, "###,##0.00");
	}

	public static String formatAmount(double amount) {
		return formatMoney(amount);
	}

	public static String formatNumber(double number, String pattern) {
		return Util.getMoneyStrWithDot(number, pattern);
	}

	public static int dp2px(Context context, float dp) {
		return Util.dp2px(context, dp);
	}

	public static int dip2px(Context context, float dp) {
		return dp2px(context, dp);
	}

	public static float dipToPx(Context context, float dp) {
		return dp2px(context, dp);
	}

	/**
	 * An 11-digit mobile number starting with 1.
	 */
	public static boolean isPhoneNumber(String phone) {
		return Util.isMobileNumber(phone);
	}

	/**
	 * Letters, digits and underscores only (user names, passwords, referral codes).
	 */
	public static boolean isValidInput(String input) {
		return Util.isNumCharacter_(input);
	}

	/**
	 * An identity card number: 15 digits, or 17 digits and a digit or X.
	 */
	public static boolean isValidIdentity(String identity) {
		return Util.isIdenNum(identity);
	}
}
