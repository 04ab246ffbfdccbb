/*
 * Maps a fixed list of seven payment agent types between a zero-based list index, a numeric code
 * and a Russian display name. getNameByIdx and getNameByCode both build names through getCode, and
 * getItems lists every name in index order. Here the code of each index equals the index.
 */
package ru.brivoria.merc119util.fr;

public class PayAgentType {
	
	public static final int ITEMS_COUNT = 7; 

	public static String getNameByIdx(int paramValue, boolean prependCode) {
		String s;
		switch (paramValue) {
		case 0: s = "Банковский платежный агент"; break;
		case 1: s = "Банковский платежный субагент"; break;
		case 2: s = "Платежный агент"; break;
		case 3: s = "Платежный субагент"; break;
		case 4: s = "Поверенный"; break;
		case 5: s = "Комиссионер"; break;
		case 6: s = "Агент, не являющийся одним из перечисленных"; break;
		// Out-of-range indexes fall back to their own decimal text, so 9 yields "9", or "(9) 9"
		// with a prefix.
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
		// Linear search over all indexes; an unmatched code such as 7 returns "7".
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
		case 0: result = 0x00; break;
		case 1: result = 0x01; break;
		case 2: result = 0x02; break;
		case 3: result = 0x03; break;
		case 4: result = 0x04; break;
		case 5: result = 0x05; break;
		case 6: result = 0x06; break;
		// Indexes 0 to 6 map to themselves, and so does every other value, so the function is an
		// identity.
		default: result = paramValue;
		}
		return result;
	}
	
}
