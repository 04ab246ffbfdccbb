/*
 * Cashier name and INN as public strings; setDefaults, run by the constructor, empties both.
 */
package ru.brivoria.merc119util.fr;

public class CashierInfo {
    public CashierInfo() {
        setDefaults();
    }

    public void setDefaults() {
        cashierName		= "";
        cashierINN		= "";
    }

    public String cashierName = "";
    public String cashierINN = ""; 	//ИНН кассира
}
