package fragment;

/**
 * The screen of the loan detail's pages: a page turns its invest button on or off.
 */
public interface InvestStateListener {
	void setInvestEnabled(boolean enabled);
}
