/*
 * Names the six tax systems in short and long Russian form, with the constants 0 to 5 serving as
 * list positions. getItems relies on that numbering to fill an array from the same lookups, so
 * adding a system means changing its constant, both name switches and ITEMS_COUNT together.
 */
package ru.brivoria.merc119util.fr;

public class TaxSystem {
	
	public static final int TAX_SYSTEM_OSN   = 0;
	public static final int TAX_SYSTEM_USND  = 1;
	public static final int TAX_SYSTEM_USNDR = 2;
	public static final int TAX_SYSTEM_ENVD  = 3;
	public static final int TAX_SYSTEM_ESHN  = 4;
	public static final int TAX_SYSTEM_PSN   = 5;
	
	public static final int ITEMS_COUNT = 6;
	
	public static String getShortName(int taxSystem) {
		switch (taxSystem) {
		case TAX_SYSTEM_OSN:    return "ОСН";
		case TAX_SYSTEM_USND:   return "УСН Д";
		case TAX_SYSTEM_USNDR:  return "УСН Д-Р";
		case TAX_SYSTEM_ENVD:   return "ЕНВД";
		case TAX_SYSTEM_ESHN:   return "ЕСХН";
		case TAX_SYSTEM_PSN:    return "ПСН";
		// Values outside 0 to 5 come back as their decimal text, e.g. 7 gives "7", so callers
		// still get a non-null label.
		default: return Integer.toString(taxSystem);
		}
	}
	
	public static String getLongName(int taxSystem) {
		switch (taxSystem) {
		case TAX_SYSTEM_OSN:    return "Общая система налогообложения";
		case TAX_SYSTEM_USND:   return "Упрощенная (Доход)";
		case TAX_SYSTEM_USNDR:  return "Упрощенная (Доход минус Расход)";
		case TAX_SYSTEM_ENVD:   return "Единый налог на вмененный доход";
		case TAX_SYSTEM_ESHN:   return "Единый сельскохозяйственный налог";
		case TAX_SYSTEM_PSN:    return "Патентная система налогообложения";
		default: return Integer.toString(taxSystem);
		}
	}

	/** Массив строк с наименованиями системы налогообложения.
	 * @param shortNames Использовать сокращённые названия.
	 */
	public static String[] getItems(boolean shortNames) {
		// The array position doubles as the tax system value, so items[2] holds "УСН Д-Р" or its
		// long form.
		String[] items = new String[ITEMS_COUNT];
		for (int idx = 0; idx < ITEMS_COUNT; ++idx) {
			if (shortNames) {
				items[idx] = getShortName(idx);
			}
			else {
				items[idx] = getLongName(idx);
			}
		}
		return items;
	}
}
