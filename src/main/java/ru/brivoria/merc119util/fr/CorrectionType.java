/*
 * Maps the correction-type codes 0 and 1 to Russian display names and builds the list of names
 * indexed by code.
 */
package ru.brivoria.merc119util.fr;

public class CorrectionType {

    public  static final int CORRECTION_TYPE_0           	= 0;       
    public  static final int CORRECTION_TYPE_1            	= 1;       
                                                         
    public  static final int ITEMS_COUNT                  	= 2;       
	
	public CorrectionType() {

	}

	
	/**
	 * Codes without a case come back as their decimal text, e.g. 7 gives "7", so the result is
	 * never null.
	 */
	public static String getName(int CorrectionTypeIdx) {
	       
    	 switch (CorrectionTypeIdx) {
     
         case CorrectionType.CORRECTION_TYPE_0: return "Самостоятельная операция";
         case CorrectionType.CORRECTION_TYPE_1: return "Операция по предписанию";
     }

    	 return Integer.toString(CorrectionTypeIdx);

	}


	/**
	 * Relies on the codes running from 0 to ITEMS_COUNT-1; a new code needs ITEMS_COUNT raised and
	 * a case in getName.
	 */
	public static String[] getItems() {

	    String[] names = new String[CorrectionType.ITEMS_COUNT];

	    for (int i=0; i<CorrectionType.ITEMS_COUNT; i++) {
	        names[i] = getName(i);
	    }
	    return names;
	}

	
	
}
