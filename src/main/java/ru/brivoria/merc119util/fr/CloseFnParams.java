/*
 * Cashier and settlement-place values used when closing the Fn, all empty by default. The
 * constants hold Russian labels for the four fields: cashier name, cashier INN, settlement address
 * and settlement place.
 */
package ru.brivoria.merc119util.fr;

public class CloseFnParams {

	public static final String TEXT_CASHIER_NAME = "Имя кассира";
	public static final String TEXT_CASHIER_INN  = "ИНН кассира";
	public static final String TEXT_KKT_ADDRESS  = "Адрес расчетов";
	public static final String TEXT_KKT_LOCATION = "Место расчетов";
	
	public String  cashierName;
	public String  cashierInn;
	public String  kktAddress;
	public String  kktLocation;
	
	public CloseFnParams() {
		this.setDefaults();
	}

	public void setDefaults() {
		cashierName	  = "";
		cashierInn    = "";
		kktAddress    = "";
		kktLocation   = "";                        
	}
	
}
