package data;

import android.content.Context;

import com.beltalin.p2p.R;
import com.beltalin.p2p.entity.Types;

/**
 * The other version's bank helpers by bank code: the name and icon are the program's
 * (entity.Types); every bank's card shows on the one card background.
 */
public class BankUtils {

	/**
	 * The bank's name, or null for a code the app does not know.
	 */
	public static String getBankName(Context context, String code) {
		return Types.getBankName(context, code);
	}

	public static int getBankIcon(String code) {
		return Types.getImage(code);
	}

	public static int getBankBackground(String code) {
		return R.color.v2_bank_card_bg;
	}
}
