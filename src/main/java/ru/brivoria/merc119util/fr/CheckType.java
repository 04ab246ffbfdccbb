/*
 * Defines eight check types as consecutive int ids 0 to 7 and maps each to a Russian display name.
 * getItems depends on the ids being exactly 0..ITEMS_COUNT-1: it fills the array by index, so each
 * array position equals its id.
 */
package ru.brivoria.merc119util.fr;

public class CheckType {
	
	public static final int CHECK_TYPE_PRIHOD			= 0;
	public static final int CHECK_TYPE_RET_PRIHOD		= 1;
	public static final int CHECK_TYPE_RASHOD			= 2;
	public static final int CHECK_TYPE_RET_RASHOD		= 3;
	public static final int CHECK_TYPE_CORR_PRIHOD		= 4;
	public static final int CHECK_TYPE_CORR_RET_PRIHOD 	= 5;
	public static final int CHECK_TYPE_CORR_RASHOD		= 6;
	public static final int CHECK_TYPE_CORR_RET_RASHOD	= 7;
	
	/**
	 * Must match the number of id constants; an id at or above this value is left out of getItems.
	 */
	public static final int ITEMS_COUNT = 8;
	
	public static String getName(int anID) {
		switch (anID) {
			case CHECK_TYPE_PRIHOD:			return "Приход";
			case CHECK_TYPE_RET_PRIHOD:		return "Возврат прихода";
			case CHECK_TYPE_RASHOD:			return "Расход";
			case CHECK_TYPE_RET_RASHOD:		return "Возврат расхода";
			case CHECK_TYPE_CORR_PRIHOD:	return "Чек коррекции - Приход";
			case CHECK_TYPE_CORR_RET_PRIHOD:return "Чек коррекции - Возврат прихода";
			case CHECK_TYPE_CORR_RASHOD:	return "Чек коррекции - Расход";
			case CHECK_TYPE_CORR_RET_RASHOD:return "Чек коррекции - Возврат расхода";
			// An unknown id yields its own decimal text, for example 9 gives "9", so callers never
			// receive null.
			default: return Integer.toString(anID);
		}
	}

	public static String[] getItems() {
		int i;
		String[] res = new String[ITEMS_COUNT];
		for (i = 0; i < ITEMS_COUNT; i++) res[i] = getName(i); 
		return res;
	}
	
}
