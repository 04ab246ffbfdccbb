/*
 * Payment sums and extra header and footer text for closing a check. The constructor calls
 * setDefaults, which sets every sum to 0 and both strings to empty.
 */
package ru.brivoria.merc119util.fr;

public class CloseCheckParams {

	public double 	cashSum;
	public double 	eCashSum;
	public double	prepaymentSum;
	public double   creditSum;
	public double   considerationSum;
	public double	roundingSum;
	public String	addHeadInfo;
	public String   addInfo;
	
	public CloseCheckParams() {
		this.setDefaults();
	}
	
	public void setDefaults() {
		cashSum        	 = 0;
		eCashSum         = 0;
		prepaymentSum 	 = 0;
		creditSum        = 0;
		considerationSum = 0;
		roundingSum		 = 0;
		addHeadInfo		 = "";
		addInfo			 = "";
	}
	
}
