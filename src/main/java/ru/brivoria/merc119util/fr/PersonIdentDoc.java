/*
 * Maps fourteen identity document types between a zero-based list index, a two-digit string code
 * and a Russian display name. The codes are not contiguous: they run 21, 22, then 26 to 28, 31 to
 * 38, then 40. getName is overloaded, and the argument type chooses the lookup. An int is an index
 * and a String is a code. getItems lists every name in index order.
 */
package ru.brivoria.merc119util.fr;

public class PersonIdentDoc {
	
	public static final int ITEMS_COUNT = 14; 

	public static String getName(int paramValue, boolean prependCode) {
		String s;
		switch (paramValue) {
		case 0: s = "Паспорт гражданина РФ"; break;
		case 1: s = "Паспорт гражданина РФ, дипломатический паспорт, служебный паспорт"; break;
		case 2: s = "Временное удостоверение личности гражданина РФ"; break;
		case 3: s = "Свидетельство о рождении гражданина РФ"; break;
		case 4: s = "Иные документы, удостоверяющие личность гражданина РФ"; break;
		case 5: s = "Паспорт иностранного гражданина"; break;
		case 6: s = "Иные документы, удостоверяющие личность иностранного гражданина"; break;
		case 7: s = "Документ, выданный иностранным государством"; break;
		case 8: s = "Вид на жительство (для лиц без гражданства)"; break;
		case 9: s = "Разрешение на временное проживание (для лиц без гражданства)"; break;
		case 10: s = "Свидетельство о рассмотрении ходатайства о признании лица беженцем"; break;
		case 11: s = "Удостоверение беженца"; break;
		case 12: s = "Иные документы, удостоверяющие личность лиц без гражданства"; break;
		case 13: s = "Документ, удостоверяющий личность лица, не имеющего действительного документа"; break;
		default: s = Integer.toString(paramValue);
		}
		if (prependCode) {
			// The prefix is the string code, so index 3 gives "(27) Свидетельство о рождении
			// гражданина РФ".
			s = "(" + getCode(paramValue) + ") " + s; 
		}
		return s;
	}
	
	public static String getCode(int paramValue) {
		String s;
		switch (paramValue) {
		case 0: s = "21"; break;
		case 1: s = "22"; break;
		case 2: s = "26"; break;
		case 3: s = "27"; break;
		case 4: s = "28"; break;
		case 5: s = "31"; break;
		case 6: s = "32"; break;
		case 7: s = "33"; break;
		case 8: s = "34"; break;
		case 9: s = "35"; break;
		case 10: s = "36"; break;
		case 11: s = "37"; break;
		case 12: s = "38"; break;
		case 13: s = "40"; break;
		// An unknown index returns its own decimal text, so the int 27 passed as an index yields
		// "27", not a code lookup.
		default: s = Integer.toString(paramValue);
		}
		return s;
	}
	
	public static String[] getItems(boolean prependCode) {
		String[] s = new String[ITEMS_COUNT]; 
		for (int i = 0; i < ITEMS_COUNT; i++) {
			s[i] = getName(i, prependCode);
		}
		return s;
	}

	/**
	 * Compares codes with equals, so "27" matches index 3, while "027" or " 27" match nothing and
	 * are returned unchanged. A null code matches nothing and is returned as null.
	 */
	public static String getName(String code, boolean prependCode) {
		String s = "";
		for (int i = 0; i < ITEMS_COUNT; i++) {
			if (getCode(i).equals(code)) {
				s = getName(i, prependCode);
				break;
			}
		}
		if (s.isEmpty()) {
			s = code;
		}
		return s;
	}

}
