/*
 * Local stand-in for net.endlessstudio.xhtmlparser.HtmlParser, an outside library that no package
 * registry serves. It is not that library: it hands the markup on to android.text.Html.
 */
package net.endlessstudio.xhtmlparser;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * Turns the simple markup of the app's formatted strings (font colours, bold, line breaks) into
 * styled text.
 */
public class HtmlParser {

	/**
	 * @param config not used (the app passes null)
	 */
	public HtmlParser(Object config) {
	}

	/**
	 * @return the styled text; empty for null
	 */
	@SuppressWarnings("deprecation")
	public Spannable parseText(String html) {
		if (html == null) {
			return new SpannableString("");
		}
		return new SpannableString(Html.fromHtml(html));
	}
}
