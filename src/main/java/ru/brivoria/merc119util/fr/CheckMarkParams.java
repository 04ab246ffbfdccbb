/*
 * Input for a marking-code check. The constructor calls setDefaults, which sets planned status 1,
 * quantity 1 as the fraction 1/1, processing mode 0 and timeout 30.
 */
package ru.brivoria.merc119util.fr;

public class CheckMarkParams {

	public String marcCode;
	public int    plannedStatus;
	public int	  measureUnit;
	public double qty;
	public int	  partNumerator;
	public int	  partDenominator;
	public int    processingMode;
	public int	  timeout;
	
	public CheckMarkParams() {
		this.setDefaults();
	}
	
	public void setDefaults() {
		marcCode				= "";
		plannedStatus		    = 1;
		measureUnit				= 0;
		qty						= 1;
		partNumerator			= 1;
		partDenominator			= 1;
		processingMode			= 0;
		timeout					= 30;
	}
	
}
