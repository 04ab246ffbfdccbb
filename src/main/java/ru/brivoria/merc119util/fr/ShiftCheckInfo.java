/*
 * Totals for one check type within a shift; the fields are package-private, so ShiftInfo in this
 * package reads them directly, while other packages use the getters.
 */
package ru.brivoria.merc119util.fr;

public class ShiftCheckInfo {
	
	double cash = 0.0;
	double ecash = 0.0;
	double prepayment = 0.0;
	double credit = 0.0;
	double consideration = 0.0;
	int qty = 0;

	public ShiftCheckInfo() { }

	public double getCash() {
		return cash;
	}
	
	public double getEcash() {
		return ecash;
	}
	
	public double getPrepayment() {
		return prepayment;
	}
	
	public double getCredit() {
		return credit;
	}
	
	public double getConsideration() {
		return consideration;
	}
	
	public int getQty() {
		return qty;
	}
}
