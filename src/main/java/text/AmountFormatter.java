package text;

/**
 * The same markup parser as format.AmountFormatter, under the package some screens import.
 */
public class AmountFormatter extends format.AmountFormatter {

	public AmountFormatter(Object config) {
		super(config);
	}
}
