package ru.brivoria.merc119util.fr;

import android.net.Uri;

import java.util.Date;

/**
 * Two parallel file slots with suffixes 1 and 2. After setDefaults the Uri and date fields are
 * null.
 */
public class WiFiUpdateParams {
	public Uri uri1;
	public String fileName1;
	public long fileSize1;
	public Date fileDate1;
	public Uri uri2;
	public String fileName2;
	public long fileSize2;
	public Date fileDate2;

	/** Конструктор класс. Выполняется установка значений по-умолчанию.  */
	public WiFiUpdateParams() {
		setDefaults();
	}

	/** Установить начальные параметры. Чтение из SharedPreferences не выполняется.  */
	public void setDefaults() {
		uri1 = null;
		fileName1 = "";
		fileSize1 = 0;
		fileDate1 = null;
		uri2 = null;
		fileName2 = "";
		fileSize2 = 0;
		fileDate2 = null;
	}
	
}
