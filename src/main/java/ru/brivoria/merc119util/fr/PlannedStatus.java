/*
 * Maps five planned product statuses between a zero-based list index, a numeric code and a Russian
 * display name. Indexes 0 to 3 take codes 1 to 4, and index 4 takes 0xFF. getItems and
 * getNameByCode both build names through getNameByIdx.
 */
package ru.brivoria.merc119util.fr;

public class PlannedStatus {
	
	public static final int ITEMS_COUNT = 5; 

	public static String getNameByIdx(int paramValue, boolean prependCode) {
		String s;
		switch (paramValue) {
		case 0: s = "Штучный товар, реализован"; break;
		case 1: s = "Мерный товар, в стадии реализации"; break;
		case 2: s = "Штучный товар, возвращен"; break;
		case 3: s = "Часть мерного товара, возвращена"; break;
		case 4: s = "Статус товара не изменился"; break;
		default: s = Integer.toString(paramValue);
		}
		if (prependCode) {
			s = "(" + Integer.toString(getCode(paramValue)) + ") " + s; 
		}
		return s;
	}
	
	public static String[] getItems(boolean prependCode) {
		String[] s = new String[ITEMS_COUNT]; 
		for (int i = 0; i < ITEMS_COUNT; i++) {
			s[i] = getNameByIdx(i, prependCode);
		}
		return s;
	}

	public static String getNameByCode(int code, boolean prependCode) {
		String s = "";
		// Code 255 finds index 4. Code 5 and code 0 match nothing and come back as "5" and "0".
		for (int i = 0; i < ITEMS_COUNT; i++) {
			if (getCode(i) == code) {
				s = getNameByIdx(i, prependCode);
				break;
			}
		}
		if (s.isEmpty()) {
			s = Integer.toString(code);
		}
		return s;
	}
	
	public static int getCode(int paramValue) {
		int result;
		switch (paramValue) {
		case 0: result = 0x01; break;
		case 1: result = 0x02; break;
		case 2: result = 0x03; break;
		case 3: result = 0x04; break;
		// The last status jumps to 255 instead of continuing to 5, so the codes are not
		// contiguous.
		case 4: result = 0xFF; break;
		default: result = paramValue;
		}
		return result;
	}
	
}
