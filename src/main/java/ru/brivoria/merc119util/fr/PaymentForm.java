/*
 * Maps seven payment forms between a zero-based list index, a numeric code and a Russian display
 * name. Each code is the index plus one. getItems and getNameByCode both build names through
 * getNameByIdx, which uses getCode for the optional "(code) " prefix.
 */
package ru.brivoria.merc119util.fr;

public class PaymentForm {

	public static final int ITEMS_COUNT = 7; 

	public static String getNameByIdx(int paramValue, boolean prependCode) {
		String s;
		switch (paramValue) {
		case 0: s = "Полная предварительная оплата"; break;
		case 1: s = "Частичная предварительная оплата"; break;
		case 2: s = "Аванс"; break;
		case 3: s = "Полная оплата"; break;
		case 4: s = "Частичная оплата (с последующей оплатой в кредит)"; break;
		case 5: s = "Без оплаты (с последующей оплатой в кредит)"; break;
		case 6: s = "Оплата кредита"; break;
		default: s = Integer.toString(paramValue);
		}
		if (prependCode) {
			// The prefix shows the code, not the index: index 3 gives "(4) Полная оплата".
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
		// Searches by code rather than by index, so code 4 finds index 3. Code 0 matches no index
		// and comes back as "0".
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
		case 4: result = 0x05; break;
		case 5: result = 0x06; break;
		case 6: result = 0x07; break;
		// Values outside 0 to 6 pass through unchanged, so an unknown index keeps its own number.
		default: result = paramValue;
		}
		return result;
	}
	
}
