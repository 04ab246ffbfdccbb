package ru.brivoria.merc119util.fr;

/**
 * A name/value pair whose fields both start as empty strings.
 */
public class UserAttr {
	public String name;
	public String value;

	/** Конструктор класс. Выполняется установка значений по-умолчанию  */
	public UserAttr() {
		setDefaults();
	}

	/** Установить начальные параметры.  */
	public void setDefaults() {
		name="";
		value="";
	}
	
}
