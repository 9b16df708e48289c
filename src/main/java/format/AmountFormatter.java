package format;

import android.text.Spannable;

import net.endlessstudio.xhtmlparser.HtmlParser;

/**
 * The other version's name for HtmlParser (stubs/android): turns the markup of a formatted string
 * (colours, sizes, line breaks) into styled text; it formats no amounts itself.
 */
public class AmountFormatter extends HtmlParser {

	/**
	 * @param config not used (the screens pass null)
	 */
	public AmountFormatter(Object config) {
		super(config);
	}

	public Spannable format(String html) {
		return parseText(html);
	}
}
