/*
 * Mutable holder for marked product parameters. The constructor applies setDefaults, which sets
 * both strings empty and each number to 0 or 1.
 */
package ru.brivoria.merc119util.fr;

public class ProdMarkedParams {

	public String mc;
	public String ean;
	public int processingMode;
	public int plannedStatus;
	public int partNumerator;
	public int partDenominator;
	
	public ProdMarkedParams() {
		setDefaults();
	}
	
	/**
	 * Callable again to reset a reused instance.
	 */
	public void setDefaults() {
		mc = "";
		ean = "";
		processingMode = 0;
		plannedStatus = 1;
		partNumerator = 1;
		partDenominator = 1;
	}
	
	
}
