/*
 * Translates VAT rate entries between a zero-based list index, a numeric code and a Russian
 * display name. getCode maps indices 0 to 9 to codes 1 to 10, and getNameByIdx gives the label,
 * optionally prefixed with that code. getItems and getNameByCode both build on these two lookups.
 */
package ru.brivoria.merc119util.fr;

public class Tax {
	
	public static final int ITEMS_COUNT = 10;

	public static String getNameByIdx(int idx, boolean addCode) {
		String name;
		switch (idx) {
		case 0:  name = "НДС 20%"; break; 
		case 1:  name = "НДС 10%"; break; 
		case 2:  name = "НДС 20/120"; break; 
		case 3:  name = "НДС 10/110"; break; 
		case 4:  name = "НДС 0%"; break; 
		case 5:  name = "НДС не облагается"; break; 
		case 6:  name = "НДС 5%"; break; 
		case 7:  name = "НДС 7%"; break; 
		case 8:  name = "НДС 5/105"; break; 
		case 9:  name = "НДС 7/107"; break;
		default: name = Integer.toString(idx); break;
		}
		if (addCode) {
			return "(" + getCode(idx) + ") " + name;
		}
		return name;
	}

	public static String[] getItems(boolean addCode) {
		String[] items = new String[ITEMS_COUNT];
		for (int idx = 0; idx < ITEMS_COUNT; idx++) {
			items[idx] = getNameByIdx(idx, addCode);
		}
		return items;
	}
	
	/**
	 * Linear scan over the ten indices: code 3 matches index 2 and gives "НДС 20/120", or "(3) НДС
	 * 20/120" with addCode. An unmatched code falls back to its decimal text.
	 */
	public static String getNameByCode(int code, boolean addCode) {
		String name = "";
		for (int idx = 0; idx < ITEMS_COUNT; idx++) {
			if (getCode(idx) == code) {
				name = getNameByIdx(idx, addCode);
				break;
			}
		}
		if (name.isEmpty()) {
			name = Integer.toString(code);
		}
		return name;
	}
	
	public static int getCode(int idx) {
		switch (idx) {
		default: return idx;
		case 0:  return 1;
		case 1:  return 2;
		case 2:  return 3;
		case 3:  return 4;
		case 4:  return 5;
		case 5:  return 6;
		case 6:  return 7;
		case 7:  return 8;
		case 8:  return 9;
		case 9:  return 10;
		}
	}
}
